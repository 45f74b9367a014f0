/*
 * Reacts to an exercise picked in a spinner by recording its index, setting exerciseId on the
 * owning ProgressMetricView and rebuilding the container from that exercise's JSON. selection is a
 * one-element array held by reference, so the last shown index is kept between callbacks.
 */
package app.training;

import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import app.progress.ProgressCallback;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ExerciseSpinnerListener implements AdapterView.OnItemSelectedListener {
    public final ProgressCallback callback;
    public final int[] selection;
    public final LinearLayout container;
    public final JSONArray exercises;

    public ExerciseSpinnerListener(ProgressCallback progressCallback, int[] iArr, LinearLayout linearLayout, JSONArray jSONArray) {
        this.callback = progressCallback;
        this.selection = iArr;
        this.container = linearLayout;
        this.exercises = jSONArray;
    }

    @Override
    public final void onItemSelected(AdapterView adapterView, View view, int i, long j) {
        int[] iArr = this.selection;
        // Skip re-selection of the item that is already shown.
        if (i != iArr[0] || this.container.getChildCount() <= 0) {
            iArr[0] = i;
            JSONObject optJSONObject = this.exercises.optJSONObject(i);
            ProgressCallback progressCallback = this.callback;
            ((ProgressMetricView) progressCallback.owner).exerciseId = optJSONObject.optLong("exerciseId");
            ProgressMetricView.populate((ProgressMetricView) progressCallback.owner, this.container, optJSONObject);
        }
    }

    @Override
    public final void onNothingSelected(AdapterView adapterView) {
    }
}
