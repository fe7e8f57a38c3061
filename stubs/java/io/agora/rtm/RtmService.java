// Stand-in for the Agora RTM SDK: one in-memory service shared by every client in the process.
// Whatever one client does is delivered to the other clients synchronously on the calling thread.
package io.agora.rtm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The shared in-memory service. State is guarded by the class lock; callbacks run outside it. */
public final class RtmService {
    static final Map<String, RtmClient> clients = new LinkedHashMap<>();
    static final Map<String, List<RtmChannel>> channels = new LinkedHashMap<>();
    static final Map<String, List<RtmAttribute>> attributes = new HashMap<>();

    private RtmService() {}

    /** That client's listener gets (RECONNECTING, INTERRUPTED). */
    public static void dropConnection(String userId) {
        RtmClient c = client(userId);
        if (c != null) c.notifyState(RtmStatusCode.ConnectionState.CONNECTION_STATE_RECONNECTING,
                RtmStatusCode.ConnectionChangeReason.CONNECTION_CHANGE_REASON_INTERRUPTED);
    }

    /** That client's listener gets (CONNECTED, LOGIN_SUCCESS). */
    public static void restoreConnection(String userId) {
        RtmClient c = client(userId);
        if (c != null) c.notifyState(RtmStatusCode.ConnectionState.CONNECTION_STATE_CONNECTED,
                RtmStatusCode.ConnectionChangeReason.CONNECTION_CHANGE_REASON_LOGIN_SUCCESS);
    }

    /** That client's listener gets onTokenExpired(). */
    public static void expireToken(String userId) {
        RtmClient c = client(userId);
        if (c != null && c.listener != null) c.listener.onTokenExpired();
    }

    /** Forgets every client, channel membership and attribute (no callbacks). */
    public static synchronized void reset() {
        clients.clear();
        channels.clear();
        attributes.clear();
    }

    static synchronized RtmClient client(String userId) {
        return userId == null ? null : clients.get(userId);
    }

    /** Snapshot of the channel instances currently joined to channelId. */
    static synchronized List<RtmChannel> members(String channelId) {
        List<RtmChannel> l = channels.get(channelId);
        return l == null ? new ArrayList<>() : new ArrayList<>(l);
    }

    /** Adds ch; returns the other members before the join, or null if ch was already joined. */
    static synchronized List<RtmChannel> join(RtmChannel ch) {
        List<RtmChannel> l = channels.computeIfAbsent(ch.id, k -> new ArrayList<>());
        if (l.contains(ch)) return null;
        List<RtmChannel> others = new ArrayList<>(l);
        l.add(ch);
        return others;
    }

    /** Removes ch; returns false if it was not joined. */
    static synchronized boolean leave(RtmChannel ch) {
        List<RtmChannel> l = channels.get(ch.id);
        if (l == null || !l.remove(ch)) return false;
        if (l.isEmpty()) channels.remove(ch.id);
        return true;
    }

    static <T> void ok(ResultCallback<T> cb, T value) {
        if (cb != null) cb.onSuccess(value);
    }

    static void fail(ResultCallback<?> cb, int code, String desc) {
        if (cb != null) cb.onFailure(new ErrorInfo(code, desc));
    }
}
