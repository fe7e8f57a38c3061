/*
 * Marker event with no data; subscribers react to its type.
 */
package app.chat.event

class DisconnectEvent : ChatEvent()
