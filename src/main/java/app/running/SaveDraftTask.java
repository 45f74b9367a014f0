/*
 * Runs on DraftStore's background thread to write a session's draft. It writes only if the
 * generation captured when scheduled still matches, and always clears saveScheduled afterwards,
 * even if saveDraft throws, so later saves can be queued.
 */
package app.running;

import android.content.Context;

public final class SaveDraftTask implements Runnable {
    public final long generation;
    public final Context context;
    public final RunSession session;

    public SaveDraftTask(long generation, Context context, RunSession session) {
        this.generation = generation;
        this.context = context;
        this.session = session;
    }

    @Override
    public final void run() {
        long generation = this.generation;
        Context context = this.context;
        RunSession session = this.session;
        try {
            synchronized (DraftStore.class) {
                if (generation == DraftStore.generation) {
                    DraftStore.saveDraft(context, session);
                }
            }
        } finally {
            synchronized (DraftStore.class) {
                DraftStore.saveScheduled = false;
            }
        }
    }
}
