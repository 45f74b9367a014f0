/*
 * Drives Android speech recognition for dictation and keeps one session alive across several
 * recognizer cycles. start creates the recognizer and begins listening. Results, no-match and busy
 * errors schedule follow-up runnables on the main-thread handler instead of ending the session,
 * while other errors, cancel or a failed start end it through finish. Recognized text builds up in
 * the transcript holder as committed text plus the current partial. Each change goes to the
 * callback, which gets the whole text and any error code once at the end. The active flag gates
 * every listener method, so recognizer events that arrive after finish are ignored.
 */
package app.listeners;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import java.util.ArrayList;

import app.nourish.aiconnect.ReminderDeleteHandler;

public final class SpeechInput implements RecognitionListener {
    public final Context context;
    public final String language;
    public final SpeechCallback callback;
    /**
     * Main-looper handler for all delayed steps; finish and release drop everything it holds.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final PollingRunnable delayedStart = new PollingRunnable(this, 2);
    public SpeechRecognizer recognizer;
    /**
     * Built from the text already present, so dictation continues after that text.
     */
    public final ReminderDeleteHandler transcript;
    public boolean active;
    public boolean cancelRequested;
    public long lastSpeechTime;
    public long startTime;
    /**
     * Counts busy-recognizer retries since the last result and is reset in onResults.
     */
    public int retryCount;
    public boolean speaking;

    public SpeechInput(Context context, String language, String existing, SpeechCallback callback) {
        this.context = context;
        this.language = language;
        this.callback = callback;
        this.transcript = new ReminderDeleteHandler(existing);
    }

    public final void start() {
        // Calling start while a session runs does nothing; both timestamps begin at the same
        // instant.
        if (active) {
            return;
        }
        active = true;
        long now = SystemClock.elapsedRealtime();
        lastSpeechTime = now;
        startTime = now;
        recognizer = SpeechRecognizer.createSpeechRecognizer(context);
        recognizer.setRecognitionListener(this);
        startListening();
        // delayedStart runs one second after listening begins.
        handler.postDelayed(delayedStart, 1000);
    }

    public final void cancel() {
        if (!active) {
            return;
        }
        cancelRequested = true;
        finish(null);
    }

    public final void startListening() {
        if (!active || recognizer == null) {
            return;
        }
        // Clears the partial from the previous cycle so it is not joined again to the committed
        // text.
        transcript.setPartial("");
        // Asks for one free-form result with partials in the given language, with long silence
        // windows: 6 s complete, 5 s possibly complete and 15 s minimum.
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
                .putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
                .putExtra(RecognizerIntent.EXTRA_LANGUAGE, language)
                .putExtra(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE, language)
                .putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true)
                .putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1)
                .putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_COMPLETE_SILENCE_LENGTH_MILLIS, 6_000L)
                .putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_POSSIBLY_COMPLETE_SILENCE_LENGTH_MILLIS, 5_000L)
                .putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_MINIMUM_LENGTH_MILLIS, 15_000L)
                .putExtra("calling_package", context.getPackageName());
        try {
            recognizer.startListening(intent);
        } catch (Exception e) {
            // A start that throws ends the session with the client error code.
            finish(SpeechRecognizer.ERROR_CLIENT);
        }
    }

    public final void finish(Integer error) {
        if (!active) {
            return;
        }
        // The text is read before the flag drops because it is what the callback receives; the
        // early return above makes repeated calls harmless.
        String text = getTranscript();
        active = false;
        handler.removeCallbacksAndMessages(null);
        if (recognizer != null) {
            try {
                // Only a user cancel aborts recognition; a normal finish only destroys the
                // recognizer.
                if (cancelRequested) {
                    recognizer.cancel();
                }
                recognizer.destroy();
            } catch (Exception ignored) {
            }
            recognizer = null;
        }
        callback.onFinished(text, error);
    }

    /**
     * Tears down like finish but never invokes the callback.
     */
    public final void release() {
        active = false;
        handler.removeCallbacksAndMessages(null);
        if (recognizer != null) {
            try {
                recognizer.cancel();
                recognizer.destroy();
            } catch (Exception ignored) {
            }
            recognizer = null;
        }
    }

    public final String getTranscript() {
        ReminderDeleteHandler holder = transcript;
        String partialText = (String) holder.partial;
        // Joins committed and partial with one space, so committed two eggs and partial and toast
        // give two eggs and toast; when one side is empty, no space is added.
        if (partialText.isEmpty()) {
            return ((StringBuilder) holder.committed).toString();
        }
        if (((StringBuilder) holder.committed).length() == 0) {
            return (String) holder.partial;
        }
        return (StringBuilder) holder.committed + " " + (String) holder.partial;
    }

    @Override
    public final void onReadyForSpeech(Bundle params) {
    }

    @Override
    public final void onBeginningOfSpeech() {
        if (active) {
            speaking = true;
            lastSpeechTime = SystemClock.elapsedRealtime();
        }
    }

    @Override
    public final void onRmsChanged(float rmsdB) {
        if (active) {
            callback.onLevel(rmsdB);
        }
    }

    @Override
    public final void onBufferReceived(byte[] buffer) {
    }

    @Override
    public final void onEndOfSpeech() {
        if (active) {
            speaking = false;
            lastSpeechTime = SystemClock.elapsedRealtime();
        }
    }

    @Override
    public final void onError(int error) {
        if (!active) {
            return;
        }
        speaking = false;
        // No-match and timeout map to 1, busy with fewer than 3 retries maps to 2, and everything
        // else maps to 3, so a busy recognizer is retried at most three times between results.
        int action = (error == SpeechRecognizer.ERROR_NO_MATCH || error == SpeechRecognizer.ERROR_SPEECH_TIMEOUT ) ? 1 : (error == SpeechRecognizer.ERROR_RECOGNIZER_BUSY && retryCount < 3 ) ? 2 : 3;
        switch (action - 1) {
            case 0:
                // commit is called with null before kind 0 is scheduled after 250 ms.
                transcript.commit(null);
                handler.postDelayed(new PollingRunnable(this, 0), 250);
                break;
            case 1:
                retryCount++;
                handler.postDelayed(new PollingRunnable(this, 1), 300);
                break;
            case 2:
                // Any other error ends the session and reports the recognizer's code.
                finish(error);
                break;
        }
    }

    @Override
    public final void onResults(Bundle results) {
        if (!active) {
            return;
        }
        ArrayList<String> matches = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        // Only the top match is used; a missing or empty list commits null.
        String text = matches != null && !matches.isEmpty() ? matches.get(0) : null;
        // The speech timestamp is refreshed only when commit returns true.
        if (transcript.commit(text)) {
            lastSpeechTime = SystemClock.elapsedRealtime();
        }
        speaking = false;
        retryCount = 0;
        callback.onPartial(getTranscript());
        // The next cycle is scheduled 250 ms after each result, so the session stays open until
        // finish or cancel.
        handler.postDelayed(new PollingRunnable(this, 3), 250);
    }

    @Override
    public final void onPartialResults(Bundle results) {
        if (!active) {
            return;
        }
        ArrayList<String> matches = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        if (matches == null || matches.isEmpty()) {
            return;
        }
        // The timestamp and the callback are updated only when setPartial returns true.
        if (transcript.setPartial(matches.get(0))) {
            lastSpeechTime = SystemClock.elapsedRealtime();
            callback.onPartial(getTranscript());
        }
    }

    @Override
    public final void onEvent(int eventType, Bundle params) {
    }
}
