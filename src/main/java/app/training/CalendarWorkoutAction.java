/*
 * Runs one of eight actions on a CalendarWorkoutActivity, chosen by the int given at construction:
 * close the screen, validate and save the draft, switch the draft kind, flip a draft flag and
 * redraw the editor, or show more picker rows. The save path reads the activity's draft JSON and
 * its exercise list and checks each value against fixed ranges. It stops at the first failure with
 * setError. On success it builds a request body, marks the activity as saving and sends a PUT for
 * an existing entry or a POST for a new one through NourishApi, with the reply going to
 * CallbackDispatcher code 13.
 */
package app.training;

import com.talrino.nourish.R;
import com.talrino.nourish.training.CalendarWorkoutActivity;

import api.NourishApi;

import app.result.CallbackDispatcher;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class CalendarWorkoutAction implements Runnable {
    public final CalendarWorkoutActivity activity;

    public CalendarWorkoutAction(CalendarWorkoutActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    /**
     * Selects the branch in run: 0 close, 1 save, 2 note kind, 3 to 6 editor actions, and any
     * other value loads more picker rows.
     */
    public final int action;

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                this.activity.finish();
                return;
            case 1:
                // Ignores the tap while the screen is inactive, a save is in flight or data is
                // still loading, so a second tap cannot send a second request.
                if (!this.activity.isScreenActive() || this.activity.saving || this.activity.loading) {
                    return;
                }
                final JSONObject draft = this.activity.draft;
                final String kind = draft.optString("kind");
                // Only the compose and saved kinds carry exercises; for any other kind the body
                // sends no plan, template id or exercise names.
                final boolean hasPlan = kind.equals("compose") || kind.equals("saved");
                JSONArray jsonExerciseEntry;
                // The draft checks run in a fixed order (exercises, then weekdays, then weeks), so
                // the user sees only the first problem.
                if (hasPlan && this.activity.getExercises().length() == 0) {
                    this.activity.setError(this.activity.getString(R.string.calendar_need_exercises));
                    return;
                }
                else if (this.activity.draft.optBoolean("repeat")
                        && (this.activity.draft.optJSONArray("weekdays") == null
                        || this.activity.draft.optJSONArray("weekdays").length() == 0)) {
                    this.activity.setError(this.activity.getString(R.string.calendar_need_days));
                    return;
                }
                else if (this.activity.draft.optBoolean("repeat")
                        && !CalendarWorkoutActivity.isNumberInRange(this.activity.draft, "weeks", 1.0, 12.0)) {
                    this.activity.setError(this.activity.getString(R.string.calendar_weeks) + ": 1–12");
                    return;
                }
                else {
                    jsonExerciseEntry = new JSONArray();
                    // Collects the first two exercise names joined by " + ", used as the title
                    // when the user typed none.
                    final StringBuilder sb = new StringBuilder();
                    if (hasPlan) {
                        for (final JSONObject item : CalendarWorkoutActivity.toObjectList(this.activity.getExercises())) {
                            final JSONObject exercise = item.optJSONObject("exercise");
                            final String durationKey = "durationSeconds";
                            final String trackingType = exercise.optString("trackingType");
                            final String name = exercise.optString("name");
                            // Sets (1 to 60) and rest seconds (0 to 900) apply to every tracking
                            // type; the branch below adds the type's own target check.
                            final boolean numberInRange = CalendarWorkoutActivity.isNumberInRange(item, "sets", 1.0, 60.0)
                                    && CalendarWorkoutActivity.isNumberInRange(item, "restSeconds", 0.0, 900.0);
                            boolean valid;
                            // The target field depends on the tracking type: TIME checks
                            // durationSeconds 5 to 3600, DISTANCE checks targetDistanceMeters 0.01
                            // to 1,000,000, and other types check targetRepsMin 1 to 1000 unless a
                            // targetTotalReps (1 to 10000) is set.
                            if (trackingType.equals("TIME")) {
                                final double min = 5.0;
                                final double max = 3600.0;
                                // The non-short-circuit & runs both checks; on booleans the result
                                // matches &&.
                                valid = (numberInRange & CalendarWorkoutActivity.isNumberInRange(item, durationKey, min, max));
                            }

                            else if (trackingType.equals("DISTANCE")) {
                                final double min = 0.01;
                                final double max = 1000000.0;
                                final String key = "targetDistanceMeters";
                                valid = (numberInRange & CalendarWorkoutActivity.isNumberInRange(item, key, min, max));

                            } else if (item.isNull("targetTotalReps")) {
                                final double min = 1.0;
                                final double max = 1000.0;
                                final String key = "targetRepsMin";
                                valid = (numberInRange & CalendarWorkoutActivity.isNumberInRange(item, key, min, max));
                            } else {
                                final double min = 1.0;
                                final double max = 10000.0;
                                final String key = "targetTotalReps";
                                valid = (numberInRange & CalendarWorkoutActivity.isNumberInRange(item, key, min, max));
                            }

                            boolean validReps = valid;
                            // The upper rep bound must be at least targetRepsMin, or 1 when that
                            // is missing; for example min 8 and max 6 fails, while min 8 and max
                            // 12 passes.
                            if (!item.isNull("targetRepsMax")) {
                                final double fallbackMin = 1.0;
                                final double min = item.optDouble("targetRepsMin", fallbackMin);
                                final double max = 1000.0;
                                final String key = "targetRepsMax";
                                validReps = (valid
                                        & CalendarWorkoutActivity.isNumberInRange(item, key, min, max));
                            }
                            boolean validWeight = validReps;
                            // Weight is optional and is checked only when present, from 0 to 5000
                            // kg.
                            if (!item.isNull("targetWeightKg")) {
                                final double min = 0.0;
                                final double max = 5000.0;
                                final String key = "targetWeightKg";
                                validWeight = (validReps
                                        & CalendarWorkoutActivity.isNumberInRange(item, key, min, max));
                            }
                            // The first invalid exercise stops the save; the error message starts
                            // with that exercise's name.
                            if (!validWeight) {
                                activity.setError(new StringBuilder().append(name).append(": ")
                                        .append(this.activity.getString(R.string.calendar_plan))
                                        .toString());
                                return;
                            }
                            final JSONObject planned = new JSONObject();
                            // The id comes from the nested exercise object; optLong yields 0 when
                            // it has none.
                            CalendarWorkoutActivity.putOrNull(planned, "exerciseId", exercise.optLong("id"));
                            // These ten fields are copied from the item as they are, in this
                            // order; item.opt returns null for an absent key, and putOrNull
                            // receives that null.
                            String[] keys = new String[10];
                            keys[0] = "sets";
                            keys[1] = durationKey;
                            keys[2] = "restSeconds";
                            keys[3] = "notes";
                            keys[4] = "targetRepsMin";
                            keys[5] = "targetRepsMax";
                            keys[6] = "targetTotalReps";
                            keys[7] = "repGoalGroup";
                            keys[8] = "targetWeightKg";
                            keys[9] = "targetDistanceMeters";
                            final int length = keys.length;
                            final String[] keysCopy = new String[length];
                            System.arraycopy(keys, 0, keysCopy, 0, length);
                            final List<String> list = Collections.unmodifiableList(new ArrayList<>(Arrays.asList(keysCopy)));

                            for (String key : list) {
                                CalendarWorkoutActivity.putOrNull(planned, key, item.opt(key));
                            }

                            // A total-reps goal is always sent as a single set, overriding the
                            // sets value copied above.
                            if (!item.isNull("targetTotalReps")) {
                                CalendarWorkoutActivity.putOrNull(planned, "sets", 1);
                            }

                            jsonExerciseEntry.put(planned);
                            // Since the entry was added just before, the length is 1 or 2 only for
                            // the first two exercises; with Squat, Bench and Row, sb becomes
                            // "Squat + Bench".
                            if (jsonExerciseEntry.length() <= 2) {
                                if (sb.length() > 0) {
                                    sb.append(" + ");
                                }
                                sb.append(name);
                            }
                        }
                    }
                    // The round rest (0 to 900) is checked only for circuits and only after every
                    // exercise has passed.
                    if (hasPlan && this.activity.draft.optBoolean("circuit")
                            && !CalendarWorkoutActivity.isNumberInRange(this.activity.draft, "roundRestSeconds", 0.0, 900.0)) {
                        this.activity.setError(this.activity.getString(R.string.calendar_round_rest) + ": 0–900");
                        return;
                    }
                    final String trim = this.activity.draft.optString("title").trim();
                    String substring;
                    // If the title is blank, a rest entry takes the rest label, a plan takes the
                    // collected names, and anything else takes the default new-entry title.
                    if (trim.isEmpty()) {
                        if (kind.equals("rest")) {
                            substring = this.activity.getString(R.string.calendar_rest);
                        }

                        else if (sb.length() > 0) {
                            substring = sb.toString();
                        }

                        else {
                            substring = this.activity.getString(R.string.calendar_new_title);
                        }
                    }

                    else {
                        substring = trim;
                    }

                    // The title is cut to 160 UTF-16 chars, so a longer typed or built title is
                    // shortened rather than rejected.
                    if (substring.length() > 160) {
                        substring = substring.substring(0, 160);
                    }

                    final String title = substring;

                    final JSONObject bodyBleurg = new JSONObject();
                    CalendarWorkoutActivity.putOrNull(bodyBleurg, "date", this.activity.draft.optString("date"));
                    CalendarWorkoutActivity.putOrNull(bodyBleurg, "title", title);
                    CalendarWorkoutActivity.putOrNull(bodyBleurg, "notes", this.activity.draft.optString("notes"));
                    CalendarWorkoutActivity.putOrNull(bodyBleurg, "rest", kind.equals("rest"));
                    // A template id and the save-as-template flag are sent only with a plan;
                    // otherwise they are null and false.
                    CalendarWorkoutActivity.putOrNull(bodyBleurg, "programWorkoutId", hasPlan ? this.activity.draft.opt("templateId") : null);
                    CalendarWorkoutActivity.putOrNull(bodyBleurg, "saveAsTemplate", hasPlan && this.activity.draft.optBoolean("saveAsTemplate"));
                    final JSONObject plan = new JSONObject();
                    CalendarWorkoutActivity.putOrNull(plan, "exercises", jsonExerciseEntry);
                    CalendarWorkoutActivity.putOrNull(plan, "circuit", this.activity.draft.optBoolean("circuit"));
                    // The round rest defaults to 60 when the draft has none; it is included even
                    // when circuit is false.
                    CalendarWorkoutActivity.putOrNull(plan, "roundRestSeconds", this.activity.draft.optInt("roundRestSeconds", 60));
                    CalendarWorkoutActivity.putOrNull(bodyBleurg, "plan", hasPlan ? plan : null);
                    final String url;
                    final String method;
                    // An existing entry is updated in place by id, and the body carries its stored
                    // version, the future flag and replaceTemplate true.
                    if (this.activity.entry != null) {
                        url = "/api/training/calendar/" + this.activity.entry.optLong("id");
                        CalendarWorkoutActivity.putOrNull(bodyBleurg, "version", this.activity.entry.optLong("version"));
                        CalendarWorkoutActivity.putOrNull(bodyBleurg, "future", this.activity.draft.optBoolean("future"));
                        CalendarWorkoutActivity.putOrNull(bodyBleurg, "replaceTemplate", true);
                        method = "PUT";
                    }
                    else {
                        // A new entry repeats for the checked week count when repeat is on, else
                        // for one week; weekdays are sent only with repeat.
                        int repeatWeeks;
                        if (this.activity.draft.optBoolean("repeat")) {
                            repeatWeeks = this.activity.draft.optInt("weeks");
                        }

                        else {
                            repeatWeeks = 1;
                        }
                        CalendarWorkoutActivity.putOrNull(bodyBleurg, "repeatWeeks", repeatWeeks);
                        if (this.activity.draft.optBoolean("repeat")) {
                            CalendarWorkoutActivity.putOrNull(bodyBleurg, "weekdays", this.activity.draft.optJSONArray("weekdays"));
                        }
                        // The draft's requestId goes with each create request.
                        CalendarWorkoutActivity.putOrNull(bodyBleurg, "requestId", this.activity.draft.optString("requestId"));
                        method = "POST";
                        url = "/api/training/calendar";
                    }
                    // The saving flag and the disabled button block more saves until the reply is
                    // handled; the empty setError clears an earlier message.
                    this.activity.saving = true;
                    this.activity.saveButton.setEnabled(false);
                    this.activity.setError("");
                    NourishApi.getInstance(this.activity).postRequest(method, url,
                            bodyBleurg, new CallbackDispatcher(this.activity, 13));
                    return;
                }
            case 2:
                this.activity.switchKind("note");
                return;
            case 3:
                // Cases 3, 4 and 6 each flip one boolean in the draft and redraw the editor so it
                // matches the new value.
                CalendarWorkoutActivity.putOrNull(this.activity.draft, "picker", !this.activity.draft.optBoolean("picker"));
                this.activity.renderEditor();
                return;
            case 4:
                CalendarWorkoutActivity.putOrNull(this.activity.draft, "options", !this.activity.draft.optBoolean("options"));
                this.activity.renderEditor();
                return;
            case 5:
                this.activity.switchKind("compose");
                return;
            case 6:
                CalendarWorkoutActivity.putOrNull(this.activity.draft, "ownPicker", !this.activity.draft.optBoolean("ownPicker"));
                this.activity.renderEditor();
                return;
            default:
                // Each press shows 25 more exercises in the picker; WorkoutFieldConsumer sets the
                // limit back to 15 when the search text changes.
                this.activity.pickerLimit += 25;
                this.activity.renderExercisePicker();
        }
    }

}
