/*
 * Shows the result of a workout-wish request as an adjustable draft dialog. In mode 0, the
 * response is copied into a draft, and a scrollable body offers a sets-or-circuit toggle, a
 * single-choice rest chip group and a summary text. The toggle and chip listeners share the draft,
 * a one-slot rest value and one runnable, which is also given to the dialog's show listener. The
 * dialog offers start, save and cancel. Errors in mode 0 reset the pick button and show a status;
 * other modes reload the summary on success and show a load error on failure.
 */
package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.talrino.nourish.R;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

import org.json.JSONObject;

import api.ApiCallback;
import app.background.CompletionRunnable;
import app.listeners.DialogClickHandler;
import app.training.OptionSelectConsumer;
import app.chips.ChipCheckListener;
import app.views.ViewFactory;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public final class WishDialogCallback implements ApiCallback {
    /**
     * 0 for the wish-pick result; any other value only reloads the summary on success.
     */
    public final int mode;

    public WishDialogCallback(TrainingFragment fragment, int i) {
        this.mode = i;
        this.fragment = fragment;
    }

    public final TrainingFragment fragment;

    @Override
    public final void onError(String message) {
        switch (mode) {
            case 0:
                TrainingFragment fragment = this.fragment;
                if (fragment.isAdded() && fragment.binding != null) {
                    // The pick button is reset on both error and success, so it is restored
                    // whatever the outcome.
                    fragment.resetWishPickButton();
                    fragment.showWishStatus(message);
                }
                break;
            default:
                TrainingFragment.showLoadError(this.fragment, message);
                break;
        }
    }

    @Override
    public final void onSuccess(JSONObject response) {
        switch (mode) {
            case 0:
                TrainingFragment fragment = this.fragment;
                if (fragment.isAdded() && fragment.binding != null) {
                    fragment.resetWishPickButton();
                    fragment.binding.wishStatus.setVisibility(View.GONE);
                    Context ctx = fragment.requireContext();
                    JSONObject draft;
                    try {
                        // Round-tripping through toString gives an independent copy, so dialog
                        // edits do not touch the response. If parsing throws, the break leaves the
                        // switch and no dialog is shown.
                        draft = new JSONObject(response.toString());
                    } catch (Exception e) {
                        break;
                    }
                    LinearLayout body = new LinearLayout(ctx);
                    body.setOrientation(LinearLayout.VERTICAL);
                    int side = ViewFactory.dp(ctx, 20);
                    body.setPadding(side, ViewFactory.dp(ctx, 8), side, 0);
                    // format toggle: sets vs circuit
                    TextView fmtLabel = ViewFactory.createText(ctx, fragment.getString(R.string.wish_format), 13, R.color.text_secondary, true);
                    body.addView(fmtLabel);
                    com.google.android.material.button.MaterialButtonToggleGroup fmt = new com.google.android.material.button.MaterialButtonToggleGroup(ctx, null);
                    // Single selection with selection required keeps exactly one format checked at
                    // all times.
                    fmt.setSingleSelection(true);
                    fmt.setSelectionRequired(true);
                    com.google.android.material.button.MaterialButton setsBtn = new com.google.android.material.button.MaterialButton(ctx, null, R.attr.materialButtonOutlinedStyle);
                    setsBtn.setText(R.string.wish_format_sets);
                    // Generated ids are needed because the toggle group checks and reports buttons
                    // by id.
                    setsBtn.setId(android.view.View.generateViewId());
                    com.google.android.material.button.MaterialButton circBtn = new com.google.android.material.button.MaterialButton(ctx, null, R.attr.materialButtonOutlinedStyle);
                    circBtn.setText(R.string.wish_format_circuit);
                    circBtn.setId(android.view.View.generateViewId());
                    fmt.addView(setsBtn, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
                    fmt.addView(circBtn, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
                    body.addView(fmt);
                    TextView restLabel = ViewFactory.createText(ctx, "", 13, R.color.text_secondary, true);
                    restLabel.setPadding(0, ViewFactory.dp(ctx, 10), 0, 0);
                    body.addView(restLabel);
                    ChipGroup rest = new ChipGroup(ctx, null);
                    rest.setSingleSelection(true);
                    rest.setSelectionRequired(true);
                    // Rest choices in seconds. 0 is labelled with a dash, and each chip's tag
                    // holds its number.
                    int[] values = {0, 30, 60, 90, 120, 180};
                    for (int value : values) {
                        Chip chip = new Chip(ctx, null);
                        chip.setText(value == 0 ? "—" : value + " " + fragment.getString(R.string.seconds_short));
                        chip.setCheckable(true);
                        chip.setTag(value);
                        chip.setId(android.view.View.generateViewId());
                        rest.addView(chip);
                    }
                    body.addView(rest);
                    TextView summary = ViewFactory.createText(ctx, "", 15, R.color.text_primary, false);
                    summary.setPadding(0, ViewFactory.dp(ctx, 12), 0, 0);
                    summary.setLineSpacing(0, 1.15f);
                    body.addView(summary);
                    ScrollView scrollView = new ScrollView(ctx);
                    scrollView.addView(body);
                    MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(ctx);
                    builder.setTitle(draft.optString("title"));
                    builder.setView(scrollView);
                    // The start button receives the context and the same draft object that the
                    // dialog's listeners share.
                    builder.setPositiveButton(R.string.wish_start, new DialogClickHandler(8, ctx, draft));
                    builder.setNeutralButton(R.string.wish_save, new WorkoutDialogClickListener(fragment, draft, 0));
                    builder.setNegativeButton(R.string.cancel, null);
                    Dialog dialog = builder.create();
                    // This single runnable is passed to the toggle listener, the chip listener and
                    // the show listener below.
                    CompletionRunnable applyMode = new CompletionRunnable(fragment, draft, restLabel, summary, dialog, 2);
                    // The starting per-exercise rest is the first exercise's restSeconds,
                    // defaulting to 90 when there are no exercises or the key is absent; for
                    // example, restSeconds 60 gives 60. The one-slot array is passed to both
                    // listeners so they share one value.
                    int[] restValue = new int[]{response.optJSONArray("exercises") != null && response.optJSONArray("exercises").length() != 0 ? response.optJSONArray("exercises").optJSONObject(0).optInt("restSeconds", 90) : 90};
                    OptionSelectConsumer applySets = new OptionSelectConsumer(2, values, rest);
                    fmt.check(draft.optBoolean("circuit") ? circBtn.getId() : setsBtn.getId());
                    // A circuit draft starts from roundRestSeconds, defaulting to 90, and any
                    // other draft starts from the exercise rest. check and accept run before the
                    // listeners are added below, so this initial selection does not trigger them.
                    applySets.accept(draft.optBoolean("circuit") ? draft.optInt("roundRestSeconds", 90) : restValue[0]);
                    fmt.addOnButtonCheckedListener(new CircuitToggleListener(draft, response, circBtn, applySets, restValue, applyMode));
                    rest.setOnCheckedStateChangeListener(new ChipCheckListener(draft, restValue, applyMode));
                    dialog.setOnShowListener(new RunOnShowListener(applyMode));
                    dialog.show();
                }
                break;
            default:
                // Modes other than 0 only reload the summary.
                this.fragment.loadSummary();
                break;
        }
    }
}
