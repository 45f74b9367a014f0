/*
 * Feeds speech recognition into the workout-wish input and, as an API callback, checks recent
 * workout items for missing heart rates. Partial and final transcripts are written into the wish
 * field, and a final error with blank text shows a status message. On a successful response, the
 * heart-rate card is shown only on API level 34 or higher when one of the first five items lacks a
 * heart rate. When heart rate is readable, samples are requested for up to ten such items.
 */
package app.ui;

import android.content.Context;
import android.os.Build;
import android.view.View;

import com.talrino.nourish.R;

import java.time.Instant;

import org.json.JSONArray;
import org.json.JSONObject;

import api.ApiCallback;
import app.dispatch2.DispatchCallback;
import app.healthdata.internal.HeartRateUploader;
import app.listeners.SpeechCallback;

public final class VoiceWishCallback implements SpeechCallback, ApiCallback {
    public final TrainingFragment fragment;

    public VoiceWishCallback(TrainingFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Input level updates are ignored.
     */
    @Override
    public final void onLevel(float rms) {
    }

    @Override
    public final void onError(String message) {
        TrainingFragment.showLoadError(this.fragment, message);
    }

    @Override
    public final void onPartial(String text) {
        TrainingFragment fragment = this.fragment;
        if (fragment.binding == null) {
            return;
        }
        fragment.binding.wishInput.setText(text);
        // The cursor is placed after the last character of the partial text.
        fragment.binding.wishInput.setSelection(fragment.binding.wishInput.length());
    }

    @Override
    public final void onFinished(String text, Integer error) {
        TrainingFragment fragment = this.fragment;
        if (fragment.binding == null) {
            return;
        }
        fragment.binding.wishInput.setText(text);
        // A status appears only when there is an error and the text is blank. Error 9 picks the
        // microphone-denied message, and any other code picks the unavailable message.
        if (error != null && isBlank(text)) {
            fragment.showWishStatus(fragment.getString(error == 9 ? R.string.voice_mic_denied : R.string.voice_unavailable));
        } else {
            fragment.binding.wishStatus.setVisibility(View.GONE);
        }
    }

    /**
     * Code-point walk that treats empty text as blank; for example, "\t " is blank while " a" is
     * not.
     */
    private static boolean isBlank(String text) {
        int length = text.length();
        for (int i = 0; i < length; ) {
            int codePoint = text.codePointAt(i);
            if (!Character.isWhitespace(codePoint)) {
                return false;
            }
            i += Character.charCount(codePoint);
        }
        return true;
    }

    @Override
    public final void onSuccess(JSONObject response) {
        TrainingFragment fragment = this.fragment;
        if (fragment.binding != null) {
            JSONArray items = response.optJSONArray("items");
            boolean unknownHeartRate = false;
            // The scan stops at the first item with a null heartRate and checks at most five
            // items. With eight items where only the seventh lacks a value, the card stays hidden.
            for (int i = 0; items != null && !unknownHeartRate && i < Math.min(5, items.length()); i++) {
                JSONObject item = items.optJSONObject(i);
                unknownHeartRate = item != null && item.isNull("heartRate");
            }
            boolean heartRateGranted = HeartRateUploader.isHeartRateReadable(fragment.requireContext());
            int visibility = unknownHeartRate && Build.VERSION.SDK_INT >= 34 ? View.VISIBLE : View.GONE;
            fragment.binding.heartRateCard.setVisibility(visibility);
            if (visibility == View.VISIBLE) {
                // Readable heart rate picks the waiting text and hides the connect button;
                // otherwise the connect text and button are used.
                fragment.binding.heartRateText.setText(heartRateGranted ? R.string.heart_rate_waiting_text : R.string.heart_rate_connect_text);
                fragment.binding.heartRateText.setVisibility(View.GONE);
                fragment.binding.heartRateTitle.setOnClickListener(new ActionClickListener(fragment, heartRateGranted, 1));
                fragment.binding.heartRateButton.setVisibility(heartRateGranted ? View.GONE : View.VISIBLE);
            }
            Context context = fragment.requireContext();
            // One callback instance is shared by every sample read below.
            DispatchCallback heartRateCallback = new DispatchCallback(this, 10);
            if (Build.VERSION.SDK_INT >= 34 && items != null && HeartRateUploader.isHeartRateReadable(context)) {
                // Reads cover up to ten items, more than the five checked for the card, so items
                // past the fifth can be read while the card is hidden.
                for (int i = 0; i < Math.min(items.length(), 10); i++) {
                    JSONObject item = items.optJSONObject(i);
                    if (item != null && item.isNull("heartRate")) {
                        try {
                            // Each item needs an id plus startedAt and completedAt strings in
                            // Instant.parse's ISO-8601 instant form.
                            HeartRateUploader.readHeartRateSamples(context, item.getLong("id"), Instant.parse(item.getString("startedAt")),
                                    Instant.parse(item.getString("completedAt")), heartRateCallback);
                        } catch (Exception e) {
                            // entries with missing or malformed fields are skipped
                        }
                    }
                }
            }
        }
    }
}
