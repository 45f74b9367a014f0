/*
 * Holds an in-progress workout as one JSON object and persists it in app-private SharedPreferences
 * under the key "draft". Each draft is tagged with a random draftId and the owner's hashed token.
 * fromWorkout builds a fresh draft, save stores it, and load restores it, discarding it when it
 * belongs to another owner or cannot be parsed. The progress queries read the exercises array and
 * each exercise's list of completed sets. toCompletionJson turns that list into the submission
 * body posted to apiPath. submitIfExpired ties these together for drafts left idle, and the static
 * sending flag blocks a second expiry submission while it is set.
 */
package app.training;

import android.content.Context;
import android.content.SharedPreferences;

import java.time.Duration;
import java.time.Instant;
import java.util.HashSet;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import api.NourishApi;
import app.callbacks.EdgeToEdgeHelper;
import app.dispatch.ApiRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class WorkoutDraft {
  /**
   * Process-wide flag claimed with compareAndSet, so that of concurrent expiry checks only one
   * posts.
   */
  public static final AtomicBoolean sending = new AtomicBoolean();
  public final JSONObject json;

  public WorkoutDraft(JSONObject json) {
    // All getters and mutators read and write this object directly.
    this.json = json;
    // A restored draft keeps its draftId. A new one gets a random UUID so clearIfMatches can tell
    // drafts apart.
    if (!json.has("draftId")) {
      try {
        json.put("draftId", UUID.randomUUID().toString());
      } catch (Exception exception) {
        throw new IllegalArgumentException("Cannot identify workout draft", exception);
      }
    }
  }

  /**
   * Removes the stored draft whatever its owner. apply() writes in the background.
   */
  public static void clearDraft(Context context) {
    context.getApplicationContext().getSharedPreferences("donekind.workout", Context.MODE_PRIVATE)
      .edit().remove("draft").apply();
  }

  // A draft idle for more than six hours is dropped when empty, otherwise submitted once.
  public static void submitIfExpired(Context context, Runnable onDone) {
    // load returns null when no user is signed in, nothing is stored, or the draft is foreign or
    // corrupt.
    WorkoutDraft workoutDraft = load(context);
    if (workoutDraft == null) return;
    long now = System.currentTimeMillis();
    long lastActivity = workoutDraft.lastDoneAt();
    // With no set done yet, the start time stands in for the last activity. An unparsable start
    // falls to 0, which makes the draft count as long idle.
    if (lastActivity <= 0) {
      try {
        lastActivity = Instant.parse(workoutDraft.json.optString("startedAt")).toEpochMilli();
      } catch (Exception exception) {
        lastActivity = 0;
      }
    }
    // Six hours is 21,600,000 ms. A last set 7 hours ago gives 25,200,000, which is more, so the
    // draft goes on to be dropped or submitted.
    if (now - lastActivity <= 6 * 60 * 60 * 1000) return;
    // A draft with no completed sets has nothing to submit. It is removed and onDone runs right
    // away.
    if (workoutDraft.completedSetCount() == 0) {
      clearDraft(context);
      onDone.run();
      return;
    }
    // A caller that loses the flag returns without running onDone.
    if (!sending.compareAndSet(false, true)) {
      return;
    }
    Context applicationContext = context.getApplicationContext();
    try {
      NourishApi.getInstance(applicationContext).postRequest(workoutDraft.apiPath(), workoutDraft.toCompletionJson(), new ApiRequest(workoutDraft, applicationContext, onDone, 17, 0));
    } catch (Exception exception) {
      // The flag is reset here only when building or starting the request throws, for example when
      // startedAt does not parse in toCompletionJson.
      sending.set(false);
    }
  }

  /**
   * Builds a draft from a program workout. Entries without a nested "exercise" object are skipped.
   * Each exercise gets at least one set (three by default), 60 s rest by default and an empty
   * completed list. Any JSON failure is rethrown as IllegalArgumentException.
   */
  public static WorkoutDraft fromWorkout(JSONObject json, String hint) {
    try {
      JSONArray result = new JSONArray();
      JSONArray exercises = json.optJSONArray("exercises");
      for (int index = 0; exercises != null && index < exercises.length(); index++) {
        JSONObject object = exercises.optJSONObject(index);
        JSONObject exercise = object.optJSONObject("exercise");
        if (exercise == null) continue;
        result.put(new JSONObject().put("exerciseId", exercise.optLong("id")).put("name", exercise.optString("name")).put("trackingType", exercise.optString("trackingType", "REPS")).put("instructions", exercise.optString("instructions")).put("sets", Math.max(1, object.optInt("targetSets", 3))).put("repsMin", object.opt("targetRepsMin")).put("repsMax", object.opt("targetRepsMax")).put("targetTotalReps", object.opt("targetTotalReps")).put("repGoalGroup", object.opt("repGoalGroup")).put("durationSeconds", object.opt("durationSeconds")).put("targetWeightKg", object.opt("targetWeightKg")).put("targetDistanceMeters", object.opt("targetDistanceMeters")).put("restSeconds", object.optInt("restSeconds", 60)).put("completed", new JSONArray()));
      }
      // The title falls back to the hint and then to "Workout". programWorkoutId is stored only
      // when the id is positive and is otherwise JSON null, which later marks the workout as
      // manual. Values that opt finds missing are null, and org.json put with null removes the
      // key, so they stay absent. No owner is set until save.
      return new WorkoutDraft(new JSONObject()
          .put("title", json.optString("title", hint == null ? "Workout" : hint))
          .put("programWorkoutId", json.optLong("id", 0) > 0 ? Long.valueOf(json.optLong("id")) : JSONObject.NULL)
          .put("calendarEntryId", json.opt("calendarEntryId"))
          .put("calendarEntryVersion", json.opt("calendarEntryVersion"))
          .put("calendarRequestId", json.opt("calendarRequestId"))
          .put("startedAt", Instant.now().toString())
          .put("circuit", json.optBoolean("circuit", false))
          .put("roundRestSeconds", json.optInt("roundRestSeconds", 0))
          .put("exercises", result)
          .put("currentExercise", 0)
          .put("stageFlow", EdgeToEdgeHelper.newStageFlow()));
    } catch (Exception exception) {
      throw new IllegalArgumentException("Cannot build workout draft", exception);
    }
  }

  public static String groupKey(JSONObject json) {
    // A missing or null repGoalGroup gives the exercise its own key, such as "exercise-42" for id
    // 42. Exercises sharing a group string pool their reps.
    return json.isNull("repGoalGroup") ? "exercise-" + json.optLong("exerciseId") : json.optString("repGoalGroup");
  }

  public static WorkoutDraft load(Context context) {
    String hashedToken = NourishApi.getInstance(context).getHashedToken();
    // With no signed-in user the stored draft is left untouched, not cleared.
    if (hashedToken == null) return null;
    String string = context.getApplicationContext().getSharedPreferences("donekind.workout", Context.MODE_PRIVATE).getString("draft", null);
    if (string == null) return null;
    try {
      JSONObject json = new JSONObject(string);
      WorkoutDraft draft = new WorkoutDraft(json);
      // A draft owned by someone else is deleted, so it cannot surface for the current user.
      if (!draft.isOwnedBy(hashedToken)) {
        clearDraft(context);
        return null;
      }
      JSONArray exercises = json.optJSONArray("exercises");
      // A draft without an exercises array is not returned but stays stored.
      return exercises != null ? draft : null;
    } catch (Exception exception) {
      clearDraft(context);
      return null;
    }
  }

  public final boolean isOwnedBy(String expectedOwner) {
    // A null expected owner never matches. Otherwise the match is exact string equality with
    // ownerUserId.
    return expectedOwner != null && expectedOwner.equals(json.optString("ownerUserId", ""));
  }

  // Removes the stored draft only when it is this draft of the same owner.
  public final void clearIfMatches(Context context) {
    JSONObject json = this.json;
    Context applicationContext = context.getApplicationContext();
    SharedPreferences sharedPreferences = applicationContext.getSharedPreferences("donekind.workout", Context.MODE_PRIVATE);
    String string = sharedPreferences.getString("draft", null);
    if (string == null) return;
    try {
      JSONObject jSONObject = new JSONObject(string);
      String optString = json.optString("draftId");
      String optString2 = jSONObject.optString("draftId");
      String optString4 = json.optString("ownerUserId");
      String optString5 = jSONObject.optString("ownerUserId");
      // Only when both draftId and owner agree is the entry removed, so a newer draft stored in
      // its place survives. Unparsable stored JSON is left as is.
      if (optString.equals(optString2) && optString4.equals(optString5)) {
        clearDraft(context);
      }
    } catch (Exception exception) {
    }
  }

  /**
   * Counts every completed set across all exercises. 0 means nothing worth submitting.
   */
  public final int completedSetCount() {
    JSONArray exercises = getExercises();
    int total = 0;
    for (int i = 0; exercises != null && i < exercises.length(); i++) {
      JSONArray optJSONArray = exercises.optJSONObject(i).optJSONArray("completed");
      int length = optJSONArray == null ? 0 : optJSONArray.length();
      total += length;
    }
    return total;
  }

  public final int getCurrentExercise() {
    return json.optInt("currentExercise", 0);
  }

  /**
   * Takes the fewest sets completed by any exercise, adds one and caps it at the first exercise's
   * set count. Completed counts of 2, 1 and 3 with 3 sets give min(3, 1 + 1) = 2. With no
   * exercises, fewest falls back to 0 and the cap is 1, so the result is 1.
   */
  public final int nextSetNumber() {
    JSONArray exercises = getExercises();
    int completedCount = 0;
    int fewest = Integer.MAX_VALUE;
    for (int i = 0; exercises != null && i < exercises.length(); i++) {
      JSONArray optJSONArray = exercises.optJSONObject(i).optJSONArray("completed");
      int length = optJSONArray == null ? 0 : optJSONArray.length();
      fewest = Math.min(fewest, length);
    }
    JSONArray exercises2 = getExercises();
    int setCount = exercises2 == null || exercises2.length() == 0 ? 1 : exercises2.optJSONObject(0).optInt("sets", 1);
    if (fewest == Integer.MAX_VALUE) fewest = completedCount;
    completedCount = fewest + 1;
    return Math.min(setCount, completedCount);
  }

  public final boolean isExerciseDone(JSONObject json) {
    // A missing exercise counts as done.
    if (json == null) return true;
    // A rep-goal exercise is done when its group's pooled reps reach the target. A target of 100
    // with 60 + 45 reps across the group gives 105, so it is done.
    if (json.optInt("targetTotalReps", 0) > 0) {
      if (totalReps(json) < json.optInt("targetTotalReps")) {
        return false;
      }
      return true;
    }
    JSONArray optJSONArray = json.optJSONArray("completed");
    int length = optJSONArray == null ? 0 : optJSONArray.length();
    // Other exercises are done once their completed sets reach the set count, which is at least 1
    // and 3 when unset.
    int max = Math.max(1, json.optInt("sets", 3));
    if (length < max) {
      return false;
    }
    return true;
  }

  public final JSONArray getExercises() {
    return json.optJSONArray("exercises");
  }

  // Reps done across every exercise that shares this exercise's rep goal group.
  public final int totalReps(JSONObject json) {
    String groupKey = groupKey(json);
    JSONArray exercises = getExercises();
    int total = 0;
    for (int i = 0; exercises != null && i < exercises.length(); i++) {
      JSONObject optJSONObject = exercises.optJSONObject(i);
      // Only exercises with a positive rep target contribute, and negative reps are counted as 0.
      if (optJSONObject.optInt("targetTotalReps", 0) > 0) {
        if (groupKey.equals(groupKey(optJSONObject))) {
          JSONArray optJSONArray = optJSONObject.optJSONArray("completed");
          for (int i2 = 0; optJSONArray != null && i2 < optJSONArray.length(); i2++) {
            total += Math.max(0, optJSONArray.optJSONObject(i2).optInt("reps", 0));
          }
        }
      }
    }
    return total;
  }

  public final boolean hasRepTargets() {
    JSONArray exercises = getExercises();
    int i = 0;
    while (exercises != null && i < exercises.length()) {
      JSONObject object = exercises.optJSONObject(i);
      // True as soon as any exercise has a positive rep target.
      if (object.optInt("targetTotalReps", 0) > 0) return true;
      i++;
    }
    return false;
  }

  public final boolean isCircuit() {
    return json.optBoolean("circuit", false);
  }

  public final boolean isAllDone() {
    JSONArray exercises = getExercises();
    // A draft with no exercises is never reported as all done.
    if (exercises == null || exercises.length() == 0) return false;
    for (int i = 0; i < exercises.length(); i++) {
      JSONObject json = exercises.optJSONObject(i);
      if (!isExerciseDone(json)) return false;
    }
    return true;
  }

  /**
   * Latest doneAt in epoch milliseconds over all completed sets, or 0 when none is recorded.
   */
  public final long lastDoneAt() {
    JSONArray exercises = getExercises();
    long l = 0;
    for (int i = 0; exercises != null && i < exercises.length(); i++) {
      JSONObject object = exercises.optJSONObject(i);
      JSONArray optJSONArray = object.optJSONArray("completed");
      for (int i2 = 0; optJSONArray != null && i2 < optJSONArray.length(); i2++) {
        JSONObject object2 = optJSONArray.optJSONObject(i2);
        l = Math.max(l, object2.optLong("doneAt", 0));
      }
    }
    return l;
  }

  // Rep goal groups count once each; other exercises count by their sets.
  public final int progressPercent() {
    HashSet<String> set = new HashSet<>();
    JSONArray exercises = getExercises();
    double done = 0;
    double total = 0;
    int i = 0;
    while (exercises != null && i < exercises.length()) {
      JSONObject json = exercises.optJSONObject(i);
      int targetReps = json.optInt("targetTotalReps", 0);
      if (targetReps > 0) {
        // Later members of a group already counted are skipped, so the group adds one unit, capped
        // at full.
        if (!set.add(groupKey(json))) {
          i++;
          continue;
        }
        total += 1.0d;
        done += Math.min(1.0d, (double) totalReps(json) / (double) targetReps);
      } else {
        int max = Math.max(1, json.optInt("sets", 3));
        JSONArray completed = json.optJSONArray("completed");
        int lengthOrDefault = completed == null ? 0 : completed.length();
        total += (double) max;
        done += (double) Math.min(max, lengthOrDefault);
      }
      i++;
    }
    // A group at 50 of 100 reps gives 0.5 of 1, and a 3-set exercise with 2 done gives 2 of 3.
    // That is 2.5 of 4, and Math.round(62.5) gives 63.
    return total == 0 ? 0 : (int) Math.round(done * 100 / total);
  }

  public final JSONObject getRuntime() {
    JSONObject optJSONObject = json.optJSONObject("runtime");
    // When no runtime object is stored, a new empty one is returned that is not attached to the
    // draft.
    return optJSONObject == null ? new JSONObject() : optJSONObject;
  }

  public final void save(Context context) {
    NourishApi api = NourishApi.getInstance(context);
    String hashedToken = api.getHashedToken();
    // Without a signed-in user nothing is saved.
    if (hashedToken != null) {
      JSONObject json = this.json;
      if (json.has("ownerUserId")) {
        // A draft owned by another user is silently not written. An unowned draft is claimed by
        // the current user first.
        if (!isOwnedBy(hashedToken)) return;
      } else {
        try {
          json.put("ownerUserId", hashedToken);
        } catch (Exception exception) {
          throw new IllegalArgumentException("Cannot assign workout owner", exception);
        }
      }
      Context applicationContext = context.getApplicationContext();
      SharedPreferences sharedPreferences = applicationContext.getSharedPreferences("donekind.workout", Context.MODE_PRIVATE);
      // Overwrites the whole stored draft with the current JSON.
      sharedPreferences.edit().putString("draft", json.toString()).apply();
    }
  }

  public final String apiPath() {
    JSONObject json = this.json;
    // Without a positive calendarEntryId the generic workouts endpoint is used. Otherwise id 12,
    // version 3 and request id abc give /api/training/calendar/12/workout?version=3&requestId=abc.
    String path = json.optLong("calendarEntryId", 0) <= 0
      ? "/api/training/workouts"
      : "/api/training/calendar/" + json.optLong("calendarEntryId")
        + "/workout?version=" + json.optLong("calendarEntryVersion")
        + "&requestId=" + json.optString("calendarRequestId");
    return path;
  }

  public final void setCurrentExercise(int index) {
    try {
      // A failed put is ignored and the index stays unchanged.
      json.put("currentExercise", index);
    } catch (Exception ignored) {}
  }

  public final JSONObject toCompletionJson() throws JSONException {
    JSONArray result = new JSONArray();
    JSONArray exercises = getExercises();
    for (int index = 0; exercises != null && index < exercises.length(); index++) {
      JSONObject object = exercises.optJSONObject(index);
      JSONArray completed = object.optJSONArray("completed");
      // Exercises with no completed sets are left out of the body.
      if (completed == null || completed.length() == 0) continue;
      JSONArray sets = new JSONArray();
      for (int index2 = 0; index2 < completed.length(); index2++) {
        JSONObject object2 = completed.optJSONObject(index2);
        JSONObject set = new JSONObject()
          .put("type", "WORK")
               .put("completed", true);
        // Only metrics present and non-null on a set are copied. Every set is sent as a completed
        // WORK set.
        if (object2.has("reps") && !object2.isNull("reps")) set.put("reps", object2.optInt("reps"));
        if (object2.has("weightKg") && !object2.isNull("weightKg")) set.put("weightKg", object2.optDouble("weightKg"));
        if (object2.has("distanceMeters") && !object2.isNull("distanceMeters")) set.put("distanceMeters", object2.optDouble("distanceMeters"));
        if (object2.has("durationSeconds") && !object2.isNull("durationSeconds")) set.put("durationSeconds", object2.optInt("durationSeconds"));
        sets.put(set);
      }
      result.put(new JSONObject()
        .put("exerciseId", object.optLong("exerciseId"))
        .put("sets", sets)
        .put("targetTotalReps", object.opt("targetTotalReps"))
        .put("repGoalGroup", object.opt("repGoalGroup")));
    }
    JSONObject json = this.json;
    // Instant.parse throws when startedAt is missing or malformed, and that exception reaches the
    // caller.
    Instant parse = Instant.parse(json.optString("startedAt"));
    Instant now = Instant.now();
    long lastDone = lastDoneAt();
    // After more than 15 idle minutes the workout counts as finished at its last set.
    if (lastDone > 0 && now.toEpochMilli() - lastDone > 15 * 60 * 1000) {
      now = Instant.ofEpochMilli(lastDone);
    }
    // Clamping to the start keeps the duration non-negative, and it is then raised to at least 1
    // second.
    if (now.isBefore(parse)) {
      now = parse;
    }
    JSONObject completion = new JSONObject()
      .put("title", json.optString("title", "Workout"))
           .put("startedAt", parse.toString())
           .put("completedAt", now.toString())
           .put("durationSeconds", (int) Math.max(1, Duration.between(parse, now).getSeconds()))
           .put("source", json.isNull("programWorkoutId") ? "MANUAL" : "PROGRAM")
           .put("exercises", result);
    if (!json.isNull("programWorkoutId")) {
      completion.put("programWorkoutId", json.optLong("programWorkoutId"));
    }
    return completion;
  }
}
