/*
 * Routes taps on the coach screen's buttons to the activity by kind: requesting a plan, refreshing
 * the display, adopting the shown plan, dropping plan edits, or opening a date picker.
 */
package app.listeners;

import android.app.DatePickerDialog;
import android.view.View;

import com.talrino.nourish.CoachActivity;

import java.time.LocalDate;

import org.json.JSONArray;
import org.json.JSONObject;

import api.NourishApi;
import app.internal.CallbackDispatcher;

public final class CoachClickHandler implements View.OnClickListener {
    public final int kind;
    public final CoachActivity activity;

    public CoachClickHandler(CoachActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        LocalDate localDate;
        int i = this.kind;
        CoachActivity coachActivity = this.activity;
        switch (i) {
            case 0:
                coachActivity.loadInsights(true);
                return;
            case 1:
                coachActivity.generatePlan();
                return;
            case 2:
                // Returns early while an adoption or a plan load is in flight, when no plan is
                // shown, or when the activity refuses adoption, so repeated taps send only one
                // request.
                if (coachActivity.planningBusy || coachActivity.planLoading || coachActivity.plan == null || !coachActivity.canPlan()) {
                    return;
                }
                JSONObject request = new JSONObject();
                try {
                    JSONArray exerciseIds = new JSONArray();
                    JSONArray exercises = coachActivity.plan.getJSONArray("exercises");
                    for (int index = 0; index < exercises.length(); index++) {
                        // Every plan exercise must carry exercise.id; any missing field lands in
                        // the catch, and the tap is dropped before any control is disabled.
                        exerciseIds.put(exercises.getJSONObject(index).getJSONObject("exercise").getLong("id"));
                    }
                    request.put("place", coachActivity.place).put("equipment", coachActivity.equipment).put("exerciseIds", exerciseIds);
                } catch (Exception e) {
                    return;
                }
                // Set before posting, so the guard above blocks a second tap while the request
                // runs.
                coachActivity.planningBusy = true;
                coachActivity.binding.adoptButton.setEnabled(false);
                coachActivity.binding.planButton.setEnabled(false);
                coachActivity.placeSpinner.setEnabled(false);
                coachActivity.equipmentButton.setEnabled(false);
                coachActivity.binding.loading.setVisibility(View.VISIBLE);
                NourishApi.getInstance(coachActivity).postRequest("/api/coach/plan/adopt", request, new CallbackDispatcher(coachActivity, 12));
                return;
            case 3:
                coachActivity.clearDiary();
                // Edits are reset and edit mode is left before redrawing, so the saved plan shows
                // unedited; with no saved plan nothing is redrawn.
                coachActivity.checkInDirty = false;
                JSONObject savedPlan = coachActivity.currentDay;
                if (savedPlan != null) {
                    coachActivity.showDay(savedPlan);
                }
                return;
            default:
                String str = coachActivity.selectedDate;
                if (str == null) {
                    localDate = LocalDate.now();
                } else {
                    // selectedDate must be in ISO year-month-day form for LocalDate.parse; without
                    // one the picker opens on today.
                    localDate = LocalDate.parse(str);
                }
                // The picker takes zero-based months, hence the minus one: March, month 3, is
                // passed as 2.
                new DatePickerDialog(coachActivity, new DatePickedListener(coachActivity, 0), localDate.getYear(), localDate.getMonthValue() - 1, localDate.getDayOfMonth()).show();
                return;
        }
    }
}
