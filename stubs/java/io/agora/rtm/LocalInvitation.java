// Stand-in for the Agora RTM SDK: one in-memory service shared by every client in the process.
// Whatever one client does is delivered to the other clients synchronously on the calling thread.
package io.agora.rtm;

public class LocalInvitation {
    final String calleeId;
    final RtmCallManager caller;
    String content;
    int state = RtmStatusCode.LocalInvitationState.LOCAL_INVITATION_STATE_IDLE;

    LocalInvitation(String calleeId, RtmCallManager caller) {
        this.calleeId = calleeId;
        this.caller = caller;
    }

    public String getCalleeId() { return calleeId; }

    public void setContent(String content) { this.content = content; }

    public String getContent() { return content; }

    public int getState() { return state; }

    @Override
    public String toString() {
        return "LocalInvitation{callee=" + calleeId + ", content=" + content + ", state=" + state + "}";
    }
}
