// Stand-in for the Agora RTM SDK: one in-memory service shared by every client in the process.
// Whatever one client does is delivered to the other clients synchronously on the calling thread.
package io.agora.rtm;

import android.content.Context;
import java.util.ArrayList;
import java.util.List;

public class RtmClient {
    final String appId;
    final RtmClientListener listener;
    final RtmCallManager callManager = new RtmCallManager(this);
    final List<RtmChannel> created = new ArrayList<>();
    String userId;

    RtmClient(String appId, RtmClientListener listener) {
        this.appId = appId;
        this.listener = listener;
    }

    public static RtmClient createInstance(Context context, String appId, RtmClientListener listener) {
        // The context is ignored and nothing is checked here; Agora's createInstance can throw,
        // for example on an invalid app id, while this stub fails on that only at login.
        return new RtmClient(appId, listener);
    }

    /** True while this client is the service's logged-in client for its user id. */
    boolean isLoggedIn() {
        return userId != null && RtmService.client(userId) == this;
    }

    void notifyState(int state, int reason) {
        if (listener != null) listener.onConnectionStateChanged(state, reason);
    }

    public void login(String token, String userId, ResultCallback<Void> cb) {
        if (appId == null || appId.isEmpty()) { RtmService.fail(cb, 101, "invalid app id"); return; }
        if (userId == null || userId.isEmpty()) { RtmService.fail(cb, 3, "invalid user id"); return; }
        if (isLoggedIn()) { RtmService.fail(cb, 8, "already logged in"); return; }
        boolean taken;
        synchronized (RtmService.class) {
            taken = RtmService.clients.containsKey(userId);
            if (!taken) {
                RtmService.clients.put(userId, this);
                this.userId = userId;
            }
        }
        // A login with a user id that is already in use fails here with code 8, whereas in Agora
        // the new login succeeds and the earlier instance is dropped with reason REMOTE_LOGIN.
        if (taken) { RtmService.fail(cb, 8, "user id already logged in: " + userId); return; }
        notifyState(RtmStatusCode.ConnectionState.CONNECTION_STATE_CONNECTING,
                RtmStatusCode.ConnectionChangeReason.CONNECTION_CHANGE_REASON_LOGIN);
        notifyState(RtmStatusCode.ConnectionState.CONNECTION_STATE_CONNECTED,
                RtmStatusCode.ConnectionChangeReason.CONNECTION_CHANGE_REASON_LOGIN_SUCCESS);
        RtmService.ok(cb, null);
    }

    public void logout(ResultCallback<Void> cb) {
        if (!isLoggedIn()) { RtmService.fail(cb, 102, "not logged in"); return; }
        synchronized (RtmService.class) {
            RtmService.clients.remove(userId);
            RtmService.attributes.remove(userId);
        }
        for (RtmChannel ch : new ArrayList<>(created)) ch.leaveSilently();
        userId = null;
        notifyState(RtmStatusCode.ConnectionState.CONNECTION_STATE_DISCONNECTED,
                RtmStatusCode.ConnectionChangeReason.CONNECTION_CHANGE_REASON_LOGOUT);
        RtmService.ok(cb, null);
    }

    public RtmChannel createChannel(String channelId, RtmChannelListener listener) {
        RtmChannel ch = new RtmChannel(channelId, listener, this);
        created.add(ch);
        return ch;
    }

    public RtmCallManager getRtmCallManager() { return callManager; }

    public RtmMessage createMessage() { return new RtmMessage(); }

    public void setLocalUserAttributes(List<RtmAttribute> attributes, ResultCallback<Void> cb) {
        if (!isLoggedIn()) { RtmService.fail(cb, 102, "not logged in"); return; }
        synchronized (RtmService.class) {
            RtmService.attributes.put(userId, attributes == null ? new ArrayList<>() : new ArrayList<>(attributes));
        }
        RtmService.ok(cb, null);
    }

    public void getUserAttributes(String userId, ResultCallback<List<RtmAttribute>> cb) {
        List<RtmAttribute> result = null;
        synchronized (RtmService.class) {
            if (isLoggedIn() && RtmService.clients.containsKey(userId)) {
                List<RtmAttribute> a = RtmService.attributes.get(userId);
                result = a == null ? new ArrayList<>() : new ArrayList<>(a);
            }
        }
        if (result == null) RtmService.fail(cb, 3, "user not online: " + userId);
        else RtmService.ok(cb, result);
    }

    public void sendMessageToPeer(String peerId, RtmMessage message, ResultCallback<Void> cb) {
        if (!isLoggedIn()) { RtmService.fail(cb, 102, "not logged in"); return; }
        RtmClient peer = RtmService.client(peerId);
        if (peer == null) { RtmService.fail(cb, 3, "peer offline: " + peerId); return; }
        if (peer.listener != null) peer.listener.onMessageReceived(new RtmMessage(message.getText()), userId);
        RtmService.ok(cb, null);
    }
}
