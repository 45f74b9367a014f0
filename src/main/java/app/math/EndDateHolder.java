package app.math;

import com.google.android.material.datepicker.MaterialPickerOnPositiveButtonClickListener;

import java.time.Instant;
import java.time.ZoneOffset;

/**
 * Pairs the one-element end date array, null when unset, with its refresh action. A picked date
 * (UTC midnight milliseconds) is stored as ISO yyyy-MM-dd, then the refresh runs.
 */
public final class EndDateHolder implements MaterialPickerOnPositiveButtonClickListener<Long> {
    public final String[] endDate;
    public final Runnable refresh;

    public EndDateHolder(String[] strArr, Runnable runnable) {
        this.endDate = strArr;
        this.refresh = runnable;
    }

    @Override
    public void onPositiveButtonClick(Long selection) {
        endDate[0] = Instant.ofEpochMilli(selection).atZone(ZoneOffset.UTC).toLocalDate().toString();
        refresh.run();
    }
}
