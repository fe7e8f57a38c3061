/*
 * Carries an optional map of chat users by key, null by default.
 */
package app.chat.event

import app.chat.model.ChatUser

class RoomSnapshotEvent(var users: HashMap<String, ChatUser>? = null) : ChatEvent()
