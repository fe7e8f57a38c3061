/*
 * Chat message mapped to JSON keys by Gson; the defaults of -1 and empty strings remain when
 * deserialized JSON lacks those keys.
 */
package app.chat.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ChatMessage {

    @SerializedName("user")
    @Expose
    var sender: ChatUser? = null

    @SerializedName("sent_at")
    @Expose
    var sentAt: Long? = -1

    @SerializedName("message")
    @Expose
    var message: String? = ""

    @SerializedName("memberId")
    @Expose
    var memberId: String = ""

    @SerializedName("type")
    @Expose
    var type: String? = ""

    fun acknowledge(str: String?){

    }
}
