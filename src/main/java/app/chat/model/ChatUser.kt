/*
 * Chat user profile mapped to JSON keys id, name, imageUrl and isTutor; invitation has no
 * serialized name and is set in code. RoomFragment builds these from student records.
 */
package app.chat.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import io.agora.rtm.RemoteInvitation

class ChatUser {

    @SerializedName("id")
    @Expose
     var id: String? = ""

    @SerializedName("name")
    @Expose
     var name: String? = ""

    @SerializedName("imageUrl")
    @Expose
    var imageUrl: String? = ""

    @SerializedName("isTutor")
    @Expose
    var isTutor: Boolean? = false

    var invitation: RemoteInvitation? = null

    fun refresh(str: String?){

    }
}
