/*
 * Carries a connection state as a plain string for bus subscribers.
 */
package app.chat.event

class ConnectionStateEvent(var state: String) : ChatEvent()
