/*
 * Functional interface, so a lambda can supply onToggle. The default onButtonChecked forwards the
 * checked button id and its new state unchanged.
 */
package app.material;

import com.google.android.material.button.MaterialButtonToggleGroup;

/**
 * MaterialButtonToggleGroup's OnButtonCheckedListener, whose group parameter the callers don't use.
 */
public interface OnToggleListener extends MaterialButtonToggleGroup.OnButtonCheckedListener {

  void onToggle(int viewId, boolean isSelected);

  @Override
  default void onButtonChecked(MaterialButtonToggleGroup group, int checkedId, boolean isChecked) {
    onToggle(checkedId, isChecked);
  }
}
