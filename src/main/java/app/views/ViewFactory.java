package app.views;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.material.card.MaterialCardView;
import com.talrino.nourish.R;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** Builds the plain views that screens fill in code, and a few small formatting helpers. */
public final class ViewFactory {
    private ViewFactory() {
    }

    /** Rounds dp to the nearest pixel for the context's density. */
    public static int dp(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Sets the top margin of a view placed in a vertical LinearLayout, in dp. Existing
     * LinearLayout params are reused, so width, height and weight set earlier survive. Any other
     * params are replaced by full width, keeping their height (or WRAP_CONTENT when there were
     * none), and only the top margin changes.
     */
    public static void setTopMargin(View view, int dp) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        LinearLayout.LayoutParams llp;
        if (lp instanceof LinearLayout.LayoutParams) {
            llp = (LinearLayout.LayoutParams) lp;
        } else {
            llp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    lp == null ? ViewGroup.LayoutParams.WRAP_CONTENT : lp.height);
        }
        llp.topMargin = dp(view.getContext(), dp);
        view.setLayoutParams(llp);
    }

    public static TextView createText(Context context, CharSequence text, int sizeSp, int colorRes, boolean bold) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextSize(sizeSp);
        view.setTextColor(ContextCompat.getColor(context, colorRes));
        if (bold) {
            view.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        }
        return view;
    }

    /** The centred, muted text a list shows when it has nothing. */
    public static TextView createEmptyView(Context context, CharSequence text) {
        TextView view = createText(context, text, 14, R.color.text_muted, false);
        view.setGravity(Gravity.CENTER);
        int pad = dp(context, 16);
        view.setPadding(pad, pad, pad, pad);
        return view;
    }

    /** A card with a bold title, a secondary line and an optional trailing text. */
    public static MaterialCardView createListItem(Context context, CharSequence title, CharSequence subtitle, CharSequence trailing) {
        MaterialCardView card = new MaterialCardView(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.bottomMargin = dp(context, 8);
        card.setLayoutParams(params);
        card.setClickable(true);
        card.setFocusable(true);
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        int pad = dp(context, 14);
        row.setPadding(pad, pad, pad, pad);
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.addView(createText(context, title, 16, R.color.text_primary, true));
        if (subtitle != null && subtitle.length() > 0) {
            texts.addView(createText(context, subtitle, 13, R.color.text_secondary, false));
        }
        row.addView(texts, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        if (trailing != null && trailing.length() > 0) {
            row.addView(createText(context, trailing, 14, R.color.text_primary, true));
        }
        card.addView(row);
        return card;
    }

    public static MaterialCardView createListRow(Context context, CharSequence title, CharSequence summary, CharSequence trailing) {
        return createListItem(context, title, summary, trailing);
    }

    /** A meal: its title, the meal type below it and the calories at the end. */
    public static MaterialCardView createMealRow(Context context, CharSequence title, CharSequence mealName, CharSequence calories) {
        return createListItem(context, title, mealName, calories);
    }

    /** An exercise of the live workout's queue: name, target and set status. */
    public static MaterialCardView createQueueCard(Context context, CharSequence name, CharSequence target, CharSequence status) {
        return createListItem(context, name, target, status);
    }

    /** A past run: date, pace line and the distance or duration at the end. */
    public static MaterialCardView createRunRow(Context context, CharSequence title, CharSequence detail, CharSequence trailing) {
        return createListItem(context, title, detail, trailing);
    }

    /** The unit as shown after an amount: grams get the short localized form. */
    public static String formatUnit(Context context, String unit, double amount) {
        if (unit == null || unit.trim().isEmpty()) {
            return "";
        }
        return "g".equalsIgnoreCase(unit.trim()) ? context.getString(R.string.unit_g_short) : unit.trim();
    }

    /** Whole seconds left until the end time in milliseconds, rounded up; 0 once it has passed. */
    public static long secondsUntil(long endMillis, long nowMillis) {
        return endMillis <= nowMillis ? 0 : (endMillis - nowMillis + 999) / 1000;
    }

    /** A stable lower-case hex SHA-256 of the value, or null for null. */
    public static String hash(String value) {
        if (value == null) {
            return null;
        }
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(value.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
