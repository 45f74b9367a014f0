// Stands for Play services' Wearable API (com.google.android.gms.wearable.Wearable), whose clients
// fail without Play services under Robolectric: its Message, Node and Channel clients here talk to
// the StandInWatch connected to the phone. Use with @Config(shadows = ShadowWearable.class).
package stubs.wear;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.wearable.ChannelClient;
import com.google.android.gms.wearable.MessageClient;
import com.google.android.gms.wearable.NodeClient;
import com.google.android.gms.wearable.Wearable;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Wearable.class)
public class ShadowWearable {
    @Implementation
    public static MessageClient getMessageClient(Context context) {
        return new StandInWatch.Messages(context);
    }

    @Implementation
    public static MessageClient getMessageClient(Activity activity) {
        return new StandInWatch.Messages(activity);
    }

    @Implementation
    public static NodeClient getNodeClient(Context context) {
        return new StandInWatch.Nodes(context);
    }

    @Implementation
    public static NodeClient getNodeClient(Activity activity) {
        return new StandInWatch.Nodes(activity);
    }

    @Implementation
    public static ChannelClient getChannelClient(Context context) {
        return new StandInWatch.Channels(context);
    }

    @Implementation
    public static ChannelClient getChannelClient(Activity activity) {
        return new StandInWatch.Channels(activity);
    }
}
