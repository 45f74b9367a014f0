/*
 * Shows the meals logged on a single day. selectedDate starts at today and is moved by the
 * DateNavigationListener controls. Each change refreshes the label and calls loadMeals, which
 * clears the list and asks the API for that one day. The view binding exists only between
 * onCreateView and onDestroyView, so the methods that touch it check it first.
 */
package app.ui;

import androidx.fragment.app.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrino.nourish.R;
import com.talrino.nourish.databinding.FragmentHistoryBinding;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.Locale;

import api.NourishApi;
import app.nourish.aiconnect.ToneColors;
import app.callbacks.EdgeToEdgeHelper;
import app.chart.MotionAnimations;
import androidx.core.content.ContextCompat;
import app.internal.NotificationParams;

public class HistoryFragment extends Fragment {
    public static final int defaultOffset;
    public FragmentHistoryBinding binding;
    public LocalDate selectedDate;

    /**
     * Whole values print with no decimals and others with one, using the default locale's
     * separator. For example, 12.0 gives "12" and 12.34 gives "12.3". 12.04 is not whole, so it
     * gives "12.0".
     */
    public static String formatNumber(double d) {
        if (d == Math.rint(d)) {
            return String.format(Locale.getDefault(), "%.0f", new Object[]{Double.valueOf(d)});
        }
        return String.format(Locale.getDefault(), "%.1f", new Object[]{Double.valueOf(d)});
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        this.binding = FragmentHistoryBinding.inflate(ToneColors.themed(layoutInflater, 1), viewGroup, false);
        EdgeToEdgeHelper.applyInsets(this.binding.historyRoot);
        MotionAnimations.animateGroupIn(this.binding.historyRoot);
        updateDateLabel();
        this.binding.dateInput.setOnClickListener(new DateNavigationListener(this, 0));
        this.binding.previousDay.setOnClickListener(new DateNavigationListener(this, 1));
        this.binding.nextDay.setOnClickListener(new DateNavigationListener(this, 2));
        loadMeals();
        return this.binding.getRoot();
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Clearing the binding makes later loadMeals and updateDateLabel calls do nothing once the
        // view is gone.
        this.binding = null;
    }

    public final TextView createValueView() {
        TextView textView = new TextView(requireContext());
        textView.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_secondary));
        textView.setTextSize(14.0f);
        textView.setLineSpacing(0.0f, 1.08f);
        return textView;
    }

    /**
     * Rounds dp times screen density to whole pixels. For example, 8 dp at density 2.75 gives 22
     * px.
     */
    public final int dpToPx(int i) {
        return Math.round(((float) i) * getResources().getDisplayMetrics().density);
    }

    public final void loadMeals() {
        // Requests are only made while the view exists and the fragment is attached, because
        // requireContext would throw otherwise.
        if (this.binding != null) {
            if (isAdded()) {
                this.binding.summaryText.setText(R.string.loading);
                this.binding.mealList.removeAllViews();
                // from and to are the same ISO date, so the query covers exactly one day.
                String str = "/api/meals/history?from=" + this.selectedDate + "&to=" + this.selectedDate;
                NourishApi.getInstance(requireContext()).getRequest(new NotificationParams(this, 15), str);
            }
        }
    }

    public final void updateDateLabel() {
        if (this.binding == null) {
            return;
        }
        // Next-day is enabled only for past dates, so it is off when today is selected.
        this.binding.nextDay.setEnabled(this.selectedDate.isBefore(LocalDate.now()));
        try {
            Locale locale = getResources().getConfiguration().getLocales().get(0);
            // The date uses the long localized style of the first configured locale. If formatting
            // fails, the label falls back to the ISO date.
            this.binding.dateInput.setText(this.selectedDate.format(DateTimeFormatter.ofLocalizedDate(FormatStyle.LONG).withLocale(locale)));
        } catch (Exception e) {
            this.binding.dateInput.setText(this.selectedDate.toString());
        }
    }

    static {
        // defaultOffset is always 0.
        defaultOffset = 0;
    }

    public HistoryFragment() {
        this.selectedDate = LocalDate.now();
    }
}
