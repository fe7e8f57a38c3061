// Stand-in for the Agora RTM SDK: one in-memory service shared by every client in the process.
// Whatever one client does is delivered to the other clients synchronously on the calling thread.
package io.agora.rtm;

public class RtmMessage {
    private String text;

    RtmMessage() {}

    RtmMessage(String text) { this.text = text; }

    public String getText() { return text; }

    public void setText(String text) { this.text = text; }

    @Override
    public String toString() { return "RtmMessage{" + text + "}"; }
}
