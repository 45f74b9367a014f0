package app.schedule;

import android.view.View;

/** Short feedback animations of the training screens. */
public final class DoseSchedule {
    private DoseSchedule() {
    }

    /** A soft pulse telling that the microphone is listening. */
    public static void animateListening(View view) {
        view.animate().alpha(0.85f).setDuration(150).withEndAction(() -> view.animate().alpha(1f).setDuration(150));
    }

    /** A brief flash after the content changed. */
    public static void highlight(View view) {
        view.animate().alpha(0.7f).setDuration(100).withEndAction(() -> view.animate().alpha(1f).setDuration(200));
    }
}
