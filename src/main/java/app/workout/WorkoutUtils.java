package app.workout;


import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewParent;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.exifinterface.media.ExifInterface;
import androidx.lifecycle.LifecycleOwner;

import com.talrino.nourish.R;
import com.talrino.nourish.ui.core.MetricChartView;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.ApiExceptionUtil;
import com.google.android.gms.tasks.TaskCompletionSource;

import app.chart.ChartPoint;
import app.chart.ChartValueLabels;
import app.chart.EntriesDialogRunnable;
import app.chart.PointFilter;
import app.healthdata.internal.AppUtils;
import app.math.ReminderHelper;
import app.wear.pairing.ButtonFactory;

import app.views.ViewFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
/* Left out: library-only code, see README "Left out".
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;
*/

import org.json.JSONArray;
import org.json.JSONObject;

import app.json.JsonHelper;

/**
 * Static view, cursor, photo and argument-check helpers.
 */
public abstract class WorkoutUtils {
    /**
     * Appends views in this order: title, date with duration, heart rate or its missing note,
     * notes, the planned exercises, then the recorded exercises.
     */
    public static void addWorkoutDetails(LinearLayout target, JSONObject workout) {
        Context context = target.getContext();
        target.addView(ViewFactory.createText(context, JsonHelper.optFirst(workout, "displayTitle", "title"), 17, R.color.text_primary, true));
        // Duration is rounded to whole minutes, half up: 150 s gives 2.5 and shows as 3 min, while
        // 29 s shows as 0 min.
        target.addView(ViewFactory.createText(context, AppUtils.formatDateTime(context, workout.optString("completedAt")) + " · " + Math.round(workout.optInt("durationSeconds") / 60f) + " " + context.getString(R.string.calendar_min), 12, R.color.text_secondary, false));
        JSONObject heartRate = workout.optJSONObject("heartRate");
        if (heartRate != null) target.addView(ViewFactory.createText(context, formatHeartRate(context, heartRate), 15, R.color.text_primary, true));
        else target.addView(ViewFactory.createText(context, context.getString(R.string.workout_pulse_missing), 13, R.color.text_secondary, false));
        // The isNull check rejects an explicit JSON null. An empty or whitespace-only note makes
        // allMatch return true, so it is skipped.
        if (!workout.isNull("notes") && !workout.optString("notes").codePoints().allMatch(Character::isWhitespace)) target.addView(ViewFactory.createText(context, workout.optString("notes"), 14, R.color.text_primary, false));
        JSONObject plan = workout.optJSONObject("calendarPlan");
        if (plan != null) {
            target.addView(ViewFactory.createText(context, context.getString(R.string.calendar_plan), 14, R.color.text_primary, true));
            JSONArray exercises = plan.optJSONArray("exercises");
            for (int i = 0; exercises != null && i < exercises.length(); i++) {
                // Plan entries without an exercise object are skipped entirely.
                JSONObject item=exercises.optJSONObject(i), exercise=item.optJSONObject("exercise"); if(exercise==null)continue;
                String detail;
                // Targets are tried in this order: total reps, then duration, then distance, then
                // sets × reps. With 3 sets, min 8 and max 12, this reads "3 × 8–12". A missing
                // max, or one equal to min, gives "3 × 8".
                if (!item.isNull("targetTotalReps")) detail=context.getString(R.string.calendar_total_reps)+": "+item.optInt("targetTotalReps");
                else if(!item.isNull("durationSeconds"))detail=item.optInt("targetSets")+" × "+item.optInt("durationSeconds")+" "+context.getString(R.string.calendar_sec);
                else if(!item.isNull("targetDistanceMeters"))detail=item.optInt("targetSets")+" × "+item.optDouble("targetDistanceMeters")+" "+context.getString(R.string.calendar_meters);
                else detail=item.optInt("targetSets")+" × "+item.optInt("targetRepsMin")+(item.isNull("targetRepsMax")||item.optInt("targetRepsMax")==item.optInt("targetRepsMin")?"":"–"+item.optInt("targetRepsMax"))+" "+context.getString(R.string.calendar_reps);
                // Weight is appended to whichever target form was chosen.
                if(!item.isNull("targetWeightKg"))detail+=" · "+item.optDouble("targetWeightKg")+" "+context.getString(R.string.calendar_kg);
                target.addView(ViewFactory.createText(context, exercise.optString("name")+" · "+detail, 14, R.color.text_secondary, false));
            }
            // This header only appears after a plan, where it separates planned from recorded
            // sets.
            target.addView(ViewFactory.createText(context, context.getString(R.string.calendar_actual), 14, R.color.text_primary, true));
        }
        JSONArray rows = workout.optJSONArray("exercises");
        for (int i = 0; rows != null && i < rows.length(); i++) {
            // Only completed sets are listed, separated by " · ". A set's fields are joined by " ×
            // ", so 10 reps at 50 kg reads "10 reps × 50 kg". Values are printed as stored,
            // without number formatting.
            JSONObject row = rows.optJSONObject(i); StringBuilder sets = new StringBuilder(); JSONArray values = row.optJSONArray("sets"); for (int j = 0; values != null && j < values.length(); j++) { JSONObject item = values.optJSONObject(j); if (item.optBoolean("completed")) { if (sets.length() > 0) sets.append(" · "); ArrayList<String> parts = new ArrayList<>(); if (!item.isNull("reps")) parts.add(item.optString("reps") + " " + context.getString(R.string.calendar_reps)); if (!item.isNull("weightKg")) parts.add(item.optString("weightKg") + " " + context.getString(R.string.calendar_kg)); if (!item.isNull("durationSeconds")) parts.add(item.optString("durationSeconds") + " " + context.getString(R.string.calendar_sec)); if (!item.isNull("distanceMeters")) parts.add(item.optString("distanceMeters") + " " + context.getString(R.string.calendar_meters)); if (!item.isNull("rpe")) parts.add("RPE " + item.optString("rpe")); sets.append(String.join(" × ", parts)); }}
            target.addView(ViewFactory.createText(context, row.optString("exerciseName"), 14, R.color.text_primary, true));
            // A row with no completed sets still shows its name, followed by the no-sets text.
            target.addView(ViewFactory.createText(context, sets.length() == 0 ? context.getString(R.string.calendar_no_sets) : sets.toString(), 14, R.color.text_secondary, false));
            if (!row.isNull("notes") && !row.optString("notes").codePoints().allMatch(Character::isWhitespace)) target.addView(ViewFactory.createText(context, row.optString("notes"), 13, R.color.text_secondary, false));
        }
    }
    /**
     * Each value is read from key and multiplied by multiplier, and the goal is scaled the same
     * way. A missing, non-numeric or infinite value becomes a null gap rather than being dropped,
     * so the dates stay aligned.
     */
    public static LinearLayout buildProgressCard(Context context, String title, JSONArray values, String key, Double goal, String unit, double multiplier, boolean bars, boolean change) {
        LinearLayout card = new LinearLayout(context); card.setOrientation(LinearLayout.VERTICAL); int padding = ViewFactory.dp(context, 14); card.setPadding(padding, padding, padding, padding); card.setBackgroundResource(R.drawable.bg_stat); card.addView(ViewFactory.createText(context, title, 16, R.color.text_primary, true));
        ArrayList<ChartPoint> points = new ArrayList<>(); NumberFormat format = NumberFormat.getNumberInstance(); format.setMaximumFractionDigits(2);
        // first and latest are the first and last non-null values in array order. The trimming
        // below only drops null ends, so they still match the remaining points.
        Double first = null, latest = null;
        for (int i = 0; values != null && i < values.length(); i++) {
            JSONObject item = values.optJSONObject(i); if (item == null) continue; Double value = item.isNull(key) ? null : item.optDouble(key, Double.NaN) * multiplier; if (value != null && !Double.isFinite(value)) value = null;
            points.add(new ChartPoint(item.optString("date"), value)); if (value != null) { if (first == null) first = value; latest = value; }
        }
        // Trims the points to the range between the first and the last one with a value.
        var stats = ReminderHelper.findFiniteBounds(points.stream().map(point -> point.value).collect(java.util.stream.Collectors.toCollection(ArrayList::new))); if(stats.start<0)points.clear(); else{points.subList(stats.end+1,points.size()).clear();points.subList(0,stats.start).clear();}
        // Shows "—" when there is no value. The unit is appended with a space only when it is
        // non-empty. Numbers show at most two fraction digits, in the default locale.
        final TextView valueView = ViewFactory.createText(context, latest == null ? "—" : format.format(latest) + (unit.isEmpty() ? "" : " " + unit), 26, R.color.text_primary, true); card.addView(valueView);
        // The change is latest minus first. A positive difference gets an explicit plus, so 72
        // then 75.25 shows "+3.25"; a negative one keeps the formatter's minus.
        if (change && first != null && latest != null && points.stream().filter(new PointFilter(2)).count() > 1) {double diff=latest-first;card.addView(ViewFactory.createText(context, context.getString(R.string.progress_change)+": "+(diff>0?"+":"")+format.format(diff)+(unit.isEmpty()?"":" "+unit), 12, R.color.text_secondary, false));}
        // The chart is 180 dp tall when any point passes PointFilter(3) and 64 dp otherwise. The
        // goal handed to it is scaled by the same multiplier as the values.
        MetricChartView chart=new MetricChartView(context, null);chart.setEmptyText(context.getString(R.string.progress_nodata));chart.setBars(bars); final TextView detail=ViewFactory.createText(context,"",13,R.color.text_secondary,false); card.addView(detail); card.addView(chart,new LinearLayout.LayoutParams(-1,ViewFactory.dp(context,points.stream().anyMatch(new PointFilter(3))?180:64))); if(points.stream().anyMatch(new PointFilter(4)))card.addView(ViewFactory.createText(context,context.getString(R.string.chart_interaction_hint),12,R.color.text_secondary,false)); chart.setOnPointSelected(new ChartValueLabels(valueView,format,unit,detail,context)); chart.setData(points,goal==null?null:goal*multiplier);
        if(goal!=null)card.addView(ViewFactory.createText(context,context.getString(R.string.progress_goal)+": "+format.format(goal*multiplier)+" "+(unit.isEmpty()?"":unit)+" · – – –",12,R.color.text_secondary,false));
        // The readings button needs at least one value, so an empty or all-gap series gets none.
        if(first!=null)card.addView(ButtonFactory.createButton(context,context.getString(R.string.comfort_readings),new EntriesDialogRunnable(context,padding,points,format,unit,title)));
        return card;
    }

    /**
     * Null-safe equality: two nulls are equal, and the same reference returns true before equals
     * is called.
     */
    public static boolean areEqual(Object first, Object second) {
        return first == second || (first != null && first.equals(second));
    }

    /**
     * Tries the backtick-quoted form of the name before failing, since a cursor may report a
     * column with its quotes.
     */
    public static final int getColumnIndexOrThrow(Cursor cursor, String name) {
        int index = cursor.getColumnIndex(name);
        if (index < 0) {
            index = cursor.getColumnIndex("`" + name + "`");
            if (index < 0) {
                index = -1;
            }
        }
        if (index >= 0) {
            return index;
        }
        String available;
        try {
            // The column list is only for the error message. If collecting it fails, "unknown" is
            // used so the missing-column error is still thrown.
            available = String.join(", ", cursor.getColumnNames());
        } catch (Exception e) {
            Log.d("RoomCursorUtil", "Cannot collect column names for debug purposes", e);
            available = "unknown";
        }
        throw new IllegalArgumentException("column '" + name + "' does not exist. Available columns: " + available);
    }

    public static void visitParentsForHint(View view, EditorInfo info, InputConnection connection) {
        if (connection != null && info.hintText == null) {
            // Walks up the parent chain without acting on any parent.
            for (ViewParent parent = view.getParent(); parent instanceof View; parent = parent.getParent()) {
            }
        }
    }

    /**
     * A missing average or maximum field becomes 0 through optInt.
     */
    public static String formatHeartRate(Context context, JSONObject heartRate) {
        return context.getString(R.string.workout_pulse_summary, heartRate.optInt("average"), heartRate.optInt("maximum"), context.getString(R.string.bpm));
    }

    public static final void setViewTreeLifecycleOwner(View view, LifecycleOwner owner) {
        view.setTag(R.id.view_tree_lifecycle_owner, owner);
    }

    public static void setDecorFitsSystemWindows(Window window, boolean fits) {
        if (Build.VERSION.SDK_INT >= 30) {
            window.setDecorFitsSystemWindows(fits);
        } else {
            // Here, fits true clears the three layout flags and fits false sets them; all other
            // visibility bits are kept.
            View decorView = window.getDecorView();
            int visibility = decorView.getSystemUiVisibility();
            // 0x700 combines the layout-stable, layout-hide-navigation and layout-fullscreen flags.
            decorView.setSystemUiVisibility(fits ? visibility & ~0x700 : visibility | 0x700);
        }
    }

    /**
     * Exactly one completion call runs: the result when the status is a success, otherwise the
     * status as an ApiException.
     */
    public static void setResultOrException(Status status, Object result, TaskCompletionSource completion) {
        if (status.isSuccess()) {
            completion.setResult(result);
            return;
        }
        completion.setException(ApiExceptionUtil.fromStatus(status));
    }

    // Decodes the photo downsampled towards 1600 px on its longer side, applies the EXIF rotation and encodes it as JPEG.
    public static byte[] readPhotoAsJpeg(ContentResolver resolver, Uri uri) throws IOException {
        int rotation = 0;
        // Orientation is read from its own stream, because each decode pass below consumes its
        // stream; the photo is opened three times in all.
        try {
            int degrees = 0;
            try (InputStream stream = resolver.openInputStream(uri)) {
                if (stream != null) {
                    ExifInterface exif = new ExifInterface(stream);
                    String attribute = exif.getAttribute("Orientation");
                    int orientation;
                    if (attribute != null) {
                        try {
                            orientation = Integer.parseInt(attribute);
                        } catch (NumberFormatException e) {
                            orientation = 1;
                        }
                    } else {
                        orientation = 1;
                    }
                    // EXIF orientations 3, 6 and 8 map to 180, 90 and 270 degrees. Every other
                    // value, including the mirrored ones, leaves the photo unrotated.
                    degrees = orientation == 3 ? 180 : orientation == 6 ? 90 : orientation == 8 ? 270 : 0;
                }
            }
            rotation = degrees;
        } catch (Exception e) {
            // Without readable orientation data the photo is kept unrotated.
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // This first pass only fills outWidth and outHeight, without allocating pixels.
        bounds.inJustDecodeBounds = true;
        try (InputStream stream = resolver.openInputStream(uri)) {
            if (stream == null) {
                throw new IOException("Cannot open the photograph");
            }
            BitmapFactory.decodeStream(stream, null, bounds);
        }
        BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
        int largestSide = Math.max(bounds.outWidth, bounds.outHeight);
        int sampleSize = 1;
        // The sample size doubles only while the halved side would still be at least 1600, so the
        // decode does not undershoot the target. A 6000 px side gives sample size 2, because
        // 6000/4 = 1500 is too small, and decodes to about 3000 px.
        while (largestSide / (sampleSize * 2) >= 1600) {
            sampleSize *= 2;
        }
        decodeOptions.inSampleSize = sampleSize;
        Bitmap decoded;
        try (InputStream stream = resolver.openInputStream(uri)) {
            if (stream == null) {
                throw new IOException("Cannot open the photograph");
            }
            decoded = BitmapFactory.decodeStream(stream, null, decodeOptions);
        }
        if (decoded == null) {
            throw new IOException("Cannot read the photograph");
        }
        Bitmap rotated;
        if (rotation == 0) {
            rotated = decoded;
        } else {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotation);
            rotated = Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(), decoded.getHeight(), matrix, true);
        }
        int longestSide = Math.max(rotated.getWidth(), rotated.getHeight());
        Bitmap scaled;
        if (longestSide <= 1600) {
            scaled = rotated;
        } else {
            // The exact resize happens here: 3000 × 2000 is scaled by 1600/3000 to 1600 × 1067.
            float scale = 1600f / longestSide;
            scaled = Bitmap.createScaledBitmap(rotated, Math.round(rotated.getWidth() * scale), Math.round(rotated.getHeight() * scale), true);
        }
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // Every bitmap is still alive at this point; they are recycled only after compression.
        scaled.compress(Bitmap.CompressFormat.JPEG, 85, output);
        // Intermediate bitmaps are recycled only when they are distinct objects, so no bitmap is
        // recycled twice.
        if (scaled != rotated) {
            scaled.recycle();
        }
        if (rotated != decoded) {
            rotated.recycle();
        }
        decoded.recycle();
        return output.toByteArray();
    }

    /**
     * Same branching as setResultOrException, but with trySetResult and trySetException.
     */
    public static void trySetResultOrException(Status status, Object result, TaskCompletionSource completion) {
        if (status.isSuccess()) {
            completion.trySetResult(result);
            return;
        }
        completion.trySetException(ApiExceptionUtil.fromStatus(status));
    }

    /* Left out: library-only code, see README "Left out".
    /**
     * Looks up the stored spec for newSpec's id; an unknown id throws before anything changes.
     */
    /*
    public static final void updateWork(x1.r_2 processor, WorkDatabase database, w1.a_2 config, List schedulers, p_2 newSpec, Set tags) {
        String id = newSpec.a;
        p_2 oldSpec = database.u().i(id);
        if (oldSpec == null) {
            throw new IllegalArgumentException("Worker with " + id + " doesn't exist");
        }
        if (androidx.activity.h_2.b(oldSpec.b)) {
            return;
        }
        // oldSpec.d() and newSpec.d() must agree; the message names the two kinds Periodic and
        // OneTime.
        if (oldSpec.d() ^ newSpec.d()) {
            throw new UnsupportedOperationException("Can't update " + (oldSpec.d() ? "Periodic" : "OneTime") + " Worker to " + (newSpec.d() ? "Periodic" : "OneTime") + " Worker. Update operation must preserve worker's type.");
        }
        boolean active = processor.e(id);
        // When processor.e(id) is false, every scheduler gets a(id) before the update, and w_2.b
        // runs after the commit.
        if (!active) {
            Iterator iterator = schedulers.iterator();
            while (iterator.hasNext()) {
                ((t_2) iterator.next()).a(id);
            }
        }
        j0_2 update = new j0_2(database, oldSpec, newSpec, schedulers, id, tags, active);
        // update.run() runs between database.c() and database.j(). database.n() is reached only if
        // run() returns normally, and j() runs in every case.
        database.c();
        try {
            update.run();
            database.n();
        } finally {
            database.j();
        }
        if (!active) {
            w_2.b(config, database, schedulers);
        }
    }
    */

    /* Left out: library-only code, see README "Left out".
    /**
     * The d4.v_2 check comes first, so an already decorated service is returned as-is instead of
     * being wrapped again. Scheduled services get z_2, all others d4.w_2.
     */
    /*
    public static d4.v_2 decorateExecutor(ExecutorService service) {
        return service instanceof d4.v_2 ? (d4.v_2) service
                : service instanceof ScheduledExecutorService ? new z_2((ScheduledExecutorService) service)
                : new d4.w_2(service);
    }
    */

    /**
     * Valid indexes are 0 to size - 1. A negative index is reported as negative even when size is
     * negative. A negative size with a non-negative index throws IllegalArgumentException instead.
     */
    public static void checkElementIndex(int index, int size) {
        if (index >= 0 && index < size) {
            return;
        }
        String message;
        if (index >= 0) {
            if (size < 0) {
                throw new IllegalArgumentException("negative size: " + size);
            }
            message = String.format("%s (%s) must be less than size (%s)", "index", index, size);
        } else {
            message = String.format("%s (%s) must not be negative", "index", index);
        }
        throw new IndexOutOfBoundsException(message);
    }

    /**
     * Valid when 0 ≤ start ≤ end ≤ size; end equal to size is allowed. A bad start is reported
     * first, then a bad end, then end before start: start 2, end 1, size 5 gives the
     * end-before-start message.
     */
    public static void checkPositionIndexes(int start, int end, int size) {
        if (start < 0 || end < start || end > size) {
            throw new IndexOutOfBoundsException(start >= 0 && start <= size
                    ? end >= 0 && end <= size
                    ? String.format("end index (%s) must not be less than start index (%s)", Integer.valueOf(end), Integer.valueOf(start))
                    : badPositionIndex("end index", end, size)
                    : badPositionIndex("start index", start, size));
        }
    }

    /**
     * The negative-index message takes priority over a negative size. Otherwise a negative size
     * throws IllegalArgumentException.
     */
    public static String badPositionIndex(String description, int index, int size) {
        if (index < 0) {
            return String.format("%s (%s) must not be negative", description, index);
        }
        if (size < 0) {
            throw new IllegalArgumentException("negative size: " + size);
        }
        return String.format("%s (%s) must not be greater than size (%s)", description, index, size);
    }
    /* Left out: library-only code, see README "Left out".

    public abstract boolean compareAndSetEntry(p.h_2 future, p.d_2 expected, p.d_2 update);

    public abstract boolean compareAndSetValue(p.h_2 future, Object expected, Object update);

    public abstract boolean compareAndSetNode(p.h_2 future, p.g_2 expected, p.g_2 update);

    public abstract void setNext(p.g_2 node, p.g_2 next);

    public abstract void setThread(p.g_2 node, Thread thread);
    */
}
