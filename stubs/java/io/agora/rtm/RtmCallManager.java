// Stand-in for the Agora RTM SDK: one in-memory service shared by every client in the process.
// Whatever one client does is delivered to the other clients synchronously on the calling thread.
package io.agora.rtm;

import static io.agora.rtm.RtmStatusCode.LocalInvitationState.*;
import static io.agora.rtm.RtmStatusCode.RemoteInvitationState.*;

public class RtmCallManager {
    final RtmClient client;
    RtmCallEventListener listener;

    RtmCallManager(RtmClient client) { this.client = client; }

    public void setEventListener(RtmCallEventListener listener) { this.listener = listener; }

    public LocalInvitation createLocalInvitation(String calleeId) { return new LocalInvitation(calleeId, this); }

    public void sendLocalInvitation(LocalInvitation inv, ResultCallback<Void> cb) {
        if (inv == null || !client.isLoggedIn()) { RtmService.fail(cb, 102, "not logged in"); return; }
        inv.state = LOCAL_INVITATION_STATE_SENT_TO_REMOTE;
        RtmService.ok(cb, null);
        RtmClient callee = RtmService.client(inv.calleeId);
        if (callee == null) {
            inv.state = LOCAL_INVITATION_STATE_FAILURE;
            if (listener != null) listener.onLocalInvitationFailure(inv,
                    RtmStatusCode.LocalInvitationError.LOCAL_INVITATION_ERR_PEER_OFFLINE);
            return;
        }
        inv.state = LOCAL_INVITATION_STATE_RECEIVED_BY_REMOTE;
        RemoteInvitation remote = new RemoteInvitation(client.userId, inv, callee.callManager);
        // Caller hears "received" first, so a callee answering re-entrantly cannot overtake it.
        if (listener != null) listener.onLocalInvitationReceivedByPeer(inv);
        if (callee.callManager.listener != null) callee.callManager.listener.onRemoteInvitationReceived(remote);
    }

    public void acceptRemoteInvitation(RemoteInvitation inv, ResultCallback<Void> cb) {
        if (!pending(inv, cb)) return;
        inv.state = REMOTE_INVITATION_STATE_ACCEPTED;
        inv.local.state = LOCAL_INVITATION_STATE_ACCEPTED_BY_REMOTE;
        RtmService.ok(cb, null);
        if (listener != null) listener.onRemoteInvitationAccepted(inv);
        RtmCallEventListener caller = inv.local.caller.listener;
        // The caller always gets an empty response here, whereas Agora passes on the response that
        // the callee set on the remote invitation.
        if (caller != null) caller.onLocalInvitationAccepted(inv.local, "");
    }

    public void refuseRemoteInvitation(RemoteInvitation inv, ResultCallback<Void> cb) {
        if (!pending(inv, cb)) return;
        inv.state = REMOTE_INVITATION_STATE_REFUSED;
        inv.local.state = LOCAL_INVITATION_STATE_REFUSED_BY_REMOTE;
        RtmService.ok(cb, null);
        if (listener != null) listener.onRemoteInvitationRefused(inv);
        RtmCallEventListener caller = inv.local.caller.listener;
        if (caller != null) caller.onLocalInvitationRefused(inv.local, "");
    }

    private boolean pending(RemoteInvitation inv, ResultCallback<Void> cb) {
        if (inv != null && inv.callee == this && inv.state == REMOTE_INVITATION_STATE_INVITATION_RECEIVED) return true;
        RtmService.fail(cb, 1, "invitation not pending: " + inv);
        return false;
    }
}
