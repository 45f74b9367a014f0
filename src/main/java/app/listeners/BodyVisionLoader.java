package app.listeners;

import com.talrino.nourish.BodyVisionActivity;

import api.NourishApi;
import app.library.TaggedHolder;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Mode 0 fetches one body vision keyed by the timestamp. Any other mode does nothing.
 */
public final class BodyVisionLoader implements Runnable {
    public final int mode;
    public final Object target;
    public final long timestamp;

    public BodyVisionLoader(Object target, long timestamp, int mode) {
        this.mode = mode;
        this.target = target;
        this.timestamp = timestamp;
    }

    @Override
    public final void run() {
        int mode = this.mode;
        long timestamp = this.timestamp;
        Object target = this.target;
        switch (mode) {
            case 0:
                BodyVisionActivity activity = (BodyVisionActivity) target;
                String[] styleKeys = BodyVisionActivity.STYLE_KEYS;
                // The value is appended as a decimal path segment, so 42 gives
                // "/api/body/visions/42".
                NourishApi.getInstance(activity).getRequest(new TaggedHolder(activity, 12), "/api/body/visions/".concat(Long.toString(timestamp)));
                return;
            default:
                /* Left out: library-only code, see README "Left out".
                com.google.android.material.datepicker.z_2 watcher = (com.google.android.material.datepicker.z_2) target;
                watcher.getClass();
                Calendar today = com.google.android.material.datepicker.c0_2.d();
                Calendar date = com.google.android.material.datepicker.c0_2.e(null);
                date.setTimeInMillis(timestamp);
                // Calendar field 1 is YEAR. A date in the current year uses the short month-day
                // pattern; other years use AnalyticsTracker.formatDate. Spaces become no-break
                // spaces (char 160) so the date stays on one line.
                String formatted = (today.get(1) == date.get(1) ? com.google.android.material.datepicker.c0_2.b("MMMd", Locale.getDefault()).format(new Date(timestamp)) : AnalyticsTracker.formatDate(timestamp)).replace(' ', (char) 160);
                Object[] args = {formatted};
                // The formatted date is the only argument to the format string.
                watcher.g.setError(String.format(watcher.k, args));
                watcher.p.getError();
                watcher.q.getClass();
                watcher.o.a();
                */
                return;
        }
    }
}
