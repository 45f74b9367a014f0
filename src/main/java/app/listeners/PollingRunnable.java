/*
 * Runs scheduled steps of a SpeechInput session: most modes restart listening, and mode 2 is a
 * watchdog that keeps the session going or cancels it.
 */
package app.listeners;

import android.os.SystemClock;

public final class PollingRunnable implements Runnable {
    public final int mode;
    public final SpeechInput poller;

    public PollingRunnable(SpeechInput poller, int mode) {
        this.mode = mode;
        this.poller = poller;
    }

    @Override
    public final void run() {
        int mode = this.mode;
        SpeechInput poller = this.poller;
        switch (mode) {
            case 0:
                poller.startListening();
                return;
            case 1:
                poller.startListening();
                return;
            case 2:
                if (poller.active) {
                    long elapsedRealtime = SystemClock.elapsedRealtime();
                    long startTime = poller.startTime;
                    long lastSpeechTime = poller.lastSpeechTime;
                    boolean speaking = poller.speaking;
                    // While the session is under 600000 ms (10 minutes) old and speech is ongoing
                    // or was heard within 60000 ms, delayedStart is posted again after 1000 ms.
                    // For example, a session started 9 minutes ago with 70 silent seconds is
                    // cancelled.
                    if (elapsedRealtime - startTime < 600000 && (speaking || elapsedRealtime - lastSpeechTime < 60000)) {
                        poller.handler.postDelayed(poller.delayedStart, 1000L);
                        return;
                    } else {
                        poller.cancel();
                        return;
                    }
                }
                return;
            default:
                poller.startListening();
                return;
        }
    }
}
