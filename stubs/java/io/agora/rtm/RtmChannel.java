// Stand-in for the Agora RTM SDK: one in-memory service shared by every client in the process.
// Whatever one client does is delivered to the other clients synchronously on the calling thread.
package io.agora.rtm;

import java.util.ArrayList;
import java.util.List;

public class RtmChannel {
    final String id;
    final RtmChannelListener listener;
    final RtmClient client;

    RtmChannel(String id, RtmChannelListener listener, RtmClient client) {
        this.id = id;
        this.listener = listener;
        this.client = client;
    }

    private RtmChannelMember self() { return new RtmChannelMember(client.userId, id); }

    private boolean isJoined() { return RtmService.members(id).contains(this); }

    public void join(ResultCallback<Void> cb) {
        if (!client.isLoggedIn()) { RtmService.fail(cb, 102, "not logged in"); return; }
        List<RtmChannel> others = RtmService.join(this);
        if (others == null) { RtmService.fail(cb, 2, "already joined"); return; }
        RtmChannelMember me = self();
        for (RtmChannel o : others) {
            if (o.listener == null) continue;
            o.listener.onMemberJoined(me);
            o.listener.onMemberCountUpdated(RtmService.members(id).size());
        }
        RtmService.ok(cb, null);
    }

    public void leave(ResultCallback<Void> cb) {
        if (leaveSilently()) RtmService.ok(cb, null);
        else RtmService.fail(cb, 2, "not joined");
    }

    /** Leaves if joined and tells the other members; returns whether it was joined. */
    boolean leaveSilently() {
        RtmChannelMember me = self();
        if (!RtmService.leave(this)) return false;
        for (RtmChannel o : RtmService.members(id)) {
            if (o.listener == null) continue;
            o.listener.onMemberLeft(me);
            o.listener.onMemberCountUpdated(RtmService.members(id).size());
        }
        return true;
    }

    public void release() {
        leaveSilently();
        client.created.remove(this);
    }

    public void sendMessage(RtmMessage message, ResultCallback<Void> cb) {
        if (!client.isLoggedIn() || !isJoined()) { RtmService.fail(cb, 2, "not joined"); return; }
        RtmChannelMember me = self();
        for (RtmChannel o : RtmService.members(id)) {
            // Receivers get a new message that holds only the sender's text; Agora's received
            // messages also carry values such as the server receive timestamp.
            if (o != this && o.listener != null) o.listener.onMessageReceived(new RtmMessage(message.getText()), me);
        }
        RtmService.ok(cb, null);
    }

    public void getMembers(ResultCallback<List<RtmChannelMember>> cb) {
        if (!isJoined()) { RtmService.fail(cb, 2, "not joined"); return; }
        List<RtmChannelMember> result = new ArrayList<>();
        for (RtmChannel m : RtmService.members(id)) result.add(new RtmChannelMember(m.client.userId, id));
        RtmService.ok(cb, result);
    }
}
