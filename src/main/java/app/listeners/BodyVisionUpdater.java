/*
 * Applies one page setting on BodyVisionActivity and rebuilds the page: mode 0 stores value as
 * style, and any other mode stores it as selectedProviderId.
 */
package app.listeners;

import com.talrino.nourish.BodyVisionActivity;

public final class BodyVisionUpdater implements Runnable {
    public final int mode;
    public final BodyVisionActivity bodyVisionActivity;
    public final String value;

    public BodyVisionUpdater(BodyVisionActivity bodyVisionActivity, String value, int mode) {
        this.mode = mode;
        this.bodyVisionActivity = bodyVisionActivity;
        this.value = value;
    }

    @Override
    public final void run() {
        int mode = this.mode;
        String value = this.value;
        BodyVisionActivity bodyVisionActivity = this.bodyVisionActivity;
        switch (mode) {
            case 0:
                // Each field is set before buildPage, so the rebuild reads the new value.
                bodyVisionActivity.style = value;
                bodyVisionActivity.buildPage();
                return;
            default:
                bodyVisionActivity.selectedProviderId = value;
                bodyVisionActivity.buildPage();
                return;
        }
    }
}
