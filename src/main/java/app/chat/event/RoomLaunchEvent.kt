/*
 * Carries a user map; RoomFragment shows its values as the whole room list.
 */
package app.chat.event

import app.chat.model.ChatUser

class RoomLaunchEvent(var list: HashMap<String, ChatUser>) : ChatEvent()
