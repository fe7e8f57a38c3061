/*
 * Holds a uid and an online flag; the no-argument constructor leaves them empty and false.
 */
package app.chat.model

class ChatParticipant {

    var uid = ""
    var online: Boolean = false
    constructor(){

    }
    constructor(uid: String, online: Boolean) {
        this.uid = uid
        this.online = online
    }
}
