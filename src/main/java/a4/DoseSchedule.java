package a4;

import android.view.View;

/** View visibility helper used by the admin AI request screen. */
public final class DoseSchedule {

    private DoseSchedule() {
    }

    public static void hide(View view) {
        view.setVisibility(View.GONE);
    }
}
