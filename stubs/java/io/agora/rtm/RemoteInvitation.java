// Stand-in for the Agora RTM SDK: one in-memory service shared by every client in the process.
// Whatever one client does is delivered to the other clients synchronously on the calling thread.
package io.agora.rtm;

public class RemoteInvitation {
    final String callerId;
    final String content;
    final LocalInvitation local;
    final RtmCallManager callee;
    int state = RtmStatusCode.RemoteInvitationState.REMOTE_INVITATION_STATE_INVITATION_RECEIVED;

    RemoteInvitation(String callerId, LocalInvitation local, RtmCallManager callee) {
        this.callerId = callerId;
        this.content = local.content;
        this.local = local;
        this.callee = callee;
    }

    public String getCallerId() { return callerId; }

    public String getContent() { return content; }

    public int getState() { return state; }

    @Override
    public String toString() {
        return "RemoteInvitation{caller=" + callerId + ", content=" + content + ", state=" + state + "}";
    }
}
