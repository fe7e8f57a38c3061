/*
 * Marker event with no data; its type alone is the signal.
 */
package app.chat.event

class ConnectedEvent : ChatEvent()
