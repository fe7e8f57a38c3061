package app.chat.rtm

/**
 * Peer-to-peer messages, kept by sender id in arrival order.
 */
object PeerMessageStore {
    /**
     * Null texts are kept too, so a list's size counts every message that arrived.
     */
    val messages = HashMap<String, MutableList<String?>>()

    @Synchronized
    fun addMessage(peerId: String, text: String?) {
        messages.getOrPut(peerId) { ArrayList() }.add(text)
    }

    @Synchronized
    fun clear() = messages.clear()
}
