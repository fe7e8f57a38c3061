/*
 * Marker event with no fields; subscribers match it by type.
 */
package app.chat.event

class PingEvent : ChatEvent()
