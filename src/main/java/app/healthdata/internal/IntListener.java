package app.healthdata.internal;

import app.update.UpdateInfo;

/**
 * Listener of the app's own update: the check's result, the download's progress and end, and
 * messages. Each method does nothing unless a subclass overrides it.
 */
public abstract class IntListener {
    public void onUpdateAvailable(UpdateInfo info) {
    }

    public void onNoUpdate() {
    }

    public void onMessage(String message) {
    }

    /** Download progress in percent. */
    public void onValue(int percent) {
    }

    public void onDone() {
    }
}
