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
                activity.getClass();
                // The value is appended as a decimal path segment, so 42 gives
                // "/api/body/visions/42".
                NourishApi.getInstance(activity).getRequest(new TaggedHolder(activity, 12), "/api/body/visions/".concat(Long.toString(timestamp)));
                return;
            default:
                return;
        }
    }
}
