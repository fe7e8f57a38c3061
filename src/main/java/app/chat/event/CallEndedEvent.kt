/*
 * Event with no readable data; RoomFragment rebuilds its room list when it arrives.
 */
package app.chat.event

class CallEndedEvent(callerId: String) : ChatEvent()
