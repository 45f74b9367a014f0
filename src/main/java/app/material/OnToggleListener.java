package app.material;

public interface OnToggleListener {

  /**
   * Receives the id of the toggled view and whether it is now selected.
   */
  void onToggle(int viewId, boolean isSelected);
}
