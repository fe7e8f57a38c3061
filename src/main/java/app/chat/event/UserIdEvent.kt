/*
 * Carries a numeric user id; RoomFragment posts it for member ids missing from the student
 * records.
 */
package app.chat.event

class UserIdEvent(var userId: Int? = null) : ChatEvent()
