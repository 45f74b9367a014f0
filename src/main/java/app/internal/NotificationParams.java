/*
 * Wraps one target object together with a numeric type and uses that pair for two jobs. For a
 * push-message Bundle (type 22), it reads notification fields by their "gcm.n." keys, falling back
 * to the "gcm.notification." spelling. It parses those fields into ints, longs, booleans, JSON
 * arrays, light and vibration settings, and strings localized from app resources. For other types,
 * the same instance serves as a speech, API, task-completion or registry-lookup callback: each
 * callback switches on type, casts target to the matching screen, fragment or latch, and updates
 * it. The type given at construction must match the class of target, because each cast depends on
 * that pairing.
 */
package app.internal;

import app.json.JsonHelper;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultRegistryOwner;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.chart.MotionAnimations;
import app.healthdata.internal.AppUtils;
import app.listeners.ButtonClickListener;
import app.listeners.LanguageUtils;
import app.listeners.SpeechCallback;
import app.ui.HistoryFragment;
import app.ui.MealClickListener;
import app.ui.ProgressFragment;
import app.ui.TodayFragment;
import app.views.ViewFactory;

import com.talrino.nourish.AddFoodActivity;
import com.talrino.nourish.BodyVisionActivity;
import com.talrino.nourish.CoachActivity;
import com.talrino.nourish.R;
import com.talrino.nourish.databinding.FragmentHistoryBinding;
import com.talrino.nourish.databinding.FragmentProgressBinding;
import com.talrino.nourish.databinding.FragmentTodayBinding;
import com.talrino.nourish.training.CalendarWorkoutActivity;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.card.MaterialCardView;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.MissingFormatArgumentException;
import java.util.concurrent.CountDownLatch;

import api.ApiCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One class implements four callback interfaces, so a single instance can be handed to a speech
 * recognizer, an API client, a Task or a fragment lookup. Only the methods that fit the stored
 * type are meant to be called.
 */
public final class NotificationParams implements androidx.arch.core.util.Function, SpeechCallback, ApiCallback, OnCompleteListener {
   /**
    * Holds the object every method acts on. Its class depends on type, for example a Bundle for
    * type 22, a List for type 9, a MaterialButtonToggleGroup for type 20, or an activity, fragment
    * or CountDownLatch for the callback types.
    */
   public final Object target;
   /* Left out: library-only code, see README "Left out".

   public NotificationParams(d2.l_2 trackers) {
      this(
         z3.k_2.f(
            new c2.e_2[]{
               new c2.a_2(trackers.a, 0),
               new c2.a_2(trackers.b),
               new c2.a_2(trackers.d, 4),
               new c2.a_2(trackers.c, 2),
               new c2.a_2(trackers.c, 3),
               new c2.g_2(trackers.c),
               new c2.f_2(trackers.c)
            }
         )
      );
   }
   */

   public NotificationParams(Object target, int type) {
      // General constructor. The caller picks the type, and target must be an instance of whatever
      // class the callbacks cast to for that type, or a ClassCastException follows on the first
      // callback.
      this.type = type;
      this.target = target;
   }

   /**
    * The list constructor fixes type 9 and stores the list itself, not a copy.
    */
   public NotificationParams(List controllers) {
      this.type = 9;
      this.target = controllers;
   }

   /**
    * Type 22 marks the notification-data form that all the Bundle getters below cast target to.
    */
   public NotificationParams(Bundle data) {
      this.type = 22;
      // A null bundle is rejected at once, so every getter can cast target to Bundle without a
      // null check.
      if (data == null) {
         throw new NullPointerException("data");
      } else {
         // Keeps a separate Bundle holding the caller's mappings, so adding or removing keys in
         // the caller's bundle later does not change what the getters see.
         this.target = new Bundle(data);
      }
   }

   public NotificationParams(MaterialButtonToggleGroup group) {
      // Delegates to the general constructor with type 20, so the group becomes target.
      this(group, 20);
   }

   /**
    * Checks the short key "gcm.n.e" first, then the same key rewritten to "gcm.notification.e".
    * Either one holding exactly "1" makes the bundle count as a notification, and any other value
    * or a missing key gives false.
    */
   public static boolean isNotification(Bundle data) {
      // The replace turns "gcm.n.e" into "gcm.notification.e", which matches the long-form lookup
      // in getString.
      return "1".equals(data.getString("gcm.n.e")) || "1".equals(data.getString("gcm.n.e".replace("gcm.n.", "gcm.notification.")));
   }

   /**
    * Used only to shorten keys in log messages. "gcm.n." is six characters, so "gcm.n.event_time"
    * becomes "event_time", and keys without that prefix are returned unchanged.
    */
   public static String stripPrefix(String key) {
      return key.startsWith("gcm.n.") ? key.substring(6) : key;
   }

   /**
    * Builds a copy of the data that keeps only analytics keys: those starting with "google.c.a."
    * plus the single key "from". Example: {"from", "google.c.a.c_id", "gcm.n.title"} leaves
    * {"from", "google.c.a.c_id"}.
    */
   public Bundle getAnalyticsParams() {
      // Removals happen on this copy while the loop walks the original key set, so the set being
      // iterated is never modified mid-loop and target keeps all its keys.
      Bundle params = new Bundle((Bundle)this.target);

      for (String key : ((Bundle)this.target).keySet()) {
         if (!key.startsWith("google.c.a.") && !key.equals("from")) {
            params.remove(key);
         }
      }

      return params;
   }

   /* Left out: library-only code, see README "Left out".
   /**
    * True only when no controller both applies to the work spec and reports its current value as
    * constraining. Every controller is checked, with no early exit, so the log lists all blockers.
    * An empty list means true.
    */
   /*
   public boolean areAllConstraintsMet(f2.p_2 workSpec) {
      ArrayList constrainedBy = new ArrayList();

      for (Object item : (List)this.target) {
         c2.e_2 controller = (c2.e_2)item;
         if (controller.b(workSpec) && controller.c(controller.a.a())) {
            constrainedBy.add(item);
         }
      }

      if (!constrainedBy.isEmpty()) {
         w1.r_2.d().a(b2.k_2.a, "Work " + workSpec.a + " constrained by " + e7.k_2.k(constrainedBy, null, b2.f_2.d, 31));
      }

      return constrainedBy.isEmpty();
   }

   /**
    * Expects exactly three entries: a color string, then two ints. optInt turns missing or
    * non-numeric ints into 0. Every failure is logged and gives null rather than throwing.
    * Example: ["#FF0000",100,200] becomes {-65536,100,200}.
    */
   public int[] getLightSettings() {
      // getJSONArray already returns null for a missing, empty or malformed value, so those cases
      // end here without a log line from this method.
      JSONArray settings = this.getJSONArray("gcm.n.light_settings");
      if (settings == null) {
         return null;
      } else {
         int[] values = new int[3];

         try {
            // A wrong length is thrown as a JSONException so it shares the first catch and its log
            // text, e.g. ["#FF0000",100] is rejected.
            if (settings.length() != 3) {
               throw new JSONException("lightSettings don't have all three fields");
            }

            // Color.parseColor throws IllegalArgumentException for a string it cannot read, which
            // lands in the second catch with that message appended to the log.
            int color = Color.parseColor(settings.optString(0));
            // A parsed color equal to -16777216 is rejected through the same
            // IllegalArgumentException path.
            if (color == -16777216) {
               throw new IllegalArgumentException("Transparent color is invalid");
            }

            values[0] = color;
            values[1] = settings.optInt(1);
            values[2] = settings.optInt(2);
            return values;
         } catch (JSONException e) {
            Log.w("NotificationParams", "LightSettings is invalid: " + settings + ". Skipping setting LightSettings");
         } catch (IllegalArgumentException e) {
            Log.w(
               "NotificationParams",
               "LightSettings is invalid: " + settings + ". " + e.getMessage() + ". Skipping setting LightSettings"
            );
         }

         // Reached only after one of the catches has logged, so null here always comes with a
         // warning.
         return null;
      }
   }

   /**
    * Returns null both for an absent or empty value and for text that is not a long. Example:
    * "123" gives 123L, while "12a" logs "Couldn't parse value of event_time(12a) into a long" and
    * gives null.
    */
   public Long getEventTime() {
      String value = this.getString("gcm.n.event_time");
      if (TextUtils.isEmpty(value)) {
         return null;
      } else {
         try {
            return Long.parseLong(value);
         } catch (NumberFormatException e) {
            Log.w("NotificationParams", "Couldn't parse value of " + stripPrefix("gcm.n.event_time") + "(" + value + ") into a long");
            return null;
         }
      }
   }

   /**
    * Central lookup used by every typed getter. An exact key wins; only when it is absent and
    * starts with "gcm.n." is the long spelling tried. Example: "gcm.n.title" missing but
    * "gcm.notification.title" present reads the long one.
    */
   public String getString(String key) {
      Bundle data = (Bundle)this.target;
      // Fall back to the long "gcm.notification." form of a short "gcm.n." key
      if (!data.containsKey(key) && key.startsWith("gcm.n.")) {
         String longKey;
         // The outer condition has already required the "gcm.n." prefix, so in practice the key is
         // rewritten by the replace branch.
         if (!key.startsWith("gcm.n.")) {
            longKey = key;
         } else {
            longKey = key.replace("gcm.n.", "gcm.notification.");
         }

         // If neither spelling exists, key stays as given and Bundle.getString returns null for
         // it, which the callers treat as "not set".
         if (((Bundle)this.target).containsKey(longKey)) {
            key = longKey;
         }
      }

      return data.getString(key);
   }

   /**
    * Empty or missing text gives null without logging. Text that fails to parse logs the short key
    * and raw value, then gives null, so callers fall back to their defaults in both cases.
    */
   public JSONArray getJSONArray(String key) {
      String value = this.getString(key);
      if (TextUtils.isEmpty(value)) {
         return null;
      } else {
         try {
            return new JSONArray(value);
         } catch (JSONException e) {
            Log.w("NotificationParams", "Malformed JSON for key " + stripPrefix(key) + ": " + value + ", falling back to default");
            return null;
         }
      }
   }

   /**
    * Needs at least two entries, so [100] or [] is refused with a log while [0,200] becomes
    * {0,200}. optLong turns a non-numeric entry into 0 rather than failing.
    */
   public long[] getVibrateTimings() {
      JSONArray timings = this.getJSONArray("gcm.n.vibrate_timings");
      if (timings == null) {
         return null;
      } else {
         try {
            // Reusing JSONException for the length rule routes it through the same catch and log
            // as malformed content.
            if (timings.length() <= 1) {
               throw new JSONException("vibrateTimings have invalid length");
            } else {
               int length = timings.length();
               long[] values = new long[length];

               for (int index = 0; index < length; index++) {
                  values[index] = timings.optLong(index);
               }

               return values;
            }
         } catch (JSONException | NumberFormatException e) {
            Log.w("NotificationParams", "User defined vibrateTimings is invalid: " + timings + ". Skipping setting vibrateTimings.");
            return null;
         }
      }
   }

   /**
    * Same pattern as getEventTime but for int. Example: "42" gives 42, while "4.2" or "x" logs and
    * gives null, and an empty string gives null silently.
    */
   public Integer getInteger(String key) {
      String value = this.getString(key);
      if (TextUtils.isEmpty(value)) {
         return null;
      } else {
         try {
            return Integer.parseInt(value);
         } catch (NumberFormatException e) {
            Log.w("NotificationParams", "Couldn't parse value of " + stripPrefix(key) + "(" + value + ") into an int");
            return null;
         }
      }
   }

   /**
    * Appends "_loc_key", so "gcm.n.title" looks up "gcm.n.title_loc_key". Through getString, that
    * can also resolve to "gcm.notification.title_loc_key".
    */
   public String getLocalizationKey(String key) {
      return this.getString(key.concat("_loc_key"));
   }

   /**
    * Reads the "_loc_args" JSON array and turns each entry into a String with optString, so
    * numbers become their text form. The array is returned as Object[] so it can be passed
    * directly as format arguments.
    */
   public Object[] getLocalizationArgs(String key) {
      JSONArray args = this.getJSONArray(key.concat("_loc_args"));
      if (args == null) {
         return null;
      } else {
         int length = args.length();
         String[] values = new String[length];

         for (int index = 0; index < length; index++) {
            values[index] = args.optString(index);
         }

         return values;
      }
   }

   /**
    * True for "1" or for "true" in any letter case. A missing key gives null, which
    * Boolean.parseBoolean treats as false, so absent and unrecognised values both read false.
    */
   public boolean getBoolean(String key) {
      String value = this.getString(key);
      return "1".equals(value) || Boolean.parseBoolean(value);
   }

   /**
    * Resolution order: a literal value under key wins. Otherwise the "_loc_key" names a string
    * resource in packageName, formatted with the "_loc_args" if any. Every failure along the way
    * yields null so the caller uses its own default.
    */
   public String getLocalizedString(Resources resources, String packageName, String key) {
      String value = this.getString(key);
      if (!TextUtils.isEmpty(value)) {
         return value;
      } else {
         String resourceKey = this.getLocalizationKey(key);
         if (TextUtils.isEmpty(resourceKey)) {
            return null;
         } else {
            // getIdentifier returns 0 when no string resource has that name, which is the
            // not-found signal checked next.
            int identifier = resources.getIdentifier(resourceKey, "string", packageName);
            if (identifier == 0) {
               Log.w("NotificationParams", stripPrefix(key.concat("_loc_key")) + " resource not found: " + key + " Default value will be used.");
               return null;
            }

            Object[] args = this.getLocalizationArgs(key);
            // Without arguments, the resource is returned unformatted, so a template containing %s
            // shows its placeholders as written.
            if (args == null) {
               return resources.getString(identifier);
            }

            // Too few arguments for the resource's placeholders raise
            // MissingFormatArgumentException. It is logged with the argument list and the method
            // falls through to null.
            try {
               return resources.getString(identifier, args);
            } catch (MissingFormatArgumentException e) {
               Log.w(
                  "NotificationParams",
                  "Missing format argument for " + stripPrefix(key) + ": " + Arrays.toString(args) + " Default value will be used.",
                  e
               );
            }
         }

         return null;
      }
   }

   /**
    * Chooses which branch each callback takes and therefore what class target is cast to. It is
    * assigned once by the constructors and read by every switch below.
    */
   public int type;

   @Override
   public final void onError(String message) {
      // Type 13 deliberately does nothing. The fragment branches check binding first, so an error
      // arriving after the fragment's view is gone is ignored rather than crashing.
      switch(this.type) {
         case 11:
            ((BodyVisionActivity)this.target).showToast(message);
            return;
         case 13:
            break;
         case 14: {
            CalendarWorkoutActivity activity = (CalendarWorkoutActivity)this.target;
            // The error is shown only while the workout screen reports itself active, so late
            // responses do not touch a closed screen.
            if (activity.isScreenActive()) {
               ((CalendarWorkoutActivity)this.target).setError(message);
            }
            break;
         }
         case 15: {
            // Shows the message in the summary and makes the empty-state text visible with a
            // generic load-failure string.
            FragmentHistoryBinding binding = ((HistoryFragment)this.target).binding;
            if (binding != null) {
               binding.summaryText.setText(message);
               ((HistoryFragment)this.target).binding.emptyText.setVisibility(View.VISIBLE);
               ((HistoryFragment)this.target).binding.emptyText.setText(R.string.history_load_failed);
            }
            return;
         }
         case 16: {
            FragmentProgressBinding binding = ((ProgressFragment)this.target).binding;
            if (binding != null) {
               // The progress screen shows a fixed "section unavailable" text instead of the raw
               // message.
               binding.motivationText.setText(R.string.progress_section_unavailable);
            }
            return;
         }
         default:
            // Every other type, including any type not listed, is treated as the today screen, so
            // the default case relies on target being a TodayFragment.
            TodayFragment.showError((TodayFragment)this.target, message);
      }
   }

   @Override
   public final Object apply(Object input) {
      Fragment fragment = (Fragment)this.target;
      Object host = fragment.getHost();
      return host instanceof ActivityResultRegistryOwner ? ((ActivityResultRegistryOwner)host).getActivityResultRegistry() : fragment.requireActivity().getActivityResultRegistry();
   }

   @Override
   public final void onFinished(String text, Integer errorCode) {
      // Type 10 is the add-food voice input; every other type is the coach diary.
      switch(this.type) {
         case 10: {
            AddFoodActivity activity = (AddFoodActivity)this.target;
            // The voice button is reset and the final text is placed in the field, with the cursor
            // moved to its end, before any error handling.
            activity.setVoiceButtonState(false);
            ((AddFoodActivity)this.target).binding.descriptionInput.setText(text);
            EditText input = ((AddFoodActivity)this.target).binding.descriptionInput;
            input.setSelection(input.length());
            // With an error code, the loop below scans code points and returns early only if the
            // whole text is empty or whitespace. In that case the error text replaces any success
            // message.
            if (errorCode != null) {
               int length = text.length();
               int index = 0;

               while (true) {
                  if (index >= length) {
                     // Nothing was recognized: explain the failure instead
                     ((AddFoodActivity)this.target).binding.errorText.setText(errorCode == 9 ? R.string.voice_mic_denied : (errorCode != 2 && errorCode != 1 ? R.string.voice_unavailable : R.string.voice_network));
                     return;
                  }

                  int codePoint = text.codePointAt(index);
                  if (!Character.isWhitespace(codePoint)) {
                     break;
                  }

                  index += Character.charCount(codePoint);
               }
            }

            // Reached when there was no error or the text had content. The finished stage and
            // keyboard hiding happen only if at least one non-whitespace code point exists, so
            // blank results leave the stage unchanged.
            int length = text.length();
            int codePoint;
            for (int index = 0; index < length; index += Character.charCount(codePoint)) {
               codePoint = text.codePointAt(index);
               if (!Character.isWhitespace(codePoint)) {
                  ((AddFoodActivity)this.target).binding.stageText.setText(R.string.voice_finished);
                  ((AddFoodActivity)this.target).binding.stageText.setVisibility(View.VISIBLE);
                  ((android.view.inputmethod.InputMethodManager)((AddFoodActivity)this.target).getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(((AddFoodActivity)this.target).binding.getRoot().getWindowToken(), 0);
                  break;
               }
            }
            return;
         }
         default: {
            CoachActivity activity = (CoachActivity)this.target;
            // Ignores the result while the diary is being saved or submitted, or while the screen
            // is stale, so speech cannot overwrite text mid-operation.
            if (activity.isStale() || activity.saving || activity.submitting) {
               break;
            }

            ((CoachActivity)this.target).diaryInput.setText(text);
            // Captures the new text as the diary baseline only when no edit is in progress and the
            // text is within 4000 characters. A 4001-character result is shown but not recorded as
            // the original.
            if (((CoachActivity)this.target).diaryEdit == null && text.length() <= 4000) {
               CoachActivity coach = (CoachActivity)this.target;
               coach.diaryOriginal = coach.diaryInput.getText().toString();
            }

            ((CoachActivity)this.target).voiceButton.setText(R.string.voice);
            // An error code shows the error status even when some text was recognized; the text
            // set above stays in place.
            if (errorCode != null) {
               ((CoachActivity)this.target).voiceStatus.setText(R.string.diary_voice_error);
            }
         }
      }
   }

   @Override
   public final void onPartial(String text) {
      // Partial results replace the field content each time rather than appending, so each update
      // must carry the full transcript so far.
      switch(this.type) {
         case 10: {
            ((AddFoodActivity)this.target).binding.descriptionInput.setText(text);
            EditText input = ((AddFoodActivity)this.target).binding.descriptionInput;
            input.setSelection(input.length());
            break;
         }
         default: {
            CoachActivity activity = (CoachActivity)this.target;
            // Uses the same stale-or-busy guard as onFinished, so partial updates are dropped
            // during a save or submit.
            if (activity.isStale() || activity.saving || activity.submitting) {
               break;
            }

            ((CoachActivity)this.target).diaryInput.setText(text);
            EditText input = ((CoachActivity)this.target).diaryInput;
            input.setSelection(input.length());
            // Once the transcript passes 4000 characters, recognition is cancelled and a too-long
            // status is shown; the long text itself stays in the field.
            if (text.length() > 4000) {
               ((CoachActivity)this.target).speechInput.cancel();
               ((CoachActivity)this.target).voiceStatus.setText(R.string.diary_too_long);
            }
         }
      }
   /* Left out: library-only code, see README "Left out".
   }

   /**
    * This removes whatever h() posted with this menu as its token, cancelling the pending 200 ms
    * action.
    */
   /*
   @Override
   public final void f(o_2 menu, MenuItem item) {
      ((h.i_2)this.target).m.removeCallbacksAndMessages(menu);
   */
   }

   @Override
   public final void onLevel(float level) {
      // Only type 10 reacts, by scaling the voice button with the input level.
      switch(this.type) {
         case 10:
            // Maps level from the range -2 to 10 onto 0 to 1 and clamps outside it. Example: level
            // 4 gives (4+2)/12 = 0.5, while -5 gives 0 and 15 gives 1.
            float normalized = Math.max(0.0F, Math.min(1.0F, (level + 2.0F) / 12.0F));
            View voiceButton = ((AddFoodActivity)this.target).binding.voiceButton;
            // The scale ranges from 1.0 to 1.06, so the button grows by at most 6 percent.
            // Example: 0.5 gives a scale of 1.03.
            float scale = normalized * 0.06F + 1.0F;
            voiceButton.setScaleX(scale);
            ((AddFoodActivity)this.target).binding.voiceButton.setScaleY(scale);
         default:
      /* Left out: library-only code, see README "Left out".
      }
   }

   /**
    * All pending messages are cleared first, not just this menu's. If the menu is not in the list,
    * nothing is posted.
    */
      /*
   @Override
   public final void h(o_2 menu, q_2 item) {
      Handler handler = ((h.i_2)this.target).m;
      h.h_2 next = null;
      handler.removeCallbacksAndMessages(null);
      int size = ((h.i_2)this.target).o.size();

      int index = 0;
      while (true) {
         if (index >= size) {
            index = -1;
            break;
         }

         if (menu == ((h.h_2)((h.i_2)this.target).o.get(index)).b) {
            break;
         }

         index++;
      }

      if (index != -1) {
         // The entry after the match is passed on. It is null when the match is last.
         index++;
         if (index < ((h.i_2)this.target).o.size()) {
            next = (h.h_2)((h.i_2)this.target).o.get(index);
         }

         ((h.i_2)this.target)
            .m
            .postAtTime(new h.g_2(this, next, item, menu, 0), menu, SystemClock.uptimeMillis() + 200L);
      */
      }
   }

   @Override
   public final void onSuccess(JSONObject json) {
      // Stands in for the burned-stats text when no stats were collected, as used near the end of
      // the today branch.
      String emptyText = "";
      // Each case reads a different response shape: a photo id, an exercise, a day's meals, a
      // motivation message, or the today summary.
      switch(this.type) {
         case 11:
            ((BodyVisionActivity)this.target).selectedPhotoId = json.optLong("id");
            ((BodyVisionActivity)this.target).loadBody();
            return;
         case 13:
            break;
         case 14: {
            CalendarWorkoutActivity activity = (CalendarWorkoutActivity)this.target;
            // Results arriving after the workout screen is no longer active are dropped.
            if (!activity.isScreenActive()) {
               break;
            }

            ((CalendarWorkoutActivity)this.target).exerciseCatalog.add(json);
            CalendarWorkoutActivity.putOrNull(((CalendarWorkoutActivity)this.target).draft, "ownName", "");
            CalendarWorkoutActivity.putOrNull(((CalendarWorkoutActivity)this.target).draft, "ownPicker", Boolean.FALSE);
            ((CalendarWorkoutActivity)this.target).addExercise(json);
            break;
         }
         case 15: {
            // Calories is declared outside the binding checks and the other three totals inside;
            // all four start at 0 and are summed per meal.
            double calories = 0.0;
            HistoryFragment fragment = (HistoryFragment)this.target;
            // Proceeds only while the view exists and the fragment is attached, since
            // requireContext and getString below need an attached fragment.
            if (fragment.binding != null && fragment.isAdded()) {
               JSONArray meals = json.optJSONArray("items");
               FragmentHistoryBinding binding = fragment.binding;
               if (binding != null) {
                  // Old cards are cleared first so repeated loads do not stack duplicates.
                  binding.mealList.removeAllViews();
                  int mealCount;
                  if (meals == null) {
                     // A missing "items" array counts as zero meals, which shows the empty text
                     // below.
                     mealCount = 0;
                  } else {
                     mealCount = meals.length();
                  }

                  double protein = 0.0;
                  double carbs = 0.0;
                  double fat = 0.0;

                  // mealCount is the array length, so a null entry still counts toward the
                  // summary's meal count even though it adds no card and no totals.
                  for (int mealIndex = 0; mealIndex < mealCount; mealIndex++) {
                     JSONObject meal = meals.optJSONObject(mealIndex);
                     if (meal != null) {
                        // optDouble gives NaN for a missing field, and NaN carries through to the
                        // total.
                        calories = meal.optDouble("calories") + calories;
                        protein = meal.optDouble("protein") + protein;
                        carbs = meal.optDouble("carbs") + carbs;
                        fat = meal.optDouble("fat") + fat;
                        ViewGroup mealList = fragment.binding.mealList;
                        MaterialCardView card = new MaterialCardView(fragment.requireContext(), null);
                        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the card spans the list
                        // width and sizes to its content.
                        LinearLayout.LayoutParams cardParams = new LinearLayout.LayoutParams(-1, -2);
                        cardParams.bottomMargin = fragment.dpToPx(12);
                        card.setLayoutParams(cardParams);
                        int left = fragment.dpToPx(16);
                        int top = fragment.dpToPx(16);
                        int right = fragment.dpToPx(16);
                        int bottom = fragment.dpToPx(16);
                        card.setContentPadding(left, top, right, bottom);
                        LinearLayout content = new LinearLayout(fragment.requireContext());
                        content.setOrientation(LinearLayout.VERTICAL);
                        content.setLayoutParams(new ViewGroup.LayoutParams(-1, -2));
                        TextView title = new TextView(fragment.requireContext());
                        // The title prefers "displayTitle" and falls back to "title" via
                        // JsonHelper.optFirst.
                        title.setText(JsonHelper.optFirst(meal, "displayTitle", "title"));
                        Context context = fragment.requireContext();
                        title.setTextColor(ContextCompat.getColor(context, R.color.text_primary));
                        title.setTextSize(18.0F);
                        title.setTypeface(title.getTypeface(), android.graphics.Typeface.BOLD);
                        content.addView(title);
                        TextView summary = fragment.createValueView();
                        String mealType = meal.optString("mealType");
                        String mealName;
                        // Only LUNCH, BREAKFAST and DINNER have their own labels; any other or
                        // missing meal type is shown as a snack.
                        switch (mealType) {
                           case "LUNCH":
                              mealName = fragment.getString(R.string.lunch);
                              break;
                           case "BREAKFAST":
                              mealName = fragment.getString(R.string.breakfast);
                              break;
                           case "DINNER":
                              mealName = fragment.getString(R.string.dinner);
                              break;
                           default:
                              mealName = fragment.getString(R.string.snack);
                              break;
                        }

                        String summaryLine = fragment.getString(
                           R.string.meal_summary, mealName, meal.optDouble("calories"), meal.optDouble("protein"), meal.optDouble("carbs"), meal.optDouble("fat")
                        );
                        // An estimated meal gets the estimate notice on its own line under the
                        // summary.
                        if (meal.optBoolean("estimated")) {
                           summaryLine = new StringBuilder(summaryLine).append("\n").append(fragment.getString(R.string.nutrition_estimated)).toString();
                        }

                        summary.setText(summaryLine);
                        LinearLayout.LayoutParams summaryParams = new LinearLayout.LayoutParams(-1, -2);
                        summaryParams.topMargin = fragment.dpToPx(4);
                        content.addView(summary, summaryParams);
                        JSONArray items = meal.optJSONArray("items");

                        // Item lines are built only for JSON objects in the meal's "items" array;
                        // a missing array means the card has no item lines.
                        for (int itemIndex = 0; items != null && itemIndex < items.length(); itemIndex++) {
                           JSONObject item = items.optJSONObject(itemIndex);
                           if (item != null) {
                              TextView line = fragment.createValueView();
                              String amount = HistoryFragment.formatNumber(item.optDouble("amount"));
                              StringBuilder text = new StringBuilder(
                                 fragment.getString(
                                    R.string.meal_item_line,
                                    JsonHelper.optFirst(item, "displayName", "name"),
                                    amount,
                                    ViewFactory.formatUnit(fragment.requireContext(), item.optString("unit"), item.optDouble("amount")),
                                    Double.valueOf(item.optDouble("calories")),
                                    Double.valueOf(item.optDouble("protein")),
                                    Double.valueOf(item.optDouble("carbs")),
                                    Double.valueOf(item.optDouble("fat"))
                                 )
                              );
                              String preparation;
                              // A JSON null becomes "" rather than the text "null", and the
                              // preparation line is added only if some non-whitespace character
                              // exists.
                              if (item.isNull("preparation")) {
                                 preparation = "";
                              } else {
                                 preparation = item.optString("preparation");
                              }

                              int preparationLength = preparation.length();
                              int preparationCodePoint;
                              for (int index = 0; index < preparationLength; index += Character.charCount(preparationCodePoint)) {
                                 preparationCodePoint = preparation.codePointAt(index);
                                 if (!Character.isWhitespace(preparationCodePoint)) {
                                    text.append("\n");
                                    text.append(fragment.getString(R.string.preparation_value, preparation));
                                    break;
                                 }
                              }

                              String source;
                              if (item.isNull("sourceName")) {
                                 source = "";
                              } else {
                                 source = item.optString("sourceName");
                              }

                              String matchedFood;
                              // As with preparation, a JSON null reads as an empty string.
                              if (item.isNull("matchedFood")) {
                                 matchedFood = "";
                              } else {
                                 matchedFood = item.optString("matchedFood");
                              }

                              // Use the matched food alone when there is no source, else append it if it differs
                              int sourceLength = source.length();
                              int sourceIndex = 0;
                              // If source is empty or blank, matchedFood takes its place. If both
                              // have content and differ ignoring case, they are joined. Example:
                              // "Lab table" and "oats" gives "Lab table · oats", while "Oats" and
                              // "oats" keeps "Oats".
                              while (true) {
                                 if (sourceIndex >= sourceLength) {
                                    source = matchedFood;
                                    break;
                                 }

                                 int sourceCodePoint = source.codePointAt(sourceIndex);
                                 if (!Character.isWhitespace(sourceCodePoint)) {
                                    int matchedLength = matchedFood.length();
                                    int matchedCodePoint;
                                    for (int matchedIndex = 0; matchedIndex < matchedLength; matchedIndex = Character.charCount(matchedCodePoint) + matchedIndex) {
                                       matchedCodePoint = matchedFood.codePointAt(matchedIndex);
                                       if (!Character.isWhitespace(matchedCodePoint)) {
                                          if (!source.equalsIgnoreCase(matchedFood)) {
                                             source = source + " \u00b7 " + matchedFood;
                                          }
                                          break;
                                       }
                                    }
                                    break;
                                 }

                                 sourceIndex += Character.charCount(sourceCodePoint);
                              }

                              int combinedLength = source.length();
                              int combinedCodePoint;
                              // The combined source line is added only when it has non-whitespace
                              // content, so a blank source with a blank match adds nothing.
                              for (int index = 0; index < combinedLength; index += Character.charCount(combinedCodePoint)) {
                                 combinedCodePoint = source.codePointAt(index);
                                 if (!Character.isWhitespace(combinedCodePoint)) {
                                    text.append("\n");
                                    text.append(fragment.getString(R.string.nutrition_source, source));
                                    break;
                                 }
                              }

                              JSONArray nutrients = item.optJSONArray("nutrients");
                              StringBuilder details = new StringBuilder();
                              int shown = 0;

                              // Show at most four of the selected nutrients
                              for (int nutrientIndex = 0; nutrients != null && (nutrientIndex < nutrients.length() && shown < 4); nutrientIndex++) {
                                 JSONObject nutrient = nutrients.optJSONObject(nutrientIndex);
                                 if (nutrient != null) {
                                    String code = nutrient.optString("code");
                                    // Only fiber, total sugars, sodium and saturated fat are
                                    // listed; other codes are skipped and do not count toward the
                                    // limit of four.
                                    if ("FIBER".equals(code)
                                       || "TOTAL_SUGARS".equals(code)
                                       || "SODIUM".equals(code)
                                       || "SATURATED_FAT".equals(code)) {
                                       String name = LanguageUtils.nutrientName(fragment.requireContext(), nutrient);
                                       int nameLength = name.length();
                                       int nameIndex = 0;

                                       // A blank localized name falls back to the raw code, so the
                                       // detail line never starts with an empty name.
                                       while (true) {
                                          if (nameIndex >= nameLength) {
                                             name = nutrient.optString("code");
                                             break;
                                          }

                                          int nameCodePoint = name.codePointAt(nameIndex);
                                          if (!Character.isWhitespace(nameCodePoint)) {
                                             break;
                                          }

                                          nameIndex = Character.charCount(nameCodePoint) + nameIndex;
                                       }

                                       // Entries are joined by a middle dot in the form "name
                                       // amount unit", for example "Fiber 3 g · Sodium 120 mg".
                                       if (details.length() > 0) {
                                          details.append(" \u00b7 ");
                                       }

                                       details.append(name);
                                       details.append(' ');
                                       details.append(HistoryFragment.formatNumber(nutrient.optDouble("amount")));
                                       details.append(' ');
                                       details.append(nutrient.optString("unit"));
                                       shown++;
                                    }
                                 }
                              }

                              String detailsText = details.toString();
                              int detailsLength = detailsText.length();
                              int detailsCodePoint;
                              for (int index = 0; index < detailsLength; index += Character.charCount(detailsCodePoint)) {
                                 detailsCodePoint = detailsText.codePointAt(index);
                                 if (!Character.isWhitespace(detailsCodePoint)) {
                                    text.append("\n");
                                    text.append(fragment.getString(R.string.nutrient_details, detailsText));
                                    break;
                                 }
                              }

                              // The estimate notice appears when the item is flagged estimated,
                              // has LOW confidence, or lists at least one estimated field.
                              if (item.optBoolean("estimated")
                                 || "LOW".equals(item.optString("confidence"))
                                 || item.optJSONArray("estimatedFields") != null && item.optJSONArray("estimatedFields").length() > 0) {
                                 text.append("\n");
                                 text.append(fragment.getString(R.string.nutrition_estimated));
                              }

                              line.setText(text.toString());
                              line.setTextColor(ContextCompat.getColor(fragment.requireContext(), R.color.text_primary));
                              LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(-1, -2);
                              // The first item line gets a 14 dp top margin to separate it from
                              // the summary; later lines get 10 dp.
                              lineParams.topMargin = fragment.dpToPx(itemIndex == 0 ? 14 : 10);
                              content.addView(line, lineParams);
                           }
                        }

                        LinearLayout buttonRow = new LinearLayout(fragment.requireContext());
                        buttonRow.setOrientation(LinearLayout.HORIZONTAL);
                        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(-1, -2);
                        rowParams.topMargin = fragment.dpToPx(12);
                        MaterialButton repeatButton = new MaterialButton(fragment.requireContext(), null, R.attr.materialButtonOutlinedStyle);
                        // The label depends on whether the viewed date is today, but both choices
                        // go through the same listener, which receives the meal and the number 0.
                        repeatButton.setText(fragment.selectedDate.equals(LocalDate.now()) ? R.string.duplicate_meal : R.string.repeat_today);
                        repeatButton.setAllCaps(false);
                        repeatButton.setOnClickListener(new MealClickListener(fragment, meal, 0));
                        buttonRow.addView(repeatButton, new LinearLayout.LayoutParams(0, -2, 1.0F));
                        MaterialButton deleteButton = new MaterialButton(fragment.requireContext(), null, R.attr.materialButtonOutlinedStyle);
                        deleteButton.setText(R.string.delete);
                        deleteButton.setAllCaps(false);
                        deleteButton.setTextColor(ContextCompat.getColor(fragment.requireContext(), R.color.danger));
                        // The delete button's listener receives the same meal with the number 1,
                        // so that number is what tells the two actions apart.
                        deleteButton.setOnClickListener(new MealClickListener(fragment, meal, 1));
                        LinearLayout.LayoutParams deleteParams = new LinearLayout.LayoutParams(0, -2, 1.0F);
                        deleteParams.leftMargin = fragment.dpToPx(8);
                        buttonRow.addView(deleteButton, deleteParams);
                        content.addView(buttonRow, rowParams);
                        card.addView(content);
                        mealList.addView(card);
                     }
                  }

                  TextView summaryText = fragment.binding.summaryText;
                  summaryText.setText(fragment.getString(R.string.history_summary, calories, protein, carbs, fat, mealCount));
                  // Visibility 0 is VISIBLE and 8 is GONE, so the empty-day text shows only when
                  // mealCount is 0.
                  fragment.binding.emptyText.setVisibility(mealCount == 0 ? 0 : 8);
                  fragment.binding.emptyText.setText(R.string.no_meals_for_day);
                  // The entrance animation runs after all cards are added so it covers every new
                  // child.
                  MotionAnimations.animateChildrenIn(fragment.binding.mealList);
               }
            }
            return;
         }
         case 16: {
            ProgressFragment fragment = (ProgressFragment)this.target;
            FragmentProgressBinding binding = fragment.binding;
            if (binding != null) {
               // A missing headline falls back to the "keep going" string, and a missing
               // recommendation clears the text.
               binding.motivationHeadline.setText(json.optString("headline", fragment.getString(R.string.keep_going)));
               ((ProgressFragment)this.target).binding.motivationText.setText(json.optString("recommendation", ""));
            }
            return;
         }
         default: {
            FragmentTodayBinding binding = ((TodayFragment)this.target).binding;
            if (binding != null) {
               // Stops the pull-to-refresh spinner first, so it ends even if a later step throws.
               binding.refresh.setRefreshing(false);
               TodayFragment fragment = (TodayFragment)this.target;
               double consumed = json.optDouble("caloriesConsumed", 0.0);
               int calorieTarget = json.optInt("calorieTarget", 2000);
               // The ring shows consumed as a percentage of target, capped at 100. Example: 1500
               // of 2000 gives 75, and 2600 gives 130, capped to 100. A target of 0 or less shows
               // 0 instead of dividing, and a missing target defaults to 2000.
               fragment.binding.calorieRing.setProgress(calorieTarget > 0
                  ? (int)Math.min(100L, Math.round(consumed / calorieTarget * 100.0)) : 0, true);
               fragment.binding.caloriesValue.setText(fragment.getString(R.string.calorie_fraction, AppUtils.formatNumber(consumed), AppUtils.formatNumber(calorieTarget)));
               // Negative remaining calories are clamped to 0 so an overshoot shows "0 remaining".
               fragment.binding.caloriesRemaining.setText(fragment.getString(R.string.kcal_remaining, AppUtils.formatNumber(Math.max(0.0, json.optDouble("caloriesRemaining", 0.0)))));
               // Macro views are rebuilt on every load; removing them first prevents duplicates.
               fragment.binding.macroRow.removeAllViews();
               fragment.addMacroRow(R.color.protein, fragment.getString(R.string.protein_short), json.optJSONObject("protein"));
               fragment.addMacroRow(R.color.carbs, fragment.getString(R.string.carbs_short), json.optJSONObject("carbs"));
               fragment.addMacroRow(R.color.fat, fragment.getString(R.string.fat_short), json.optJSONObject("fat"));
               JSONObject burned = json.optJSONObject("burned");
               int steps = json.optInt("steps");
               StringBuilder burnedSummary = new StringBuilder();
               // Steps appear only when positive; each burned stat appears only when its key is
               // present and not JSON null.
               if (steps > 0) {
                  TodayFragment.appendStat(burnedSummary, fragment.getString(R.string.health_steps), AppUtils.formatNumber(steps), "");
               }

               if (burned != null) {
                  if (!burned.isNull("activeCalories")) {
                     TodayFragment.appendStat(burnedSummary, fragment.getString(R.string.health_active_calories), AppUtils.formatNumber(burned.optDouble("activeCalories")), fragment.getString(R.string.kcal));
                  }

                  if (!burned.isNull("totalCalories")) {
                     TodayFragment.appendStat(burnedSummary, fragment.getString(R.string.burned_total), AppUtils.formatNumber(burned.optDouble("totalCalories")), fragment.getString(R.string.kcal));
                  }

                  if (!burned.isNull("netCalories")) {
                     // A positive net gets a leading "+", so 250 shows as "+250"; zero and
                     // negatives get no added sign.
                     double netCalories = burned.optDouble("netCalories");
                     TodayFragment.appendStat(
                        burnedSummary,
                        fragment.getString(R.string.net_energy),
                        new StringBuilder().append(netCalories > 0.0 ? "+" : "").append(AppUtils.formatNumber(netCalories)).toString(),
                        fragment.getString(R.string.kcal)
                     );
                  }

                  if (!burned.isNull("restingHeartRate")) {
                     TodayFragment.appendStat(burnedSummary, fragment.getString(R.string.health_resting_hr), String.valueOf(burned.optInt("restingHeartRate")), fragment.getString(R.string.bpm));
                  }

                  if (!burned.isNull("sleepMinutes")) {
                     // Minutes are converted to hours before formatting, for example 450 minutes
                     // becomes 7.5 hours.
                     TodayFragment.appendStat(burnedSummary, fragment.getString(R.string.health_sleep), AppUtils.formatNumber(burned.optInt("sleepMinutes") / 60.0), fragment.getString(R.string.hour_short));
                  }
               }

               // The burned line is hidden (8, GONE) when no stat was appended, and its text is
               // cleared to the empty string.
               fragment.binding.burnedText.setVisibility(burnedSummary.length() == 0 ? 8 : 0);
               fragment.binding.burnedText.setText(burnedSummary.length() != 0 ? burnedSummary.toString() : emptyText);
               JSONArray meals = json.optJSONArray("meals");
               fragment.binding.mealList.removeAllViews();
               // A missing or empty meals array shows a single placeholder view instead of rows,
               // and in that case no list animation runs.
               if (meals != null && meals.length() != 0) {
                  for (int mealIndex = 0; mealIndex < meals.length(); mealIndex++) {
                     JSONObject meal = meals.optJSONObject(mealIndex);
                     if (meal != null) {
                        Context context = fragment.requireContext();
                        String title = JsonHelper.optFirst(meal, "displayTitle", "title");
                        String mealType = meal.optString("mealType");
                        String mealName;
                        switch (mealType) {
                           case "LUNCH":
                              mealName = fragment.getString(R.string.lunch);
                              break;
                           case "BREAKFAST":
                              mealName = fragment.getString(R.string.breakfast);
                              break;
                           case "DINNER":
                              mealName = fragment.getString(R.string.dinner);
                              break;
                           default:
                              mealName = fragment.getString(R.string.snack);
                              break;
                        }

                        View row = ViewFactory.createMealRow(
                           context,
                           title,
                           mealName,
                           fragment.getString(R.string.meal_calories, AppUtils.formatNumber(meal.optDouble("calories")))
                        );
                        // Each row's click listener is built with the code 12, the fragment and
                        // that meal's JSON.
                        row.setOnClickListener(new ButtonClickListener(12, fragment, meal));
                        fragment.binding.mealList.addView(row);
                     }
                  }

                  MotionAnimations.animateChildrenIn(fragment.binding.mealList);
               } else {
                  fragment.binding.mealList.addView(ViewFactory.createEmptyView(fragment.requireContext(), fragment.getString(R.string.no_meals_yet)));
               }

               // The ring pulse and macro-row animation run on every successful load, whether or
               // not meals exist.
               MotionAnimations.pulseView(fragment.binding.calorieRing);
               MotionAnimations.animateChildrenIn(fragment.binding.macroRow);
            }
            return;
         }
      }
   }

   @Override
   public final void onComplete(Task task) {
      ((CountDownLatch)this.target).countDown();
   }
}
