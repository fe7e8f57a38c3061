/*
 * Creates the RTM client with itself as the client listener, then passes each of the four
 * callbacks it overrides to the listeners registered here, in the order they were added, so
 * several parts of the app can watch one connection; nothing arrives before initialize.
 */
package app.chat.rtm

import android.content.Context
import io.agora.rtm.RtmClient
import io.agora.rtm.RtmClientListener
import io.agora.rtm.RtmMessage
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Owns the RTM client and hands each of its events on to every added listener.
 */
class RtmClientHolder(private val context: Context) : RtmClientListener {
    var client: RtmClient? = null
    /**
     * Copy-on-write, so a listener may add or remove listeners from inside a callback without
     * disturbing the forEach in progress.
     */
    private val listeners = CopyOnWriteArrayList<RtmClientListener>()

    fun initialize(appId: String) {
        client = RtmClient.createInstance(context, appId, this)
    }

    fun addListener(listener: RtmClientListener) {
        if (!listeners.contains(listener)) listeners.add(listener)
    }

    fun removeListener(listener: RtmClientListener) {
        listeners.remove(listener)
    }

    override fun onConnectionStateChanged(state: Int, reason: Int) = listeners.forEach { it.onConnectionStateChanged(state, reason) }
    override fun onMessageReceived(message: RtmMessage, peerId: String) = listeners.forEach { it.onMessageReceived(message, peerId) }
    override fun onTokenExpired() = listeners.forEach { it.onTokenExpired() }
    override fun onPeersOnlineStatusChanged(map: Map<String, Int>) = listeners.forEach { it.onPeersOnlineStatusChanged(map) }
}
