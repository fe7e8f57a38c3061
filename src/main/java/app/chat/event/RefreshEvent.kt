/*
 * Event with no readable data; RoomFragment rebuilds its list from the shared participants.
 */
package app.chat.event

class RefreshEvent (value: String?) : ChatEvent()
