// Stand-in for the Agora RTM SDK: one in-memory service shared by every client in the process.
// Whatever one client does is delivered to the other clients synchronously on the calling thread.
package io.agora.rtm;

public class ErrorInfo {
    private final int code;
    private final String desc;

    public ErrorInfo(int code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    public int getErrorCode() { return code; }

    public String getErrorDescription() { return desc; }

    @Override
    public String toString() { return "ErrorInfo{code=" + code + ", desc=" + desc + "}"; }
}
