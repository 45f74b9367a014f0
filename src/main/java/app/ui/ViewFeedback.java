package app.ui;

import android.view.HapticFeedbackConstants;
import android.view.View;

/**
 * Feedback for a tap that starts a request.
 */
public final class ViewFeedback {
    public static void onTap(View view) {
        view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
    }
}
