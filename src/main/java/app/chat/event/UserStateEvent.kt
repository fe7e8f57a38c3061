/*
 * Pairs a chat user with an active flag that starts false.
 */
package app.chat.event

import app.chat.model.ChatUser

class UserStateEvent : ChatEvent() {
    var user: ChatUser? = null
    var active: Boolean = false
}
