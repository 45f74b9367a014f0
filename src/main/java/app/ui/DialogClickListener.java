/*
 * Sends a dialog button press on the profile screen either to logout or to reloading the scenes,
 * chosen by the kind fixed at construction. The which argument is ignored.
 */
package app.ui;

import android.content.DialogInterface;

public final class DialogClickListener implements DialogInterface.OnClickListener {
  public final int kind;
  public final ProfileFragment fragment;

  public DialogClickListener(ProfileFragment fragment, int kind) {
    this.kind = kind;
    this.fragment = fragment;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    // Kind 0 continues to logout after the confirmation. Kinds 1, 2 and any other value all
    // reload the scenes.
    switch (kind) {
      case 0:
        {
          fragment.logout();
          return;
        }
      case 1:
        {
          fragment.loadScenes();
          return;
        }
      case 2:
        {
          fragment.loadScenes();
          return;
        }
      default:
        {
          fragment.loadScenes();
          return;
        }
    }
  }
}
