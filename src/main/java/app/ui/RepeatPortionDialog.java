/*
 * Builds and shows, in code, the dialog for repeating a logged scene's portions. It has a checkbox
 * row and an amount field for each portion, a row of scale buttons, a total line and an error
 * line. Portions come from the scene's items array as PortionItem objects, and each row's widgets
 * are stored back into its item. The updateTotal task is shared by the scale buttons, the amount
 * watchers and the checkbox listeners. The scene id, items and onAdded go to the dialog's show
 * listener.
 */
package app.ui;

import android.content.Context;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.appcompat.app.AlertDialog;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import app.healthdata.internal.AppUtils;
import app.json.JsonHelper;
import app.listeners.SwitchTextWatcher;
import app.training.CheckedChangeListener;
import app.views.ViewFactory;

import com.talrino.nourish.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.checkbox.MaterialCheckBox;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class RepeatPortionDialog {
  /**
   * Each factor gets one button, in this order, labelled with a multiplication sign before the
   * formatted factor.
   */
  public static final double[] scaleFactors = {0.5, 1, 1.5, 2};

  /**
   * Returns full-width, wrap-height layout params whose top margin is given in dp and converted
   * with ViewFactory.dp.
   */
  public static LinearLayout.LayoutParams paramsWithTopMargin(Context context, int marginDp) {
    LinearLayout.LayoutParams params =
        new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    params.topMargin = ViewFactory.dp(context, marginDp);
    return params;
  }

  public static void showRepeatDialog(Context context, JSONObject scene, Runnable onAdded) {
    long sceneId = scene.optLong("id");
    ArrayList<PortionItem> items = new ArrayList<>();
    JSONArray portions = scene.optJSONArray("items");
    // A missing items array gives no portions. Entries that are not objects, or whose id is 0 or
    // below, are skipped.
    for (int i = 0; portions != null && i < portions.length(); i++) {
      JSONObject item = portions.optJSONObject(i);
      if (item != null && item.optLong("id") > 0) items.add(new PortionItem(item));
    }
    // Without a positive scene id and at least one portion, no dialog is shown and onAdded is
    // never called.
    if (sceneId <= 0 || items.isEmpty()) return;

    LinearLayout content = new LinearLayout(context);
    content.setOrientation(LinearLayout.VERTICAL);
    int side = ViewFactory.dp(context, 22);
    content.setPadding(side, ViewFactory.dp(context, 8), side, 0);

    TextView hint =
        ViewFactory.createText(context, context.getString(R.string.repeat_portions_hint), 13, R.color.text_secondary, false);
    content.addView(hint);

    TextView totalText = ViewFactory.createText(context, "", 14, R.color.text_primary, true);
    // The task is created before any row exists, but it first runs only after every row and the
    // total line have been added.
    androidx.emoji2.text.ScreenTask updateTotal = new androidx.emoji2.text.ScreenTask(context, items, totalText, 10);

    LinearLayout scaleRow = new LinearLayout(context);
    scaleRow.setOrientation(LinearLayout.HORIZONTAL);
    scaleRow.setGravity(Gravity.CENTER_VERTICAL);
    TextView scaleLabel =
        ViewFactory.createText(context, context.getString(R.string.repeat_scale_label), 12, R.color.text_muted, true);
    scaleRow.addView(scaleLabel);
    for (double factor : scaleFactors) {
      MaterialButton scaleButton = new MaterialButton(context, null, R.attr.materialButtonOutlinedStyle);
      scaleButton.setText("×" + AppUtils.formatNumber(factor));
      scaleButton.setAllCaps(false);
      // Every scale button gets the whole item list, its own factor and the shared total task.
      scaleButton.setOnClickListener(new SelectAllListener(items, factor, updateTotal));
      LinearLayout.LayoutParams buttonParams =
          new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
      buttonParams.leftMargin = ViewFactory.dp(context, 6);
      scaleRow.addView(scaleButton, buttonParams);
    }
    HorizontalScrollView scaleScroll = new HorizontalScrollView(context);
    scaleScroll.setHorizontalScrollBarEnabled(false);
    scaleScroll.addView(scaleRow);
    content.addView(scaleScroll, paramsWithTopMargin(context, 14));

    for (PortionItem item : items) {
      LinearLayout row = new LinearLayout(context);
      row.setOrientation(LinearLayout.VERTICAL);

      LinearLayout header = new LinearLayout(context);
      header.setOrientation(LinearLayout.HORIZONTAL);
      header.setGravity(Gravity.CENTER_VERTICAL);
      item.selected = new MaterialCheckBox(context, null);
      // Every portion starts checked, matching the default of true for userSelected in
      // PortionItem.
      item.selected.setChecked(true);
      item.selected.setText(item.displayName);
      item.selected.setTextSize(15);
      item.selected.setTextColor(ContextCompat.getColor(context, R.color.text_primary));
      header.addView(item.selected, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
      item.summary = ViewFactory.createText(context, "", 14, R.color.text_primary, true);
      header.addView(item.summary);
      row.addView(header);

      LinearLayout amountRow = new LinearLayout(context);
      amountRow.setOrientation(LinearLayout.HORIZONTAL);
      amountRow.setGravity(Gravity.CENTER_VERTICAL);
      LinearLayout.LayoutParams amountRowParams =
          new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
      amountRowParams.leftMargin = ViewFactory.dp(context, 36);

      // A valid portion shows its logged amount and unit; a portion without a positive amount
      // shows the fixed-portion text instead.
      String helper = item.valid
          ? context.getString(
              R.string.repeat_logged_as,
              AppUtils.formatNumber(item.amount),
              ViewFactory.formatUnit(context, item.unit, item.amount))
          : context.getString(R.string.repeat_fixed_portion);
      TextView helperText = ViewFactory.createText(context, helper, 12, R.color.text_secondary, false);
      amountRow.addView(helperText, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
      item.amountInput = new EditText(context);
      item.amountInput.setInputType(
          InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
      // The field starts with the logged amount even for an invalid portion; refreshAmountState
      // then disables and dims that field.
      item.amountInput.setText(AppUtils.formatDecimal(item.amount));
      item.amountInput.setGravity(Gravity.END);
      item.amountInput.setTextSize(15);
      item.amountInput.setContentDescription(
          context.getString(R.string.amount) + " · " + item.displayName);
      amountRow.addView(item.amountInput, new LinearLayout.LayoutParams(ViewFactory.dp(context, 96), LayoutParams.WRAP_CONTENT));
      TextView unitText = ViewFactory.createText(context, ViewFactory.formatUnit(context, item.unit, item.amount), 13, R.color.text_secondary, true);
      LinearLayout.LayoutParams unitParams =
          new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
      unitParams.leftMargin = ViewFactory.dp(context, 8);
      amountRow.addView(unitText, unitParams);
      row.addView(amountRow, amountRowParams);

      // The listeners are attached after the starting text and checked state are set, so building
      // the row does not fire them.
      item.amountInput.addTextChangedListener(new SwitchTextWatcher(item, updateTotal));
      item.selected.setOnCheckedChangeListener(new CheckedChangeListener(1, item, updateTotal));
      // Sets the field's enabled state and opacity from selection and validity before the user
      // changes anything.
      PortionItem.refreshAmountState(item);
      content.addView(row, paramsWithTopMargin(context, 12));
    }

    TextView error = ViewFactory.createText(context, "", 13, R.color.danger, false);
    error.setVisibility(View.GONE);
    // The total and error lines are added after all portion rows, so they sit at the bottom of the
    // scrolling content.
    content.addView(totalText, paramsWithTopMargin(context, 16));
    content.addView(error, paramsWithTopMargin(context, 8));
    ScrollView scrollView = new ScrollView(context);
    scrollView.addView(content);
    // Runs once so the total line is filled in before the dialog appears.
    updateTotal.run();

    MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context);
    builder.setTitle(JsonHelper.optFirst(scene, "displayTitle", "title"));
    builder.setView(scrollView);
    builder.setNegativeButton(R.string.cancel, null);
    // Add gets no listener here. Its button exists only once the dialog is shown, so the show
    // listener receives the dialog, the error view, the scene id, the items and onAdded.
    builder.setPositiveButton(R.string.add, null);
    AlertDialog dialog = builder.create();
    dialog.setOnShowListener(new DialogShowListener(dialog, context, error, sceneId, items, onAdded));
    dialog.show();
  }
}
