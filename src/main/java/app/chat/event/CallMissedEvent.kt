/*
 * Event with no readable data; RoomFragment rebuilds its room list on it.
 */
package app.chat.event

class CallMissedEvent(callerId: String) : ChatEvent()
