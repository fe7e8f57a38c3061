/*
 * Shows each ChatUser in a RecyclerView row with an avatar, a name, an admin badge and
 * accept/reject controls, and passes taps on those controls to an InvitationListener. For each
 * row, onBindViewHolder checks whether the user appears in ChatSingleton's raisedHands and reads
 * the state of the user's RemoteInvitation, and these two facts decide which controls are visible.
 * A click becomes one of three listener calls: accept, reject or remove by id. updateList swaps in
 * a new list and redraws every row.
 */
package app.invitation.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.chat.model.ChatUser
import app.chat.rtm.ChatSingleton
import app.common.AvatarLoader
import co.april2019.scde.R
import com.github.siyamed.shapeimageview.CircularImageView
import io.agora.rtm.RemoteInvitation
import io.agora.rtm.RtmStatusCode.RemoteInvitationState

class RoomInvitationAdapter(
    var roomList: ArrayList<ChatUser>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Assigned from the parent in each onCreateViewHolder call, so it is set only once a row has
     * been created.
     */
    lateinit var context: Context
    /**
     * When null, taps on accept and reject do nothing.
     */
    var listener: InvitationListener? = null

    override fun getItemCount(): Int {
        return roomList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        context = parent.context
        val view = LayoutInflater.from(context)
            .inflate(R.layout.adapter_room_fragment, parent, false)
        return InvitationViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is InvitationViewHolder) {
            val user = roomList[position]

            if(user.isTutor == true){
                holder.adminView.visibility = View.VISIBLE
            }else{
                holder.adminView.visibility = View.GONE
            }

            AvatarLoader.load(holder.avatar, user.imageUrl, user.name)
            holder.nameView.text = user.name

            var isParticipant = false
            // isParticipant becomes true if any raised hand has a uid equal to this user's id;
            // duplicate matches give the same result.
            ChatSingleton.getOrCreate().raisedHands.forEach {
                if(user.id == it.uid){
                    isParticipant = true
                }
            }

            // With no invitation, a participant sees only reject, which removes them, and anyone
            // else sees no controls.
            if(user.invitation == null){
                holder.acceptRejectLayout.visibility = View.GONE
                if(isParticipant){
                    holder.acceptRejectLayout.visibility = View.VISIBLE
                    holder.acceptButton.visibility = View.GONE
                }
            }else{
                holder.acceptRejectLayout.visibility = View.VISIBLE

                // Accepted states keep only reject, and canceled, failed or refused states hide
                // both buttons. Every other state shows accept again, which undoes a hidden accept
                // left over from a recycled row.
                when(user.invitation!!.state) {
                    RemoteInvitationState.REMOTE_INVITATION_STATE_ACCEPTED -> {
                        holder.acceptButton.visibility = View.GONE
                    }
                    RemoteInvitationState.REMOTE_INVITATION_STATE_ACCEPT_SENT_TO_LOCAL -> {
                        holder.acceptButton.visibility = View.GONE
                    }
                    RemoteInvitationState.REMOTE_INVITATION_STATE_CANCELED -> {
                        holder.acceptRejectLayout.visibility = View.GONE
                    }
                    RemoteInvitationState.REMOTE_INVITATION_STATE_FAILURE -> {
                        holder.acceptRejectLayout.visibility = View.GONE
                    }
                    RemoteInvitationState.REMOTE_INVITATION_STATE_REFUSED -> {
                        holder.acceptRejectLayout.visibility = View.GONE
                    }
                    else-> {
                        holder.acceptButton.visibility = View.VISIBLE
                    }

                }

            }


            // Listeners are set again on every bind, so a recycled holder acts on the user it
            // currently shows.
            holder.acceptButton.setOnClickListener {
                user.invitation?.let {
                    listener?.onAccept(it)
                }
            }

            holder.rejectButton.setOnClickListener {
                // A non-participant with no invitation gets no listener call.
                if(user.invitation == null) {
                    if(isParticipant){
                        listener?.onRemove(user.id)
                    }
                }else{
                    // An accepted invitation also hides accept, so reject removes the caller by id
                    // instead of rejecting the invitation.
                    if (user.invitation!!.state == RemoteInvitationState.REMOTE_INVITATION_STATE_ACCEPTED) {
                        listener?.onRemove(user.invitation!!.callerId)
                    }else{
                        listener?.onReject(user.invitation!!)
                    }
                }
            }
        }
    }

    /**
     * The adapter keeps the passed list itself, not a copy, and every row is rebound.
     */
    fun updateList(list: ArrayList<ChatUser>) {
        roomList = list
        notifyDataSetChanged()
    }

    /**
     * Looks up the row's child views once, when the holder is created, so binding does not search
     * the layout again.
     */
    class InvitationViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val avatar: CircularImageView = itemView.findViewById(R.id.ivImage)
        val nameView: TextView = itemView.findViewById(R.id.tvName)
        val adminView: TextView = itemView.findViewById(R.id.tvAdmin)
        val acceptRejectLayout: LinearLayout = itemView.findViewById(R.id.llAcceptReject)
        val acceptButton: ImageView = itemView.findViewById(R.id.ivAccept)
        val rejectButton: ImageView = itemView.findViewById(R.id.ivReject)
        val micButton: ImageView = itemView.findViewById(R.id.ivMic)
    }

    /**
     * Accept and reject pass the invitation itself, while remove passes either the row user's id
     * or the caller id of an accepted invitation.
     */
    interface InvitationListener {
        fun onAccept(invitation: RemoteInvitation)
        fun onReject(invitation: RemoteInvitation)
        fun onRemove(id: String?)
    }
}
