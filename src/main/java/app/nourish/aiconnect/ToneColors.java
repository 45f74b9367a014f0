package app.nourish.aiconnect;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;

import androidx.core.content.ContextCompat;

import com.talrino.nourish.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The colours of each tab's tone (0 Today, 1 History, 2 Training, 3 Coach, 4 Progress), and the
 * JSON stream helpers of the watch channel.
 */
public final class ToneColors {
    private ToneColors() {
    }

    /** The inflater for a tab's layout, themed with the tone's colour as the primary colour. */
    public static LayoutInflater themed(LayoutInflater inflater, int tone) {
        int overlay = tone == 1 ? R.style.ThemeOverlay_Nourish_History : tone == 2 ? R.style.ThemeOverlay_Nourish_Training
                : tone == 3 ? R.style.ThemeOverlay_Nourish_Coach : tone == 4 ? R.style.ThemeOverlay_Nourish_Progress : 0;
        return overlay == 0 ? inflater : inflater.cloneInContext(new ContextThemeWrapper(inflater.getContext(), overlay));
    }

    /** The tone's strong colour: icons, strokes and checked items. */
    public static int strokeColor(Context context, int tone) {
        int res = tone == 1 ? R.color.success : tone == 2 ? R.color.accent : tone == 3 ? R.color.warning
                : tone == 4 ? R.color.protein : R.color.brand;
        return ContextCompat.getColor(context, res);
    }

    /** The tone's soft colour: indicators and filled fields. */
    public static int fieldColor(Context context, int tone) {
        int res = tone == 1 ? R.color.success_soft : tone == 2 ? R.color.carbs_soft : tone == 3 ? R.color.warning_soft
                : tone == 4 ? R.color.protein_soft : R.color.brand_container;
        return ContextCompat.getColor(context, res);
    }

    /** The bottom navigation's indicator colour for the tone. */
    public static int color(Context context, int tone) {
        return fieldColor(context, tone);
    }

    /** Checked items take the tone's colour, the others the muted text colour. */
    public static ColorStateList tintList(Context context, int tone) {
        return new ColorStateList(new int[][]{{android.R.attr.state_checked}, {}},
                new int[]{strokeColor(context, tone), ContextCompat.getColor(context, R.color.text_muted)});
    }

    /** Reads the whole stream as one UTF-8 JSON object and closes it. */
    public static JSONObject readJson(InputStream in) throws IOException, JSONException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = input.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return new JSONObject(out.toString(StandardCharsets.UTF_8.name()));
        }
    }

    /** Writes the object as UTF-8 and closes the stream. */
    public static void writeJson(OutputStream out, JSONObject json) throws IOException {
        try (OutputStream output = out) {
            output.write(json.toString().getBytes(StandardCharsets.UTF_8));
        }
    }
}
