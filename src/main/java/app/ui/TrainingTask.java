/*
 * Deferred work for a TrainingFragment, selected by a mode fixed at construction. Mode 0 refreshes
 * the resume card and summary only while the view exists. Modes 1 and 2 reload the summary with no
 * binding check. Any other mode scrolls the training screen back to the top if the view exists.
 */
package app.ui;

import com.talrino.nourish.databinding.FragmentTrainingBinding;

public final class TrainingTask implements Runnable {
    public final int mode;
    public final TrainingFragment fragment;

    public TrainingTask(TrainingFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        int mode = this.mode;
        TrainingFragment fragment = this.fragment;
        switch (mode) {
            case 0:
                if (fragment.binding != null) {
                    fragment.refreshResumeCard();
                    fragment.loadSummary();
                }
                return;
            case 1:
                fragment.loadSummary();
                return;
            case 2:
                fragment.loadSummary();
                return;
            default:
                // The binding is read once into a local so the null check and the scroll use the
                // same value.
                FragmentTrainingBinding binding = fragment.binding;
                if (binding != null) {
                    binding.scroll.smoothScrollTo(0, 0);
                }
        }
    }
}
