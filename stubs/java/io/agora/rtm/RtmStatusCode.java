// Stand-in for the Agora RTM SDK: one in-memory service shared by every client in the process.
// Whatever one client does is delivered to the other clients synchronously on the calling thread.
package io.agora.rtm;

public class RtmStatusCode {
    public static class ConnectionState {
        public static final int CONNECTION_STATE_DISCONNECTED = 1;
        public static final int CONNECTION_STATE_CONNECTING = 2;
        public static final int CONNECTION_STATE_CONNECTED = 3;
        public static final int CONNECTION_STATE_RECONNECTING = 4;
        public static final int CONNECTION_STATE_ABORTED = 5;
    }

    public static class ConnectionChangeReason {
        public static final int CONNECTION_CHANGE_REASON_LOGIN = 1;
        public static final int CONNECTION_CHANGE_REASON_LOGIN_SUCCESS = 2;
        public static final int CONNECTION_CHANGE_REASON_INTERRUPTED = 4;
        public static final int CONNECTION_CHANGE_REASON_LOGOUT = 5;
        public static final int CONNECTION_CHANGE_REASON_TOKEN_EXPIRED = 7;
    }

    public static class LocalInvitationState {
        public static final int LOCAL_INVITATION_STATE_IDLE = 0;
        public static final int LOCAL_INVITATION_STATE_SENT_TO_REMOTE = 1;
        public static final int LOCAL_INVITATION_STATE_RECEIVED_BY_REMOTE = 2;
        public static final int LOCAL_INVITATION_STATE_ACCEPTED_BY_REMOTE = 3;
        public static final int LOCAL_INVITATION_STATE_REFUSED_BY_REMOTE = 4;
        public static final int LOCAL_INVITATION_STATE_CANCELED = 5;
        public static final int LOCAL_INVITATION_STATE_FAILURE = 6;
    }

    /**
     * Only the OK and peer-offline codes exist in this stub. The SDK's class also defines codes
     * for a peer that does not answer, an expired invitation and a caller who is not logged in.
     */
    public static class LocalInvitationError {
        public static final int LOCAL_INVITATION_ERR_OK = 0;
        public static final int LOCAL_INVITATION_ERR_PEER_OFFLINE = 1;
    }

    public static class RemoteInvitationState {
        public static final int REMOTE_INVITATION_STATE_IDLE = 0;
        public static final int REMOTE_INVITATION_STATE_INVITATION_RECEIVED = 1;
        public static final int REMOTE_INVITATION_STATE_ACCEPT_SENT_TO_LOCAL = 2;
        public static final int REMOTE_INVITATION_STATE_REFUSED = 3;
        public static final int REMOTE_INVITATION_STATE_ACCEPTED = 4;
        public static final int REMOTE_INVITATION_STATE_CANCELED = 5;
        public static final int REMOTE_INVITATION_STATE_FAILURE = 6;
    }
}
