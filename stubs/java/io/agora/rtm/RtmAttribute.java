// Stand-in for the Agora RTM SDK: one in-memory service shared by every client in the process.
// Whatever one client does is delivered to the other clients synchronously on the calling thread.
package io.agora.rtm;

public class RtmAttribute {
    private final String key;
    private final String value;

    public RtmAttribute(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() { return key; }

    public String getValue() { return value; }

    @Override
    public String toString() { return key + "=" + value; }
}
