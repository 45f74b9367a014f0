package app.progress;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;

import api.ApiCallback;
import app.training.ExerciseSpinnerListener;
import app.training.ProgressMetricView;
import app.views.ViewFactory;

import com.talrino.nourish.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Reply of /api/training/progress for the training progress section: an exercise spinner and, under
 * it, the chosen exercise's metrics. The reply is dropped once a newer load started.
 */
public final class ProgressCallback implements ApiCallback {
    public final ProgressMetricView owner;
    public final int requestId;
    public final String token;
    public final Context context;

    public ProgressCallback(ProgressMetricView owner, int requestId, String token, Context context) {
        this.owner = owner;
        this.requestId = requestId;
        this.token = token;
        this.context = context;
    }

    @Override
    public final void onSuccess(JSONObject response) {
        if (!ProgressMetricView.isCurrent(owner, requestId, token)) return;
        JSONArray exercises = response.optJSONArray("exercises");
        if (exercises == null || exercises.length() == 0) {
            owner.addView(ViewFactory.createEmptyView(context, context.getString(R.string.progress_nodata)));
            return;
        }
        ArrayList<String> names = new ArrayList<>();
        int selected = 0;
        for (int i = 0; i < exercises.length(); i++) {
            JSONObject exercise = exercises.optJSONObject(i);
            names.add(exercise.optString("name"));
            if (exercise.optLong("exerciseId") == owner.exerciseId) selected = i;
        }
        Spinner spinner = new Spinner(context);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, names);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setSelection(selected);
        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        owner.addView(spinner);
        owner.addView(container);
        // The container is empty, so the spinner's first selection callback fills it.
        spinner.setOnItemSelectedListener(new ExerciseSpinnerListener(this, new int[]{selected}, container, exercises));
    }

    @Override
    public final void onError(String message) {
        if (!ProgressMetricView.isCurrent(owner, requestId, token)) return;
        owner.addView(ViewFactory.createText(context, message, 14, R.color.danger, false));
    }
}
