/*
 * Routes API responses and errors to one of several screens, chosen by the kind fixed at
 * construction. It also applies system window insets as padding and looks up package info.
 * onSuccess and onError switch on kind and cast target to the screen or Runnable that kind
 * expects, then update that screen's views or start follow-up requests. The kind-7 constructor
 * wraps a TextView in an EmojiTextViewHelper instead. onApplyWindowInsets and getPackageInfo2 do
 * not read kind. getPackageInfo2 expects target to be a Context.
 */
package app.callbacks;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.emoji2.viewsintegration.EmojiTextViewHelper;

import app.chart.MotionAnimations;

import app.library.TaggedHolder;

import app.listeners.ActionClickListener;

import app.ui.ProgressFragment;
import app.ui.ProgressLoadCallback;
import app.ui.ProgressRunnable;
import app.ui.TodayFragment;

import app.views.ViewFactory;

import app.wear.pairing.ButtonFactory;

import api.ApiCallback;
import api.NourishApi;

/* Left out: library-only code, see README "Left out".
import app.color.h_2;

import c0.l_2;
*/

import com.talrino.nourish.AchievementsActivity;
import com.talrino.nourish.AiRequestsActivity;
import com.talrino.nourish.BodyVisionActivity;
import com.talrino.nourish.LoginActivity;
import com.talrino.nourish.R;
import com.talrino.nourish.training.CalendarWorkoutActivity;
import com.talrino.nourish.training.LiveWorkoutActivity;
import com.talrino.nourish.ui.core.ProgressOverviewView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.internal.ViewUtils;
import com.google.mlkit.vision.codescanner.internal.GmsBarcodeScanningDelegateActivity;
/* Left out: library-only code, see README "Left out".

import app.dispatch.f0_2;

import app.progress.k0_2;

import i.f1_2;

import j0.f2_2;
import j0.j0_2;
import j0.s_2;
import j0.t1_2;
import j0.u1_2;
import j0.v1_2;
import j0.w1_2;
import j0.x0_2;
*/

import java.io.IOException;
import java.io.Writer;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONObject;
/* Left out: library-only code, see README "Left out".

import w0.i_2;

import y5.d_2;

import app.healthdata.internal.hd;

import z4.r_2;
*/

/** Shared callback whose behaviour is selected by {@code kind}. */
public class MultiCallback implements ViewUtils.OnApplyWindowInsetsListener, ApiCallback {

   /**
    * Selects the branch in onError and onSuccess. onError ignores any kind it has no case for,
    * while onSuccess sends every unlisted kind to its default branch, which treats target as a
    * TodayFragment.
    */
   public final int kind;
   /**
    * The cast type depends on kind: AchievementsActivity for 10, AiRequestsActivity for 11,
    * BodyVisionActivity for 12, LoginActivity for 13, CalendarWorkoutActivity for 14,
    * LiveWorkoutActivity for 15, ProgressFragment for 16, Runnable for 18, and TodayFragment for
    * the default. A mismatched pair fails with ClassCastException only when a callback arrives.
    */
   public Object target;

   /**
    * General constructor. The caller must pair target with the type its kind casts to, because
    * nothing is checked here.
    */
   public MultiCallback(Object target, int kind) {
      this.kind = kind;
      this.target = target;
   /* Left out: library-only code, see README "Left out".
   }

   public MultiCallback(java.util.Set set) {
      this.kind = 0;
      this.target = new java.util.HashMap();
      for(ColorSpaceUtils c : (java.util.Set<ColorSpaceUtils>) set) {
         ((java.util.Map)this.target).put(ColorAppearance.class, c.value);
      }
   */
   }

   public MultiCallback(android.widget.TextView view) {
      this.kind = 7;
      // Rejects null before building the helper, so the failure names the argument rather than
      // surfacing inside the helper.
      if (view == null) {
         throw new NullPointerException("textView cannot be null");
      }
      // target holds the helper, not the TextView itself.
      this.target = new EmojiTextViewHelper(view);
   }

   /** Kind 18 only: the reminder dose button (see onSuccess/onError). */
   public MaterialButton button;
   /**
    * Used only by the kind-18 error branch, as the context for its Toast.
    */
   public Context context;

   /**
    * The reminder dose callback (DoseTakenListener); it always uses kind 18. Success runs onDone;
    * an error re-enables the button and shows the message. The two int arguments are not read.
    */
   public MultiCallback(Runnable onDone, MaterialButton button, Context context, int tag, int flags) {
      this.kind = 18;
      this.target = onDone;
      this.button = button;
      this.context = context;
   }

   @Override
   public final void onError(String message) {
      int k = this.kind;
      // Each handled case updates only its own screen's error display. No case retries the request
      // except kind 16, which offers a retry button.
      switch (k) {
         case 10: {
            ((AchievementsActivity)this.target).binding.emptyText.setVisibility(View.VISIBLE);
            ((AchievementsActivity)this.target).binding.emptyText.setText(message);
            break;
         }
         case 11: {
            // Skips the rebuild while the activity is finishing, so no views are added to a screen
            // that is closing.
            if (!((AiRequestsActivity)this.target).isFinishing()) {
               ((AiRequestsActivity)this.target).contentLayout.removeAllViews();
               ((AiRequestsActivity)this.target).contentLayout.addView(ViewFactory.createText((android.content.Context)this.target, ((AiRequestsActivity)this.target).getString(R.string.ai_requests_title), 24, R.color.ink, true));
               ViewGroup container = ((AiRequestsActivity)this.target).contentLayout;
               TextView t = ViewFactory.createText((android.content.Context)this.target, message, 15, R.color.danger, false);
               ((AiRequestsActivity)this.target).setSpacing(t, 12);
               container.addView(t);
            }
            break;
         }
         case 12: {
            // Kind 12 only reports the failure as a toast and does not change the screen.
            String[] styleKeys = BodyVisionActivity.STYLE_KEYS;
            ((BodyVisionActivity)this.target).showToast(message);
            break;
         }
         case 13: {
            if (!((LoginActivity)this.target).isFinishing()) {
               ((LoginActivity)this.target).setBusy(false);
               ((LoginActivity)this.target).binding.errorText.setText(message);
            }
            break;
         }
         case 14: {
            // Only writes the error while the screen is still active.
            if (((CalendarWorkoutActivity)this.target).isScreenActive()) {
               ((CalendarWorkoutActivity)this.target).setError(message);
            }
            break;
         }
         case 16: {
            ProgressFragment f = (ProgressFragment) this.target;
            // A null binding means the fragment's views are gone, so there is nothing to update.
            if (f.binding != null) {
               ProgressOverviewView po = f.binding.progressOverview;
               // The retry button runs ProgressRunnable with tag 2 for this fragment.
               ProgressRunnable retry = new ProgressRunnable(f, 2);
               // loadId is advanced before the overview is cleared and rebuilt as a title, the
               // message and a retry button.
               po.loadId++;
               po.removeAllViews();
               Context context = po.getContext();
               ButtonFactory.addSectionTitle(po, context.getString(R.string.progress_overview));
               int secondary = R.color.text_secondary;
               po.addView(ViewFactory.createText(context, message, 14, secondary, false));
               po.addView(ButtonFactory.createButton(context, context.getString(R.string.progress_retry), retry));
            }
            break;
         }
         case 18: {
            // Re-enables the dose button so the user can press it again, then shows the message
            // for Toast.LENGTH_LONG.
            this.button.setEnabled(true);
            Toast.makeText(this.context, message, Toast.LENGTH_LONG).show();
            break;
         }
         default:
            break;
      }
   }

   @Override
   public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets, ViewUtils.RelativePadding padding) {
      // Keeps the bottom padding recorded before the insets are applied. For example, a stored
      // bottom of 8 with a system bottom inset of 48 becomes 56.
      int bottom = padding.bottom;
      // The padding object is mutated in place. Calling again with the same object adds the insets
      // a second time. Top padding is never changed here.
      padding.bottom = insets.getSystemWindowInsetBottom() + bottom;
      int layoutDirection = view.getLayoutDirection();
      // A layout direction of 1 is View.LAYOUT_DIRECTION_RTL. In RTL the start edge is on the
      // right, so start gets the right inset and end gets the left one. For example, in RTL with
      // left 0 and right 24, start grows by 24 and end stays the same.
      boolean rtl = layoutDirection == 1;
      int leftInset = insets.getSystemWindowInsetLeft();
      int rightInset = insets.getSystemWindowInsetRight();
      int a = padding.start += rtl ? rightInset : leftInset;
      int c = padding.end += rtl ? leftInset : rightInset;
      // Applies relative padding, so start and end follow the layout direction. Top comes from the
      // stored padding unchanged.
      view.setPaddingRelative(a, padding.top, c, padding.bottom);
      // Returns the insets it received without consuming them.
      return insets;
   /* Left out: library-only code, see README "Left out".
   }

   @Override
   public void c(int position) {}

   @Override
   public void d(int position) {}

   public final void writeJson(java.io.Writer writer, Object object) throws IOException {
      d_2 settings = (d_2) this.target;
      y5.e_2 codegenJsonObject = new y5.e_2(writer, settings.a, settings.b, settings.c, settings.d);
      codegenJsonObject.f(object);
      codegenJsonObject.h();
      // The writer is flushed but not closed; closing stays with the caller.
      codegenJsonObject.b.flush();
   */
   }

   public final PackageInfo getPackageInfo2(int flags, String packageName) throws android.content.pm.PackageManager.NameNotFoundException {
      // target must be a Context here. The lookup throws NameNotFoundException when no package has
      // that name.
      android.content.Context context = (android.content.Context) this.target;
      android.content.pm.PackageManager packageManager = context.getPackageManager();
      return packageManager.getPackageInfo(packageName, flags);
   }

   @Override
   public final void onSuccess(JSONObject json) {
      int k = this.kind;
      // Each case stores or renders the response for its screen. Some cases then fire a follow-up
      // request.
      switch (k) {
         case 10: {
            AchievementsActivity activity = (AchievementsActivity) this.target;
            activity.summary = json;
            // The divisor is forced to at least 1, with 300 used when the key is missing. For
            // example, 150 points into a 300-point level gives round(150*100/300) = 50 percent.
            int perLevel = Math.max(1, json.optInt("pointsPerLevel", 300));
            int level = json.optInt("level", 1);
            int points = json.optInt("points");
            activity.binding.levelText.setText(activity.getString(R.string.level_and_points, level, points));
            int into = json.optInt("pointsIntoLevel");
            activity.binding.levelProgress.setProgress(Math.round(into * 100.0f / perLevel));
            int unlocked = json.optInt("unlocked");
            int total = json.optInt("total");
            activity.binding.summaryText.setText(activity.getString(R.string.achievements_progress, unlocked, total));
            MotionAnimations.pulseView(activity.binding.levelText);

            AchievementsActivity c = (AchievementsActivity) this.target;
            // Chips are cleared before being re-added, so a repeated success does not duplicate
            // them. The three fixed filters come first, then one chip per category object. A
            // missing categories array leaves only the three.
            c.binding.filterChips.removeAllViews();
            c.addFilterChip("ALL", c.getString(R.string.filter_all));
            c.addFilterChip("EARNED", c.getString(R.string.filter_earned));
            c.addFilterChip("LOCKED", c.getString(R.string.filter_locked));
            JSONArray categories = json.optJSONArray("categories");
            int i = 0;
            while (categories != null && i < categories.length()) {
               JSONObject s = categories.optJSONObject(i);
               if (s != null) {
                  String category = s.optString("category");
                  String label = s.optString("label");
                  c.addFilterChip(category, label);
               }
               i++;
            }
            ((AchievementsActivity) this.target).refreshList();
            NourishApi api = NourishApi.getInstance((AchievementsActivity) this.target);
            JSONObject body = new JSONObject();
            TaggedHolder handler = new TaggedHolder(this, 10);
            api.postRequest("/api/achievements/seen", body, handler);
            break;
         }
         case 11:
            // As in onError, a finishing activity gets no rebuild.
            if (!((AiRequestsActivity) this.target).isFinishing()) {
               AiRequestsActivity activity = (AiRequestsActivity) this.target;
               JSONArray requests = json.optJSONArray("requests");
               // The content is rebuilt from scratch on every response: first the title, then
               // either the empty view or one card per request.
               activity.contentLayout.removeAllViews();

               AiRequestsActivity c = (AiRequestsActivity) this.target;
               c.contentLayout.addView(ViewFactory.createText((Context) this.target, c.getString(R.string.ai_requests_title), 24, R.color.ink, true));

               // A missing array and an empty array both show the same empty-state text.
               if (requests == null || requests.length() == 0) {
                  AiRequestsActivity c2 = (AiRequestsActivity) this.target;
                  ViewGroup container = c2.contentLayout;
                  TextView empty = ViewFactory.createEmptyView((Context) this.target, c2.getString(R.string.ai_requests_none));
                  c2.setSpacing(empty, 16);
                  container.addView(empty);
               } else {
                  int i = 0;
                  while (i < requests.length()) {
                     ViewGroup container = activity.contentLayout;
                     JSONObject request = requests.optJSONObject(i);

                     MaterialCardView card = new MaterialCardView((Context) this.target, null);
                     card.setRadius((float) ViewFactory.dp(activity, 18));
                     card.setCardElevation(0.0f);
                     card.setStrokeWidth(ViewFactory.dp(activity, 1));
                     card.setStrokeColor(ContextCompat.getColor((Context) this.target, R.color.outline));
                     card.setCardBackgroundColor(ContextCompat.getColor((Context) this.target, R.color.surface));

                     LinearLayout content = new LinearLayout(activity);
                     content.setOrientation(LinearLayout.VERTICAL);
                     int pad = ViewFactory.dp(activity, 16);
                     content.setPadding(pad, pad, pad, pad);
                     card.addView(content);

                     String name = request.optString("name");
                     String email = request.optString("email");
                     // Falls back to the email when the name is empty, so the heading is never
                     // blank while an email is present.
                     String display = name.isEmpty() ? email : name;
                     content.addView(ViewFactory.createText((Context) this.target, display, 17, R.color.ink, true));

                     String locale = request.optString("language").toUpperCase(java.util.Locale.ROOT);
                     TextView sub = ViewFactory.createText((Context) this.target, email + " · " + locale, 13, R.color.text_secondary, false);
                     activity.setSpacing(sub, 2);
                     content.addView(sub);

                     // The isNull check is needed because org.json's optString turns a JSON null
                     // into the text "null". Without it, such a message would be shown as «null».
                     if (!request.isNull("message") && !request.optString("message").isEmpty()) {
                        StringBuilder mb = new StringBuilder();
                        mb.append("«");
                        mb.append(request.optString("message"));
                        mb.append("»");
                        TextView msg = ViewFactory.createText((Context) this.target, mb.toString(), 15, R.color.text_primary, false);
                        activity.setSpacing(msg, 8);
                        content.addView(msg);
                     }

                     // optLong yields 0 when userId is missing, and that 0 is what the action
                     // listeners receive.
                     long userId = request.optLong("userId");
                     LinearLayout actions = new LinearLayout(activity);
                     actions.setOrientation(LinearLayout.HORIZONTAL);

                     MaterialButton month = new MaterialButton((Context) this.target, null);
                     month.setText(R.string.ai_approve_month);
                     MaterialButton year = new MaterialButton((Context) this.target, null, R.attr.materialButtonOutlinedStyle);
                     year.setText(R.string.ai_approve_year);
                     MaterialButton decline = new MaterialButton((Context) this.target, null, R.attr.borderlessButtonStyle);
                     decline.setText(R.string.ai_decline);

                     // Each listener gets the same array of all three buttons plus its own index,
                     // 0 for month, 1 for year and 2 for decline, so one click handler can reach
                     // its sibling buttons.
                     MaterialButton[] all = new MaterialButton[] { month, year, decline };
                     month.setOnClickListener(new ActionClickListener(activity, userId, all, 0));
                     year.setOnClickListener(new ActionClickListener(activity, userId, all, 1));
                     decline.setOnClickListener(new ActionClickListener(activity, userId, all, 2));

                     // Month gets an 8dp end margin. Year gets a copy of those params, so the two
                     // buttons do not share one LayoutParams object. Decline is added with default
                     // params and no margin.
                     LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                     lp.setMarginEnd(ViewFactory.dp(activity, 8));
                     actions.addView(month, lp);

                     actions.addView(year, new LinearLayout.LayoutParams(lp));
                     actions.addView(decline);
                     activity.setSpacing(actions, 12);
                     content.addView(actions);

                     activity.setSpacing(card, 14);
                     container.addView(card);

                     i++;
                  }
               }
            }
            break;

         case 12: {
            BodyVisionActivity b = (BodyVisionActivity) this.target;
            Object[] args = new Object[1];
            Object[] inner = new Object[1];
            // optDouble yields NaN when the key is missing.
            double kg = json.optDouble("targetWeightKg");
            String[] styleKeys = BodyVisionActivity.STYLE_KEYS;
            java.util.Locale locale = java.util.Locale.getDefault();
            inner[0] = kg;
            // The value is formatted to one decimal using the default locale. For example, 68.4
            // becomes "68.4", or "68,4" under a comma-decimal locale. That text then fills the
            // body_adopted string.
            String fmt = String.format(locale, "%.1f", inner);
            args[0] = fmt;
            String msg = b.getString(R.string.body_adopted, args);
            b.showToast(msg);
            break;
         }
         case 13:
            if (!((LoginActivity) this.target).isFinishing()) {
               LoginActivity activity = (LoginActivity) this.target;
               activity.setBusy(false);
               String startUrl = json.optString("startUrl");
               // Only a relative path starting with the social-auth prefix and containing no "://"
               // is opened, resolved against the fixed service host. For example,
               // "/api/auth/social/x" is opened, while any full URL shows signin_failed instead.
               boolean isSocialActivity = startUrl.startsWith("/api/auth/social/");
               boolean isUrl = startUrl.contains("://");
               boolean useFinalPath = true;
               if (!isSocialActivity || isUrl) {
                  useFinalPath = false;
               }
               if (useFinalPath) {
                  try {
                     LoginActivity loginActivity = (LoginActivity) this.target;
                     String finalPath = "https://service.example".concat(startUrl);
                     Uri uri = Uri.parse(finalPath);
                     Intent intent = new Intent("android.intent.action.VIEW", uri);
                     loginActivity.startActivity(intent);
                  } catch (Exception e) {
                     LoginActivity activity2 = (LoginActivity) this.target;
                     activity2.binding.errorText.setText(R.string.signin_failed);
                  }
               } else {
                  LoginActivity activity1 = (LoginActivity) this.target;
                  activity1.binding.errorText.setText(R.string.signin_failed);
               }
            }
            break;
         case 14: {
            // Replaces the exercise catalog and re-renders the picker only while the screen is
            // active. Otherwise the response is dropped.
            boolean isActive = ((CalendarWorkoutActivity) this.target).isScreenActive();
            if (isActive) {
               ((CalendarWorkoutActivity) this.target).exerciseCatalog = CalendarWorkoutActivity.toObjectList(json.optJSONArray("items"));
               ((CalendarWorkoutActivity) this.target).renderExercisePicker();
            }
            break;
         }

         case 15: {
            // Builds a map from exerciseId, as text, to the completedAt and sets of its first
            // entry in items order that has non-empty sets. For example, if day A (t1) and then
            // day B both list exercise 5 with sets, the result is {"5": {completedAt: t1, sets:
            // …}}. A missing exerciseId becomes the key "0".
            JSONArray items = json.optJSONArray("items");
            JSONObject out = new JSONObject();
            for (int i = 0; items != null && i < items.length(); i++) {
               JSONObject day = items.optJSONObject(i);
               JSONArray exercises = day == null ? null : day.optJSONArray("exercises");
               for (int j = 0; exercises != null && j < exercises.length(); j++) {
                  JSONObject ex = exercises.optJSONObject(j);
                  if (ex == null) continue;
                  String key = String.valueOf(ex.optLong("exerciseId"));
                  JSONArray sets = ex.optJSONArray("sets");
                  // Later occurrences are skipped through out.has, and entries without sets never
                  // claim a key. An empty entry therefore does not block a later one that has
                  // data.
                  if (out.has(key) || sets == null || sets.length() == 0) continue;
                  try {
                     out.put(key, new JSONObject()
                        .put("completedAt", day.optString("completedAt"))
                        .put("sets", sets));
                  } catch (Exception ignored) {}
               }
            }
            LiveWorkoutActivity activity = (LiveWorkoutActivity) this.target;
            // previous is stored in every case, but the UI is refreshed only when activity.b is
            // non-null.
            activity.previous = out;
            if (activity.b != null) {
               activity.refreshUi();
            }
            break;
         }
         case 16: {
            ProgressFragment f = (ProgressFragment) this.target;
            if (f.binding == null) break;
            // Any weightUnit other than exactly "LB" becomes "KG". The timezone falls back to
            // "UTC" only when the key is absent.
            f.unit = "LB".equals(json.optString("weightUnit")) ? "LB" : "KG";
            f.timeZone = json.optString("timezone", "UTC");
            String hint = f.getString("LB".equals(f.unit) ? R.string.weight_lb : R.string.weight_kg);
            f.binding.weightInputLayout.setHint(hint);
            ProgressOverviewView po = f.binding.progressOverview;
            po.weightUnit = f.unit;
            // The overview layout is rebuilt after its unit is set, so it can use the new unit.
            po.buildLayout();
            ProgressFragment f2 = (ProgressFragment) this.target;
            // requireContext throws for a detached fragment, so the metrics request is started
            // only when isAdded is true. Its response goes to ProgressLoadCallback with tag 1.
            if (f2.isAdded()) {
               Context context = f2.requireContext();
               NourishApi instance = NourishApi.getInstance(context);
               ProgressLoadCallback loadCallback = new ProgressLoadCallback(f2, 1);
               instance.getRequest(loadCallback, "/api/progress/metrics");
            }
            break;
         }
         case 18:
            ((Runnable) this.target).run();
            break;
         default:
            // The default branch treats target as a TodayFragment and acts only while the fragment
            // is added and its binding exists.
            if (((TodayFragment) this.target).isAdded() && ((TodayFragment) this.target).binding != null) {
               // available defaults to true, so a response without that key hides the notice.
               boolean show = !json.optBoolean("available", true);
               ((TodayFragment) this.target).binding.aiNotice.setVisibility(show ? android.view.View.VISIBLE : android.view.View.GONE);
               JSONObject plan = json.optJSONObject("plan");
               JSONObject offer = plan == null ? null : plan.optJSONObject("offer");
               // hasTrial needs both plan.offer and a true trialAvailable; a missing plan or offer
               // counts as no trial.
               boolean hasTrial = offer != null && offer.optBoolean("trialAvailable");
               ((TodayFragment) this.target).binding.aiNotice.setOrientation(hasTrial ? android.widget.LinearLayout.VERTICAL : android.widget.LinearLayout.HORIZONTAL);
               ((TodayFragment) this.target).binding.aiNoticeText.setLayoutParams(new android.widget.LinearLayout.LayoutParams(hasTrial ? -1 : 0, -2, hasTrial ? 0.0f : 1.0f));
               ((TodayFragment) this.target).binding.aiNoticeText.setText(
                   hasTrial ? R.string.ai_trial_intro : R.string.ai_notice_short);
               ((TodayFragment) this.target).binding.aiNoticeButton.setText(
                   hasTrial ? R.string.plan_try : R.string.ai_turn_on);
               ((TodayFragment) this.target).binding.aiNoticeButton.setOnClickListener(new app.ui.ActionClickListener(this, hasTrial, 0));
            }
            break;
      }
   }

   /* Left out: library-only code, see README "Left out".
   @Override
   public final boolean m(Object key) {
      return ((h_2) key).c;
   }
   */
}
