/*
 * Handles a new choice in the scene mode radio group by reading the checked button's tag as the
 * mode string. Choosing OWN while the int mode is 0 opens the AI connect dialog for the scene.
 * Every other choice is sent as a PUT to the scenes mode endpoint, with ProfileLoadCallback kind 1
 * handling the reply.
 */
package app.ui;

import android.content.Context;
import android.widget.RadioGroup;

import api.NourishApi;

import org.json.JSONObject;

public final class ModeCheckedListener
    implements RadioGroup.OnCheckedChangeListener {
  public final ProfileFragment fragment;
  public final int mode;
  public final JSONObject scene;
  public final Context context;

  public ModeCheckedListener(
      ProfileFragment fragment, int mode,
      JSONObject scene, Context context) {
    this.fragment = fragment;
    this.mode = mode;
    this.scene = scene;
    this.context = context;
  }

  @Override
  public void onCheckedChanged(
      RadioGroup group, int checkedId) {
    {
      String mode =
          String.valueOf(group.findViewById(checkedId)
              .getTag());
      // this.mode is the int from the constructor, separate from the local string of the same
      // name.
      if ("OWN".equals(mode) && this.mode == 0) {
        fragment.showAiConnectDialog(scene);
      } else {
        try {
          NourishApi.getInstance(context)
              .putRequest(
                  "/api/scenes/mode",
                  new JSONObject().put("mode", mode),
                  new ProfileLoadCallback(fragment, 1));
        } catch (Exception ignored) {
        }
      }
    }
  }
}
