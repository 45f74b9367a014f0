/*
 * Receives dictation updates: partial text, final text with optional error, input level.
 */
package app.listeners;

public interface SpeechCallback {
    void onPartial(String text);
    void onFinished(String text, Integer error);
    void onLevel(float normalized);
}
