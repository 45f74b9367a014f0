package api;

/** Receives the bytes of a downloaded file, or an error text; called on the main thread. */
public interface DownloadCallback {
    void onBytes(byte[] bytes);

    void onFailure(String error);
}
