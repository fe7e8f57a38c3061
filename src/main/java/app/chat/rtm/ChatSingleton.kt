/*
 * Keeps one process-wide chat session on the RTM client, where a student raises a hand to the
 * tutor and the tutor accepts, refuses or ends it. The call order is initialize, then login; on
 * login success LoginCallback joins the channel, attaches the client listener and installs the
 * call listener. Channel messages are parsed as JSON ChatMessage and dispatched by type, and
 * outcomes go to the UI as events on eventBus. The SDK callbacks and the reconnect coroutine all
 * read and change the participants map, the raisedHands list and the memberId set. Many outcomes
 * are also logged to Firebase Analytics under "rtm_" plus a type.
 */
package app.chat.rtm

import android.content.Context
import android.media.MediaPlayer
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.VibrationEffect
import android.os.Vibrator
import android.provider.Settings
import android.util.Log
import android.widget.Toast
import co.classplus.app.ClassplusApplication
import co.classplus.app.data.model.base.StudentBaseModel
import app.chat.event.CallEndedEvent
import app.chat.event.CallMissedEvent
import app.chat.event.ChatEventBus
import app.chat.event.ChatMessageEvent
import app.chat.event.ConnectionStateEvent
import app.chat.event.CountEvent
import app.chat.event.InvitationEvent
import app.chat.event.PingEvent
import app.chat.event.RefreshEvent
import app.chat.event.RoomLaunchEvent
import app.chat.event.RoomSnapshotEvent
import app.chat.event.TextEvent
import app.chat.event.TokenEvent
import app.chat.event.UserIdEvent
import app.chat.model.ChatMessage
import app.chat.model.ChatParticipant
import app.chat.model.ChatUser
import app.common.ErrorLogger
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.Gson
import io.agora.rtm.ErrorInfo
import io.agora.rtm.LocalInvitation
import io.agora.rtm.RemoteInvitation
import io.agora.rtm.ResultCallback
import io.agora.rtm.RtmAttribute
import io.agora.rtm.RtmCallEventListener
import io.agora.rtm.RtmCallManager
import io.agora.rtm.RtmChannel
import io.agora.rtm.RtmChannelAttribute
import io.agora.rtm.RtmChannelListener
import io.agora.rtm.RtmChannelMember
import io.agora.rtm.RtmClientListener
import io.agora.rtm.RtmMessage
import io.agora.rtm.RtmStatusCode
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/*
* Singleton holding the RTM client, the channel and the raise-hand state.
*/
class ChatSingleton {
    /**
     * Display name sent as the "name" attribute and used in the raise-hand text. joinChannel and
     * the reconnect path read it, and it is never rewritten here.
     */
    var currentName: String? = null
    /**
     * Image sent as the "imageUrl" attribute. setLocalAttributes overwrites it with
     * "NOT_AVAILABLE" when it is null or empty.
     */
    var currentImage: String? = null
    /**
     * A Handler built with no Looper argument binds to the Looper of the thread that creates this
     * instance, and showToast posts to it.
     */
    var handler = Handler()
    /**
     * Set by initialize and null until then, so the client calls here reached through ?. do
     * nothing before that.
     */
    var clientHolder: RtmClientHolder? = null
    var channel: RtmChannel? = null
    /**
     * Assigned at the end of joinChannel. raiseHand, setupCallListener and accept or reject do
     * nothing while it is null.
     */
    var callManager: RtmCallManager? = null
    /**
     * Switches on tutor behaviour: participant tracking on join and leave, adding accepted callers
     * to raisedHands, and the hand-ended toasts.
     */
    var isTutor = false
    /**
     * The most recent raise-hand invitation sent. The refused and failure callbacks compare
     * against it, so callbacks for older invitations show no toast.
     */
    var localInvitation: LocalInvitation? = null
    /**
     * Stays -1 until initialize sets it. It is compared as a string against message memberIds and
     * member ids.
     */
    var localUserId = -1
    /**
     * -1 means no tutor is known, and raiseHand then logs a failure and sends nothing.
     */
    var tutorId = -1
    /**
     * Roster keyed by user id string, used to turn member ids into names and images. Ids missing
     * from it are posted as UserIdEvent so they can be looked up.
     */
    var students = hashMapOf<String, StudentBaseModel>()
    val eventBus = ChatEventBus()
    var messages = ArrayList<ChatMessage>()
    /**
     * User id to ChatUser, and each entry can carry the pending RemoteInvitation for that user.
     */
    var participants = HashMap<String, ChatUser>()
    /**
     * Collects member ids over every fetchMembers(true) call as a union. Only the CONNECTED state
     * handler clears it.
     */
    var memberId: HashSet<String> = hashSetOf()
    var clientListener = ClientEventListener()
    /**
     * String copy of the last connection state handled in ClientEventListener.
     */
    var connectionState = "CONNECTED"
    var scope = MainScope()
    /**
     * Students the tutor has accepted. canAcceptMoreStudents limits it to 4 entries, and only
     * updateRaisedHand with a null invitation removes entries.
     */
    var raisedHands = arrayListOf<ChatParticipant>()


    /**
     * Size of the last getMembers result, starting at 1 until a fetch finishes.
     */
    var memberCount = 1


    init {
        messages = ArrayList()
    }

    /**
     * Detaches the client listener, leaves and releases the channel, and clears the static
     * instance so the next getOrCreate builds a fresh object. It does not log the client out.
     */
    fun reset() {
        localInvitation = null
        removeClientListener()
        leaveChannel()
        instance = null
    }

    /**
     * Leaves with no callback, then releases. When channel is null both calls are skipped and it
     * is just set to null.
     */
    fun leaveChannel() {
        channel?.leave(null)
        channel?.release()
        channel = null
    }

    /**
     * Plays the system default notification sound through a new MediaPlayer and vibrates for 500
     * ms. Any exception is only printed.
     */
    fun playNotification() {

        val notificationSound = Settings.System.DEFAULT_NOTIFICATION_URI
        val player = MediaPlayer.create(ClassplusApplication.instance, notificationSound)
        val vibrator = ClassplusApplication.instance.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        try {
            // Each call creates its own player, released once it has played.
            player.setOnCompletionListener { it.release() }
            // When playing, vibration is cancelled and playback is stopped, prepared again and
            // restarted from the start before vibrating again.
            if (player.isPlaying) {
                vibrator.cancel()
                player.stop()
                player.prepare()
                player.start()

                vibrate(vibrator)
            } else {
                player.start()
                vibrate(vibrator)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun removeClientListener() {
        clientHolder?.removeListener(clientListener)
    }

    /**
     * Sends a call-manager invitation to the tutor. The result arrives twice: the send callback
     * here only logs it, and the RtmCallEventListener from setupCallListener reports peer receipt,
     * acceptance, refusal or failure. For example, tutorId 42 sends to "42" with content "New
     * raise hand request from " plus currentName.
     */
    fun raiseHand() {
        if (tutorId == -1) {
            // An unknown tutor is logged with error code 0 and no invitation is created.
            logAnalyticsFailure(channel.toString(), localUserId.toString(), "local_invitation", tutorId.toString(), 0, "invalid_remote_tutor_id")
            logDebug("Failed to raise hand. INVALID_TUTOR_ID")
            return
        }
        // Replaces any earlier invitation, so later refused or failure callbacks for the older one
        // no longer match.
        localInvitation = callManager?.createLocalInvitation(tutorId.toString())
        localInvitation?.setContent("New raise hand request from $currentName")
        callManager?.sendLocalInvitation(localInvitation, object : ResultCallback<Void> {
            override fun onSuccess(aVoid: Void?) {
                logAnalytics(channel.toString(), localUserId.toString(), "local_invitation", localInvitation.toString())
            }

            override fun onFailure(errorInfo: ErrorInfo) {
                logAnalyticsFailure(channel.toString(), localUserId.toString(), "local_invitation", localInvitation.toString(), errorInfo.errorCode, errorInfo.errorDescription)
            }
        })
    }

    fun addClientListener() {
        clientHolder?.addListener(clientListener)
    }

    /**
     * Installs one listener for both roles. Local-invitation callbacks serve the student who
     * raised a hand, and remote-invitation callbacks serve the tutor receiving hands.
     * LoginCallback calls it right after joinChannel, which has set callManager by then unless
     * createChannel returned null.
     */
    fun setupCallListener() {
        callManager?.setEventListener(object : RtmCallEventListener {
            override fun onLocalInvitationReceivedByPeer(localInvitation: LocalInvitation) {
                logAnalytics(channel.toString(), localUserId.toString(), "local_invitation_received", localInvitation.toString())
                showToast("Raise Hand request sent successfully to tutor!")
            }

            override fun onLocalInvitationAccepted(localInvitation: LocalInvitation, response: String) {
                logAnalytics(channel.toString(), localUserId.toString(), "local_invitation_accepted", localInvitation.toString())
                showToast("Raise Hand request accepted by tutor!")
                eventBus.post(PingEvent())
            }

            override fun onLocalInvitationRefused(localInvitation: LocalInvitation, response: String) {
                // Compares with the invitation held by the current singleton, so only a refusal of
                // the latest request shows a toast.
                if (getOrCreate().localInvitation == localInvitation) {
                    logAnalytics(channel.toString(), localUserId.toString(), "local_invitation_refused", localInvitation.toString())
                    showToast("Raise Hand request rejected by tutor!")
                }
            }

            override fun onLocalInvitationCanceled(localInvitation: LocalInvitation) {
                logAnalytics(channel.toString(), localUserId.toString(), "local_invitation_cancelled", localInvitation.toString())
            }

            override fun onLocalInvitationFailure(localInvitation: LocalInvitation, errorCode: Int) {
                if (getOrCreate().localInvitation == localInvitation) {
                    logAnalyticsFailure(channel.toString(), localUserId.toString(), "local_invitation_failure", localInvitation.toString(), errorCode, "errorCode reported")
                    showToast("Unable to send raise hand request!")
                }
            }

            // Tutor side: the invitation is stored on the caller's participant row, if that row
            // exists, and sent to the UI so it can be accepted or refused later.
            override fun onRemoteInvitationReceived(remoteInvitation: RemoteInvitation) {
                logAnalytics(channel.toString(), localUserId.toString(), "remote_invitation_received", remoteInvitation.toString())
                updateRaisedHand(remoteInvitation.callerId, remoteInvitation)
                eventBus.post(InvitationEvent(remoteInvitation))
            }

            // The accepted caller joins raisedHands with online false, and this entry is what
            // canAcceptMoreStudents counts.
            override fun onRemoteInvitationAccepted(remoteInvitation: RemoteInvitation) {
                logAnalytics(channel.toString(), localUserId.toString(), "remote_invitation_accepted", remoteInvitation.toString())
                showToast("Raise Hand request accepted!")
                if (isTutor) {
                    raisedHands.add(ChatParticipant(remoteInvitation.callerId, false))
                }
            }

            override fun onRemoteInvitationRefused(remoteInvitation: RemoteInvitation) {
                showToast("Raise Hand request rejected!")
                logAnalytics(channel.toString(), localUserId.toString(), "remote_invitation_refused", remoteInvitation.toString())
            }

            override fun onRemoteInvitationCanceled(remoteInvitation: RemoteInvitation) {
                logAnalytics(channel.toString(), localUserId.toString(), "remote_invitation_cancelled", remoteInvitation.toString())
            }

            // The failed invitation is cleared from the caller's row and from raisedHands, and
            // InvitationEvent(null) tells the UI nothing is pending.
            override fun onRemoteInvitationFailure(remoteInvitation: RemoteInvitation, errorCode: Int) {
                logAnalyticsFailure(channel.toString(), localUserId.toString(), "remote_invitation_failure", remoteInvitation.toString(), errorCode, "errorCode reported")
                updateRaisedHand(remoteInvitation.callerId, null)
                eventBus.post(InvitationEvent(null))
            }
        })
    }

    /**
     * Logs the client out with no callback and empties PeerMessageStore, which holds peer-to-peer
     * messages.
     */
    fun logout() {
        clientHolder?.client?.logout(null)
        PeerMessageStore.clear()
    }

    fun logDebug(message: String?) {
        Log.d("CHAT_SINGLETON", message)
    }

    /**
     * Any thread can call this because the toast runs on the handler's thread.
     */
    fun showToast(s: String?) {
        handler.post(ToastRunnable(s))
    }

    /**
     * Shows a short toast against the application context, so no Activity is needed.
     */
    class ToastRunnable(private val s: String?) : Runnable {
        override fun run() {
            Toast.makeText(ClassplusApplication.instance, s, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * A known student gets a ChatUser built from the roster, and the whole participants map is
     * posted. An unknown id is posted as UserIdEvent, and toInt throws NumberFormatException if
     * the id is not numeric.
     */
    fun addParticipant(id: String) {
        if (students.isNullOrEmpty() == false && students.containsKey(id)) {
            val model = students[id]
            var user = ChatUser()
            user.id = id
            user.name = model?.name
            user.imageUrl = model?.imageUrl
            participants[id] = user
            eventBus.post(RoomLaunchEvent(participants))
        } else {
            eventBus.post(UserIdEvent(id.toInt()))
        }
    }

    /**
     * Publishes five attributes for the local user: id, name, imageUrl, platform "mobile" and
     * isTutor. For example, with localUserId 17, a null name and an empty image it sends name "17"
     * and imageUrl "NOT_AVAILABLE".
     */
    fun setLocalAttributes(attrName: String?, attrImage: String?) {
        val items = ArrayList<RtmAttribute>()

        val image = if (attrImage == null || attrImage.contentEquals("")) "NOT_AVAILABLE" else attrImage
        currentImage = image
        var name = if (attrName == null || attrName.contentEquals("")) localUserId.toString() else attrName
        items.add(RtmAttribute("id", localUserId.toString()))
        items.add(RtmAttribute("name", name))
        items.add(RtmAttribute("imageUrl", image))
        items.add(RtmAttribute("platform", "mobile"))
        items.add(RtmAttribute("isTutor", isTutor.toString()))
        logDebug("rtmAttributes set : $items")
        // The call is asynchronous and its result is only logged; nothing is retried.
        clientHolder?.client?.setLocalUserAttributes(items, object : ResultCallback<Void> {
            override fun onSuccess(rtmResponse: Void?) {
                logAnalytics(channel.toString(), localUserId.toString(), "attributes_set", items.toString())
            }

            override fun onFailure(errorInfo: ErrorInfo) {
                logAnalyticsFailure(channel.toString(), localUserId.toString(), "attributes_set", items.toString(), errorInfo.errorCode, errorInfo.errorDescription)
            }
        })

    }


    /**
     * Creates the channel with a new ChannelEventListener and joins it. LoginCallback passes its
     * joinEnabled flag as retry, so when it is true the post-join setup of attributes, member
     * fetch and the tutor's own row is skipped and only the join happens.
     */
    fun joinChannel(channelName: String, retry: Boolean) {
        channel = clientHolder?.client?.createChannel(channelName, ChannelEventListener())

        // If createChannel returns nothing, the method exits before callManager is assigned.
        if (channel == null) return

        Log.e("Channel: ", "" + this.channel)

        channel?.join(object : ResultCallback<Void> {
            override fun onSuccess(aVoid: Void?) {
                Log.i("CHAT_SINGLETON", "Join channel success")
                if (!retry) {
                    setLocalAttributes(currentName, currentImage)
                    if (isTutor) {
                        // The tutor fetches with addAttribute true to fill memberId and adds its
                        // own row. The student only refreshes the member count.
                        fetchMembers(true)
                        addSelfParticipant(currentName, currentImage)
                    } else {
                        fetchMembers(false)
                    }
                    logAnalytics(channel.toString(), localUserId.toString(), "channel_join", "Join")
                }
            }

            override fun onFailure(errorInfo: ErrorInfo) {
                logAnalyticsFailure(channel.toString(), localUserId.toString(), "channel_join", "Join", errorInfo.errorCode, errorInfo.errorDescription)
                Log.e("CHAT_SINGLETON", "Join channel failed")
            }
        })

        // Runs right after join is started, without waiting for the join result, so callManager is
        // ready for setupCallListener.
        callManager = clientHolder?.client?.rtmCallManager
    }

    /**
     * Must run before login. It builds and initializes the client holder and stores it, together
     * with the user id, on the object returned by getOrCreate.
     */
    fun initialize(appId: String, userId: Int, context: Context) {
        val clientHolder = RtmClientHolder(context)
        this.clientHolder = clientHolder
        clientHolder.initialize(appId)
        val instance = getOrCreate()
        instance.clientHolder = clientHolder
        instance.localUserId = userId
    }

    /**
     * Checks the 4-student limit before accepting. On success the invitation is kept on the
     * caller's row and CallEndedEvent is posted; the raisedHands entry itself is added in
     * onRemoteInvitationAccepted.
     */
    fun acceptRemoteInvitation(remoteInvitation: RemoteInvitation) {
        val mayAccept = canAcceptMoreStudents()
        if (mayAccept) {
            callManager?.acceptRemoteInvitation(remoteInvitation, object : ResultCallback<Void> {
                override fun onSuccess(aVoid: Void?) {
                    updateRaisedHand(remoteInvitation.callerId, remoteInvitation)
                    eventBus.post(CallEndedEvent(remoteInvitation.callerId))
                }

                override fun onFailure(errorInfo: ErrorInfo?) {
                    // A failed accept leaves the hand pending: the caller is told and the row redrawn.
                    showToast("Error Occurred!")
                    eventBus.post(RefreshEvent(remoteInvitation.callerId))
                }
            })
        } else {
            showToast("You can only accept request of maximum 4 students")
        }
    }

    /**
     * raisedHands of size 3 allows one more acceptance, and size 4 refuses.
     */
    fun canAcceptMoreStudents(): Boolean {
        logDebug("studentCount: " + raisedHands.size)
        return raisedHands.size < 4
    }

    /**
     * Does nothing without a callManager. A successful refusal clears the caller's pending
     * invitation and posts CallMissedEvent, and a failure asks the UI to redraw that caller's row.
     */
    fun rejectRemoteInvitation(remoteInvitation: RemoteInvitation) {
        if (callManager == null) return
        callManager?.refuseRemoteInvitation(remoteInvitation, object : ResultCallback<Void> {
            override fun onSuccess(aVoid: Void?) {
                updateRaisedHand(remoteInvitation.callerId, null)
                eventBus.post(CallMissedEvent(remoteInvitation.callerId))
            }

            override fun onFailure(errorInfo: ErrorInfo?) {
                eventBus.post(RefreshEvent(remoteInvitation.callerId))
            }
        })

    }

    /**
     * Stores the invitation on the user's participant row when that row exists. A null invitation
     * also removes every raisedHands entry whose uid matches ignoring case, so ("12", null) clears
     * both the pending invitation and the accepted slot for user 12. A non-null invitation never
     * adds to raisedHands.
     */
    fun updateRaisedHand(uid: String?, invitation: RemoteInvitation?) {
        if (participants.containsKey(uid)) {
            var user = participants[uid]
            user!!.invitation = invitation
            // Puts the same object back under its key; the invitation is already set on it.
            participants[uid!!] = user
        }
        if (invitation == null) {
            raisedHands.removeAll { participant -> participant.uid.equals(uid, ignoreCase = true) }
        }

    }

    /**
     * The user id is sent as a string. LoginCallback keeps the channel, join flag, id and token
     * for the steps that follow login.
     */
    fun login(rtmToken: String, userId: Int, channelName: String, joinEnabled: Boolean) {
        clientHolder?.client?.login(rtmToken, userId.toString(), LoginCallback(channelName, joinEnabled, userId, rtmToken))
    }

    /**
     * Tutor side: broadcasts an END_RAISE_HAND_CONNECTION message naming the student, with a
     * random UUID acknowledge id. On success the student's raisedHands entry is marked online,
     * which later picks the "ended for" wording when that student's close message arrives.
     */
    fun sendEndRaiseHand(memberId: String) {
        val msg = ChatMessage()
        msg.acknowledge(UUID.randomUUID().toString())
        msg.memberId = memberId
        msg.type = "END_RAISE_HAND_CONNECTION"
        msg.sentAt = System.currentTimeMillis()
        val gson = Gson()
        val messageString = gson.toJson(msg)
        val message = clientHolder?.client?.createMessage()
        if (message != null) {
            message.text = messageString
            getOrCreate().channel?.sendMessage(message, object : ResultCallback<Void> {
                override fun onSuccess(p0: Void?) {
                    for (item in raisedHands) {
                        if (memberId == item.uid) {
                            item.online = true
                            break
                        }
                    }
                    logAnalytics(channel.toString(), localUserId.toString(), "message_end_raise_hand_tutor", message.text)
                }

                override fun onFailure(errorInfo: ErrorInfo) {
                    val errorCode = errorInfo.errorCode
                    // Only error codes 1 and 2 show a toast, and every failure is logged with its
                    // code and description.
                    if (errorCode == 2 || errorCode == 1) {
                        showToast("Error Occurred!")
                    }
                    logAnalyticsFailure(channel.toString(), localUserId.toString(), "message_end_raise_hand_tutor", message.text,
                            errorInfo.errorCode, errorInfo.errorDescription.toString())
                }
            })
        }
    }

    fun noOp(value: String?) {

    }

    /**
     * Broadcasts RAISE_HAND_CONNECTION_CLOSED for the given member. Every receiver clears that
     * member's hand in ChannelEventListener.onMessageReceived.
     */
    fun sendRaiseHandClosed(memberId: Int) {
        val msg = ChatMessage()
        msg.acknowledge(UUID.randomUUID().toString())
        msg.memberId = memberId.toString()
        msg.type = "RAISE_HAND_CONNECTION_CLOSED"
        msg.sentAt = System.currentTimeMillis()
        val gson = Gson()
        val messageString = gson.toJson(msg)
        val message = clientHolder?.client?.createMessage()
        if (message != null) {
            message.text = messageString
            getOrCreate().channel?.sendMessage(message, object : ResultCallback<Void> {
                override fun onSuccess(aVoid: Void?) {
                    logAnalytics(channel.toString(), localUserId.toString(), "message_end_raise_hand_student", message.text)
                }

                override fun onFailure(errorInfo: ErrorInfo) {
                    val errorCode = errorInfo.errorCode
                    if (errorCode == 2 || errorCode == 1) {
                        showToast("Error occurred!")
                    }
                    logAnalyticsFailure(channel.toString(), localUserId.toString(), "message_end_raise_hand_student", message.text,
                            errorInfo.errorCode, errorInfo.errorDescription.toString())
                }
            })
        }
    }

    /**
     * Member-count and attribute updates are ignored; the count comes from fetchMembers on join
     * and leave.
     */
    inner class ChannelEventListener : RtmChannelListener {
        override fun onMemberCountUpdated(i: Int) {}

        override fun onAttributesUpdated(list: List<RtmChannelAttribute>) {}
        /**
         * Dispatches channel messages by their JSON type field, ignoring case. Unknown types are
         * dropped, and parse or handling errors go to ErrorLogger.
         */
        override fun onMessageReceived(message: RtmMessage, fromMember: RtmChannelMember) {
            val senderId = fromMember.userId
            logAnalytics(channel.toString(), localUserId.toString(), "message_get", "from: $senderId, message: ${message.text}")
            try {
                val chatMessage = Gson().fromJson<ChatMessage>(message.text, ChatMessage::class.java)
                // The safe-call equals on a nullable String returns false for a null type or a
                // null message, so those fall through every branch.
                if (chatMessage?.type.equals("END_RAISE_HAND_CONNECTION", ignoreCase = true)) {
                    // Only the student the message names reacts to it.
                    if (chatMessage.memberId == localUserId.toString()) {
                        showToast("Raise hand request ended by tutor!")
                        eventBus.post(TextEvent(chatMessage.memberId))
                    }
                } else if (chatMessage?.type.equals("RAISE_HAND_CONNECTION_CLOSED", ignoreCase = true)) {
                    // The toast uses the sender's id to find the name, while the clearing below
                    // uses the memberId inside the message. Both tutor and student clear and
                    // refresh that hand.
                    if (isTutor) {
                        logDebug("chat id : $senderId")
                        if (senderId != null) {
                            val student = students[senderId]
                            if (student != null) {
                                for (item in raisedHands) {
                                    if (senderId == item.uid) {
                                        if (item.online) showToast("Raise hand ended for ${student.name}")
                                        else showToast("Raise hand ended by ${student.name}")
                                        break
                                    }
                                }

                            } else {
                                showToast("Raise hand ended by student")
                            }
                        } else {
                            showToast("Raise hand ended by student")
                        }

                    }
                    updateRaisedHand(chatMessage.memberId, null)
                    eventBus.post(RefreshEvent(chatMessage.memberId))
                } else if (chatMessage?.type.equals("MESSAGE", ignoreCase = true)) {
                    // Chat text is kept in the in-memory history and also sent to the UI.
                    messages.add(chatMessage!!)
                    eventBus.post(ChatMessageEvent(chatMessage))
                }
            } catch (e: Exception) {
                ErrorLogger.log(e)
            }

        }

        /**
         * Refreshes the member count. Only the tutor keeps participants in step with joins and
         * leaves.
         */
        override fun onMemberLeft(member: RtmChannelMember) {
            fetchMembers()
            if (isTutor) removeParticipant(member.userId)
        }

        override fun onMemberJoined(member: RtmChannelMember) {
            logDebug("onMember joined")
            fetchMembers()
            if (isTutor) addParticipant(member.userId)
        }
    }

    /**
     * API 26 and later use a one-shot VibrationEffect at default amplitude, and older versions use
     * the duration-only call; both last 500 ms.
     */
    fun vibrate(v: Vibrator) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            v.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE))
        } else {
            v.vibrate(500)
        }
    }

    /**
     * Reads the members of the singleton's channel asynchronously. With addAttribute the ids are
     * added to memberId and the whole set goes to membersCallback; without it the callback is
     * never called. On success memberCount and CountEvent are always updated, and a failure is
     * only logged, so the callback does not fire.
     */
    fun fetchMembers(addAttribute: Boolean = false, membersCallback: MembersCallback? = null) {
        val channel = getOrCreate().channel
        channel?.getMembers(object : ResultCallback<List<RtmChannelMember>> {
            override fun onSuccess(responseInfo: List<RtmChannelMember>) {
                if (addAttribute) {
                    for (item in responseInfo) {
                        if (item != null) {
                            val puid = item.userId
                            logDebug("puid found : $puid")
                            memberId.add(puid)
                        }
                    }
                    membersCallback?.onMembersFetched(memberId)
                }
                memberCount = responseInfo.size
                eventBus.post(CountEvent(memberCount))
            }

            override fun onFailure(errorInfo: ErrorInfo) {
                Log.e("CHAT_SINGLETON", "failed to get channel members, err: " + errorInfo.errorCode)
            }
        })
    }

    /**
     * Puts the local user into participants under its own id, with the tutor flag. It posts no
     * event.
     */
    fun addSelfParticipant(name: String?, image: String?) {
        val user = ChatUser()
        user.id = localUserId.toString()
        user.name = name
        user.imageUrl = image
        user.refresh("mobile")
        user.isTutor = isTutor
        participants[localUserId.toString()] = user
    }

    /**
     * Posts the map even when the id was not present.
     */
    fun removeParticipant(id: String) {
        if (participants.containsKey(id)) {
            participants.remove(id)
        }
        eventBus.post(RoomLaunchEvent(participants))
    }

    /**
     * Client-level events: peer-to-peer text goes to PeerMessageStore keyed by sender id, and
     * connection state changes are mirrored into connectionState and eventBus.
     */
    inner class ClientEventListener : RtmClientListener {
        override fun onMessageReceived(message: RtmMessage, peerId: String) {
            PeerMessageStore.addMessage(peerId, message.text)
        }

        override fun onPeersOnlineStatusChanged(map: Map<String, Int>) {}
        override fun onConnectionStateChanged(state: Int, reason: Int) {
            logAnalytics(channel.toString(), localUserId.toString(),
                    "connection_changed", "state: $state and reason: $reason")
            logDebug("state: " + state)
            when (state) {
                RtmStatusCode.ConnectionState.CONNECTION_STATE_DISCONNECTED -> {
                    connectionState = "DISCONNECTED"
                    eventBus.post(ConnectionStateEvent("DISCONNECTED"))
                }
                RtmStatusCode.ConnectionState.CONNECTION_STATE_CONNECTING -> {
                    connectionState = "CONNECTING"
                    eventBus.post(ConnectionStateEvent("CONNECTING"))
                }
                // A reconnect rebuilds the roster. The old participants are copied to keep pending
                // invitations, participants is reset to the local user only, and members are
                // fetched again. For example, with local id 5, members {5, 12, 99}, 12 known and
                // 99 unknown, 12 comes back with its old invitation and 99 goes out as
                // UserIdEvent(99).
                RtmStatusCode.ConnectionState.CONNECTION_STATE_CONNECTED -> {
                    connectionState = "CONNECTED"
                    eventBus.post(ConnectionStateEvent("CONNECTED"))
                    memberId.clear()
                    val users: HashMap<String, ChatUser> = hashMapOf()
                    val chatUsers: HashMap<String, ChatUser> = hashMapOf()
                    chatUsers.putAll(participants)
                    participants.clear()
                    addSelfParticipant(currentName, currentImage)
                    fetchMembers(true, object : MembersCallback {
                        override fun onMembersFetched(members: HashSet<String>) {
                            // The rebuild runs on the main thread. The built users map is only
                            // posted in RoomSnapshotEvent and is not written back into
                            // participants.
                            scope.launch(Dispatchers.Main){
                                val thread = Thread.currentThread()
                                logDebug("name: ${thread.name}")
                                members.forEach {
                                    if (it != localUserId.toString()) {
                                        if (students.containsKey(it)) {
                                            val student = students[it]
                                            student?.let { model ->
                                                val user = ChatUser()
                                                user.id = it
                                                user.name = model.name
                                                user.imageUrl = model.imageUrl
                                                if (chatUsers.containsKey(it)) user.invitation = chatUsers[it]?.invitation else user.invitation = null
                                                users[it] = user
                                            }
                                        } else {
                                            eventBus.post(UserIdEvent(it.toInt()))
                                        }
                                    }
                                }
                                logDebug("studentLisstSize: ${users.toString()}")
                                eventBus.post(RoomSnapshotEvent(users))
                            }

                        }

                    })
                }
                RtmStatusCode.ConnectionState.CONNECTION_STATE_RECONNECTING -> {
                    connectionState = "RECONNECTING"
                    eventBus.post(ConnectionStateEvent("RECONNECTING"))
                }
                RtmStatusCode.ConnectionState.CONNECTION_STATE_ABORTED -> {
                    connectionState = "ABORTED"
                    eventBus.post(ConnectionStateEvent("ABORTED"))
                }

            }
            // A token-expired reason on any state change is forwarded as a TokenEvent carrying the
            // state and the reason.
            if (reason == RtmStatusCode.ConnectionChangeReason.CONNECTION_CHANGE_REASON_TOKEN_EXPIRED) {
                eventBus.post(TokenEvent("RTM ($state, $reason)"))
            }
        }

        /**
         * Posts a TokenEvent with fixed text so the UI can renew the token.
         */
        override fun onTokenExpired() {
            try {
                eventBus.post(TokenEvent("RTM_TOKNEXP"))
            } catch (e: Exception) {
                ErrorLogger.log(e)
            }
        }

    }

    /**
     * Receives the accumulated memberId set after a fetchMembers(true) succeeds.
     */
    interface MembersCallback {
        fun onMembersFetched(members: HashSet<String>)
    }

    /**
     * On success the order matters: joinChannel sets callManager before setupCallListener installs
     * the call listener. The token itself is never logged, only the text "hidden".
     */
    class LoginCallback(val channelName: String, val joinEnabled: Boolean, val userId: Int, val rtmToken: String) : ResultCallback<Void?> {
        override fun onSuccess(responseInfo: Void?) {
            Log.i("AGORA_BASE_ACTIVITY", "login success")
            val instance = getOrCreate()
            instance.joinChannel(channelName, joinEnabled)
            instance.addClientListener()
            instance.setupCallListener()
            instance.logAnalytics(channelName, userId.toString(), "channel_login", "login token: hidden")
        }

        override fun onFailure(errorInfo: ErrorInfo) {
            Log.i("AGORA_BASE_ACTIVITY", "login failed: " + errorInfo.errorCode)
            val instance = getOrCreate()
            instance.logAnalyticsFailure(channelName, userId.toString(), "channel_login", "login token: hidden", errorInfo.errorCode, errorInfo.errorDescription)
            println(errorInfo)
        }
    }

    /**
     * The event name is "rtm_" plus type, for example "rtm_channel_join". Callers pass
     * channel.toString(), which becomes the text "null" when there is no channel.
     */
    fun logAnalytics(channelName: String?, userId: String, type: String, content: String) {
        val params = Bundle()
        params.putString("content", content)
        params.putString("status", "Success")
        params.putString("channel_name", channelName)
        params.putString("user_id", userId)
        FirebaseAnalytics.getInstance(ClassplusApplication.instance).logEvent("rtm_$type", params)
    }

    /**
     * Same as logAnalytics but with status "Failure" and the SDK error code and description added.
     */
    fun logAnalyticsFailure(channelName: String?, userId: String, type: String, content: String, errorCode: Int, errorDesc: String) {
        val params = Bundle()
        params.putString("content", content)
        params.putString("status", "Failure")
        params.putInt("error_code", errorCode)
        params.putString("error_desc", errorDesc)
        params.putString("channel_name", channelName)
        params.putString("user_id", userId)
        FirebaseAnalytics.getInstance(ClassplusApplication.instance).logEvent("rtm_$type", params)
    }

    companion object {

        var instance: ChatSingleton? = null

        /**
         * Creates the instance on first use or after reset has cleared it. A new instance starts
         * with defaults such as localUserId -1 and tutorId -1.
         */
        fun getOrCreate(): ChatSingleton {
            if (instance == null) {
                synchronized(ChatSingleton::class) {
                    instance = ChatSingleton()
                }
            }
            return instance!!
        }
    }
}
