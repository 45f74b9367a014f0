/*
 * Loads the today screen's data, where kind 0 loads only if the fragment is still attached and
 * every other kind loads without that check.
 */
package app.ui;

public final class ActionRunnable implements Runnable {
  public final int kind;
  public final TodayFragment fragment;

  public ActionRunnable(TodayFragment fragment, int kind) {
    this.kind = kind;
    this.fragment = fragment;
  }

  @Override
  public void run() {
    switch (kind) {
      case 0:
        {
          if (fragment.isAdded()) fragment.loadTodayData();
          return;
        }
      default:
        {
          fragment.loadTodayData();
          return;
        }
    }
  }
}
