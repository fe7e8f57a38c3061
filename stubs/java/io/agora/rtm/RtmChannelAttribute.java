// Stand-in for the Agora RTM SDK: one in-memory service shared by every client in the process.
// Whatever one client does is delivered to the other clients synchronously on the calling thread.
package io.agora.rtm;

/** Only used as a list element type in RtmChannelListener.onAttributesUpdated. */
public class RtmChannelAttribute {
}
