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
    // Kind 0 continues to registerPushToken after the confirmation. Kinds 1, 2 and any other value
    // all call onDialogConfirmed.
    switch (kind) {
      case 0:
        {
          fragment.registerPushToken();
          return;
        }
      case 1:
        {
          fragment.onDialogConfirmed();
          return;
        }
      case 2:
        {
          fragment.onDialogConfirmed();
          return;
        }
      default:
        {
          fragment.onDialogConfirmed();
          return;
        }
    }
  }
}
