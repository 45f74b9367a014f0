package app.requests;

import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import api.ApiCallback;
import app.json.JsonHelper;
import app.training.CalendarView;

import com.talrino.nourish.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Reply of the one-day calendar load behind the "done" dialog: the day's finished workouts that no
 * entry already links as its result fill the "link workout" spinner, after the "no link" choice.
 */
public final class CalendarLoadCallback implements ApiCallback {
    public final CalendarView calendar;
    public final int requestSeq;
    public final String owner;
    public final AlertDialog dialog;
    public final ArrayList<JSONObject> workouts;
    public final Spinner spinner;

    public CalendarLoadCallback(CalendarView calendar, int requestSeq, String owner, AlertDialog dialog,
            ArrayList<JSONObject> workouts, Spinner spinner) {
        this.calendar = calendar;
        this.requestSeq = requestSeq;
        this.owner = owner;
        this.dialog = dialog;
        this.workouts = workouts;
        this.spinner = spinner;
    }

    @Override
    public final void onSuccess(JSONObject response) {
        if (!calendar.isCurrentRequest(requestSeq, owner) || !dialog.isShowing()) return;
        HashSet<Long> linked = new HashSet<>();
        JSONArray entries = response.optJSONArray("entries");
        for (int i = 0; entries != null && i < entries.length(); i++) {
            JSONObject result = entries.optJSONObject(i).optJSONObject("result");
            if (result != null) linked.add(result.optLong("id"));
        }
        workouts.clear();
        ArrayList<String> labels = new ArrayList<>();
        labels.add(calendar.getString2(R.string.calendar_no_link));
        JSONArray done = response.optJSONArray("workouts");
        for (int i = 0; done != null && i < done.length(); i++) {
            JSONObject workout = done.optJSONObject(i);
            if (workout == null || linked.contains(workout.optLong("id"))) continue;
            workouts.add(workout);
            labels.add(JsonHelper.optFirst(workout, "displayTitle", "title"));
        }
        spinner.setAdapter(new ArrayAdapter<>(calendar.getContext(), android.R.layout.simple_spinner_dropdown_item, labels));
    }

    @Override
    public final void onError(String message) {
        if (!calendar.isCurrentRequest(requestSeq, owner)) return;
        CalendarView.showErrorDialog(calendar, message);
    }
}
