/*
 * Runs one action on every SeekBar progress change, including changes made from code, since
 * fromUser is not checked; touch start and stop are ignored.
 */
package app.listeners;

import android.widget.SeekBar;

import app.dispatch.ActionTask;

public final class SeekBarChangeAdapter implements SeekBar.OnSeekBarChangeListener {
    public final Runnable action;

    public SeekBarChangeAdapter(Runnable actionTask) {
        this.action = actionTask;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        this.action.run();
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
