// Stands for a Wear OS watch paired over Bluetooth and for the Play services layer between it and
// the phone: the phone's Message, Node and Channel clients (handed out by ShadowWearable) reach the
// connected watch; the watch answers a pair request with a pair-result message and sends a run over
// a channel, which is handed to the app's WearableListenerService declared for CHANNEL_EVENT.
package stubs.wear;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;

import com.google.android.gms.common.api.GoogleApi;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.gms.wearable.ChannelClient;
import com.google.android.gms.wearable.MessageClient;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeClient;
import com.google.android.gms.wearable.WearableListenerService;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Each connect call replaces the shared lists of connected watches and phone listeners, so one
 * watch is live per test. Phone messages reach that watch synchronously, while its replies and
 * channel openings reach the app's listeners and a freshly built listener service.
 */
public final class StandInWatch implements Node {
    /** The watches connected to the phone now. */
    public static final List<StandInWatch> CONNECTED = new CopyOnWriteArrayList<>();
    /** The phone's message listeners (MessageClient.addListener). */
    static final List<MessageClient.OnMessageReceivedListener> LISTENERS = new CopyOnWriteArrayList<>();

    public final String id, name;
    /** The pairId the watch was last paired with (null: never). */
    public volatile String pairId;
    /** What the phone answered on the last run channel, once it closed it. */
    public volatile String channelReply;
    public volatile boolean channelClosed;

    public StandInWatch(String id, String name) {
        this.id = id;
        this.name = name;
    }

    /** Connects a watch to the phone (and forgets the watches and listeners of an earlier test). */
    public static StandInWatch connect(String id, String name) {
        CONNECTED.clear();
        LISTENERS.clear();
        StandInWatch w = new StandInWatch(id, name);
        CONNECTED.add(w);
        return w;
    }

    @Override public String getId() {
        return id;
    }

    @Override public String getDisplayName() {
        return name;
    }

    @Override public boolean isNearby() {
        return true;
    }

    static StandInWatch find(String nodeId) {
        for (StandInWatch w : CONNECTED) if (w.id.equals(nodeId)) return w;
        return null;
    }

    /** A message from the phone: the watch keeps a pair request's pairId and answers "ok". */
    void receive(String path, byte[] data) throws Exception {
        if (!"/donekind/v1/pair".equals(path)) return;
        pairId = new JSONObject(new String(data, StandardCharsets.UTF_8)).getString("pairId");
        byte[] reply = new JSONObject().put("pairId", pairId).put("status", "ok").toString().getBytes(StandardCharsets.UTF_8);
        deliver(event("/donekind/v1/pair-result", reply));
    }

    MessageEvent event(String path, byte[] data) {
        return new MessageEvent() {
            @Override public int getRequestId() {
                return 0;
            }

            @Override public String getPath() {
                return path;
            }

            @Override public byte[] getData() {
                return data;
            }

            @Override public String getSourceNodeId() {
                return id;
            }
        };
    }

    /** A watch message reaches the phone's listeners and its listener service, on the main thread. */
    static void deliver(MessageEvent e) {
        new Handler(Looper.getMainLooper()).post(() -> {
            for (MessageClient.OnMessageReceivedListener l : LISTENERS) l.onMessageReceived(e);
            WearableListenerService service = service("com.google.android.gms.wearable.MESSAGE_RECEIVED", e.getSourceNodeId(), e.getPath());
            if (service != null) service.onMessageReceived(e);
        });
    }

    /** The app's listener service declared for the event (wear://node/path), created as Play services binds it. */
    static WearableListenerService service(String action, String nodeId, String path) {
        Context app = RuntimeEnvironment.getApplication();
        Intent event = new Intent(action, Uri.parse("wear://" + nodeId + path)).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentServices(event, 0);
        if (found.isEmpty()) return null;
        try {
            Class<? extends WearableListenerService> c = Class.forName(found.get(0).serviceInfo.name).asSubclass(WearableListenerService.class);
            return Robolectric.buildService(c).create().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The watch opens a channel on the path and writes the body; the app's listener service gets it
     * on a background thread. channelReply holds what the phone wrote once the phone closes it.
     */
    public Thread openChannel(String path, JSONObject body) {
        channelClosed = false;
        channelReply = null;
        WearableListenerService service = service("com.google.android.gms.wearable.CHANNEL_EVENT", id, path);
        StandInChannel ch = new StandInChannel(this, path, body.toString().getBytes(StandardCharsets.UTF_8));
        Thread t = new Thread(() -> service.onChannelOpened(ch), "wearable-listener");
        t.start();
        return t;
    }

    /** One channel between the phone and a watch: the watch's bytes in, the phone's bytes out. */
    static final class StandInChannel implements ChannelClient.Channel {
        final StandInWatch watch;
        final String path;
        final byte[] fromWatch;
        final ByteArrayOutputStream toWatch = new ByteArrayOutputStream();

        StandInChannel(StandInWatch watch, String path, byte[] fromWatch) {
            this.watch = watch;
            this.path = path;
            this.fromWatch = fromWatch;
        }

        @Override public String getNodeId() {
            return watch.id;
        }

        @Override public String getPath() {
            return path;
        }

        @Override public int describeContents() {
            return 0;
        }

        @Override public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(watch.id);
            dest.writeString(path);
        }

        void close() {
            watch.channelReply = new String(toWatch.toByteArray(), StandardCharsets.UTF_8);
            watch.channelClosed = true;
        }
    }

    static final class Messages extends MessageClient {
        Messages(Context context) {
            super(context, GoogleApi.Settings.DEFAULT_SETTINGS);
        }

        @Override public Task<Integer> sendMessage(String nodeId, String path, byte[] data) {
            StandInWatch w = find(nodeId);
            if (w == null) return Tasks.forException(new IllegalStateException("Node not connected: " + nodeId));
            try {
                w.receive(path, data);
            } catch (Exception e) {
                return Tasks.forException(e);
            }
            return Tasks.forResult(1);
        }

        @Override public Task<byte[]> sendRequest(String nodeId, String path, byte[] data) {
            // Requests and RPC services are not supported and always fail here, whereas Play
            // services routes them to the node.
            return Tasks.forException(new UnsupportedOperationException());
        }

        @Override public Task<Void> addRpcService(RpcService service, String path) {
            return Tasks.forException(new UnsupportedOperationException());
        }

        @Override public Task<Void> addRpcService(RpcService service, String path, String nodeId) {
            return Tasks.forException(new UnsupportedOperationException());
        }

        @Override public Task<Boolean> removeRpcService(RpcService service) {
            return Tasks.forException(new UnsupportedOperationException());
        }

        @Override public Task<Void> addListener(OnMessageReceivedListener listener) {
            LISTENERS.add(listener);
            return Tasks.forResult(null);
        }

        /**
         * The URI and filter are ignored, so this listener gets every message, unlike Play
         * services, which only passes on messages matching the URI.
         */
        @Override public Task<Void> addListener(OnMessageReceivedListener listener, Uri uri, int filter) {
            return addListener(listener);
        }

        @Override public Task<Boolean> removeListener(OnMessageReceivedListener listener) {
            return Tasks.forResult(LISTENERS.remove(listener));
        }
    }

    static final class Nodes extends NodeClient {
        Nodes(Context context) {
            super(context, GoogleApi.Settings.DEFAULT_SETTINGS);
        }

        @Override public Task<Node> getLocalNode() {
            return Tasks.forResult(new StandInWatch("phone", "Phone"));
        }

        @Override public Task<List<Node>> getConnectedNodes() {
            return Tasks.forResult(Collections.unmodifiableList(new ArrayList<Node>(CONNECTED)));
        }

        @Override public Task<String> getNodeId(String nodeId) {
            return Tasks.forResult(nodeId);
        }

        @Override public Task<String> getCompanionPackageForNode(String nodeId) {
            return Tasks.forResult(RuntimeEnvironment.getApplication().getPackageName());
        }
    }

    static final class Channels extends ChannelClient {
        Channels(Context context) {
            super(context, GoogleApi.Settings.DEFAULT_SETTINGS);
        }

        @Override public Task<Channel> openChannel(String nodeId, String path) {
            StandInWatch w = find(nodeId);
            return w == null ? Tasks.forException(new IllegalStateException("Node not connected: " + nodeId))
                    : Tasks.forResult(new StandInChannel(w, path, new byte[0]));
        }

        @Override public Task<InputStream> getInputStream(Channel channel) {
            return Tasks.forResult(new ByteArrayInputStream(((StandInChannel) channel).fromWatch));
        }

        @Override public Task<OutputStream> getOutputStream(Channel channel) {
            return Tasks.forResult(((StandInChannel) channel).toWatch);
        }

        @Override public Task<Void> close(Channel channel) {
            ((StandInChannel) channel).close();
            return Tasks.forResult(null);
        }

        /**
         * The error code is ignored, and closing works as a plain close.
         */
        @Override public Task<Void> close(Channel channel, int errorCode) {
            return close(channel);
        }

        /**
         * Callbacks are dropped, so no channel open or close events ever reach them, unlike Play
         * services.
         */
        @Override public Task<Void> registerChannelCallback(ChannelCallback callback) {
            return Tasks.forResult(null);
        }

        @Override public Task<Boolean> unregisterChannelCallback(ChannelCallback callback) {
            return Tasks.forResult(true);
        }

        @Override public Task<Void> registerChannelCallback(Channel channel, ChannelCallback callback) {
            return Tasks.forResult(null);
        }

        @Override public Task<Boolean> unregisterChannelCallback(Channel channel, ChannelCallback callback) {
            return Tasks.forResult(true);
        }

        /**
         * File transfer over a channel always fails here.
         */
        @Override public Task<Void> receiveFile(Channel channel, Uri uri, boolean append) {
            return Tasks.forException(new UnsupportedOperationException("no files on this watch"));
        }

        @Override public Task<Void> sendFile(Channel channel, Uri uri) {
            return Tasks.forException(new UnsupportedOperationException("no files on this watch"));
        }

        @Override public Task<Void> sendFile(Channel channel, Uri uri, long offset, long length) {
            return Tasks.forException(new UnsupportedOperationException("no files on this watch"));
        }
    }
}
