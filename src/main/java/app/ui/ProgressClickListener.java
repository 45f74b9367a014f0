/*
 * Routes taps on the progress screen to one of several actions, chosen by the integer code given
 * at construction, all acting on the same ProgressFragment. Codes 0 to 2 toggle a detail panel
 * together with its toggle view. Code 3 validates the typed weight and posts it, and code 4 opens
 * BodyVisionActivity. Codes 5 and 6 handle health permissions and a watches dialog, and any other
 * code opens AchievementsActivity. The fragment's binding, unit and timeZone are read when the
 * click arrives, not when the listener is built.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import app.library.TaggedHolder;
import app.views.ViewFactory;

import api.NourishApi;

import com.talrino.nourish.AchievementsActivity;
import com.talrino.nourish.BodyVisionActivity;
import com.talrino.nourish.R;

import java.time.LocalDate;
import java.time.ZoneId;

import org.json.JSONObject;

public final class ProgressClickListener implements View.OnClickListener {
    public final int action;
    public final ProgressFragment fragment;

    public ProgressClickListener(ProgressFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        int length;
        int cp;
        // Each branch returns, so there is no fall-through, and any code outside 0 to 6 reaches
        // the default branch.
        switch (this.action) {
            case 0:
                ProgressFragment f = this.fragment;
                f.toggleDetails(f.binding.progressExplorerPanel, f.binding.progressExplorerToggle);
                return;
            case 1:
                ProgressFragment f2 = this.fragment;
                f2.toggleDetails(f2.binding.progressWeightPanel, f2.binding.progressWeightToggle);
                return;
            case 2:
                ProgressFragment f3 = this.fragment;
                f3.toggleDetails(f3.binding.progressHealthPanel, f3.binding.progressHealthToggle);
                return;
            case 3:
                ProgressFragment f4 = this.fragment;
                // The save is skipped when the view binding is gone or the fragment is detached,
                // since requireContext and getString below need an attached fragment.
                if (f4.binding != null && f4.isAdded()) {
                    String trim = f4.binding.weightInput.getText() == null ? "" : f4.binding.weightInput.getText().toString().trim();
                    boolean z = false;
                    int i = 0;
                    // trim only strips characters up to U+0020, so this scan still rejects input
                    // made only of other whitespace such as U+2003; a single non-whitespace code
                    // point is enough to continue.
                    length = trim.length();
                    while (i < length) {
                        cp = trim.codePointAt(i);
                        if (!Character.isWhitespace(cp)) {
                            z = true;
                            break;
                        } else {
                            i += Character.charCount(cp);
                        }
                    }
                    if (!z) {
                        f4.binding.weightInputLayout.setError(f4.getString(R.string.enter_weight));
                        return;
                    }
                    try {
                        // Commas become dots, so "72,5" parses as 72.5. A parse failure throws
                        // NumberFormatException into the catch below, which shows invalid_weight.
                        double parseDouble = Double.parseDouble(trim.replace(',', '.'));
                        // The LB limits are the other limits of 20 and 500 multiplied by about
                        // 2.2046. An entry of 40 is therefore rejected in LB but accepted in any
                        // other unit.
                        double d = "LB".equals(f4.unit) ? 44.092452436d : 20.0d;
                        double d2 = "LB".equals(f4.unit) ? 1102.3113109d : 500.0d;
                        // isFinite also rejects "NaN" and "Infinity", which parseDouble accepts.
                        // Both bounds are inclusive.
                        if (!Double.isFinite(parseDouble) || parseDouble < d || parseDouble > d2) {
                            throw new NumberFormatException();
                        }
                        f4.binding.weightInputLayout.setError(null);
                        // The button is disabled before the request is posted, so repeated taps
                        // cannot send another POST from this listener while it stays disabled.
                        f4.binding.saveWeightButton.setEnabled(false);
                        JSONObject jSONObject = new JSONObject();
                        LocalDate now;
                        try {
                            // ZoneId.of throws for a null or unrecognized zone id. The fallback
                            // uses the device default zone, so a date is always set.
                            now = LocalDate.now(ZoneId.of(f4.timeZone));
                        } catch (Exception unused) {
                            now = LocalDate.now();
                        }
                        // LocalDate.toString gives an ISO yyyy-MM-dd date, and the entry is tagged
                        // with source MANUAL.
                        jSONObject.put("date", now.toString()).put("weight", parseDouble).put("unit", f4.unit).put("source", "MANUAL");
                        NourishApi.getInstance(f4.requireContext()).postRequest("/api/weight", jSONObject, new TaggedHolder(f4, 16));
                        return;
                    } catch (Exception unused2) {
                        f4.binding.weightInputLayout.setError(f4.getString(R.string.invalid_weight));
                        return;
                    }
                } else {
                    return;
                }
            case 4:
                ProgressFragment f5 = this.fragment;
                Context context = f5.requireContext();
                String[] strArr = BodyVisionActivity.STYLE_KEYS;
                context.startActivity(new Intent(context, BodyVisionActivity.class));
                return;
            case 5:
                this.fragment.statsHelper.requestPermissions(true);
                return;
            case 6:
                ProgressFragment f6 = this.fragment;
                ScrollView scroll = new ScrollView(f6.requireContext());
                TextView text = ViewFactory.createText(f6.requireContext(), f6.getString(R.string.watches_android), 15, R.color.text_primary, false);
                int dp = ViewFactory.dp(f6.requireContext(), 24);
                // Padding is 24dp on the sides and half that on top, with no bottom padding.
                text.setPadding(dp, dp / 2, dp, 0);
                text.setLineSpacing(0.0f, 1.25f);
                scroll.addView(text);
                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(f6.requireContext());
                builder.setTitle(R.string.watches_title);
                builder.setView(scroll);
                // Both dialog buttons share the fragment and are told apart by
                // WatchesDialogListener's action code: 0 requests health permissions and 1 opens
                // the health settings screen.
                builder.setPositiveButton(R.string.health_connect, new WatchesDialogListener(f6, 0));
                builder.setNegativeButton(R.string.watches_open_hc, new WatchesDialogListener(f6, 1));
                builder.create();
                builder.show();
                return;
            default:
                ProgressFragment f7 = this.fragment;
                f7.startActivity(new Intent(f7.requireContext(), AchievementsActivity.class));
                return;
        }
    }
}
