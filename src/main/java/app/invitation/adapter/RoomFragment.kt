/*
 * Shows the room list of chat participants and keeps it current from the chat event bus. setupUi
 * subscribes first, then builds the adapter from ChatSingleton's shared participants map. A
 * main-thread coroutine then adds missing member ids from the students map, or posts a UserIdEvent
 * for each id it cannot resolve, and hands the filled list to the adapter. A RoomLaunchEvent
 * replaces the list, and refresh, call and invitation events rebuild it from the shared map.
 * onDestroy disposes the subscription and cancels the coroutines.
 */
package app.invitation.adapter

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.april2019.scde.R
import co.tutor.app.ui.base.BaseFragment
import app.chat.rtm.ChatSingleton
import app.chat.event.CallEndedEvent
import app.chat.event.CallMissedEvent
import app.chat.event.InvitationEvent
import app.chat.event.RefreshEvent
import app.chat.event.RoomLaunchEvent
import app.chat.event.UserIdEvent
import app.chat.model.ChatUser
import app.common.ErrorLogger
import io.agora.rtm.RemoteInvitation
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class RoomFragment : BaseFragment() {

    /**
     * Null until setupUi assigns it; event handlers and the coroutine use ?. and skip updates
     * while it is null.
     */
    var roomAdapter: RoomInvitationAdapter? = null
    private var subscription: Disposable? = null

    private val scope = MainScope()

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        return inflater.inflate(R.layout.fragment_room, container, false)
    }

    override fun setupUi(view: View) {
        // Events are delivered through the main-thread queue, so they arrive only after setupUi
        // returns and roomAdapter is set. The subscribe itself runs on an io thread, so events
        // posted before it takes effect are missed.
        loadRooms()

        val participants = ArrayList<ChatUser>()
        participants.addAll(ChatSingleton.getOrCreate().participants.values)
        // Starts from a copy of the participants already known, so something shows before the
        // fill finishes, and the fill's additions show only through updateList.
        roomAdapter = RoomInvitationAdapter(ArrayList(participants))

        // Adds known students missing from the participants; unknown member ids are requested via the event bus
        scope.async(Dispatchers.Main) {
            // Runs on the main thread, where the shared participants are read and written.
            val ids = ChatSingleton.getOrCreate().memberId
            val students = ChatSingleton.getOrCreate().students
            val participantMap = ChatSingleton.getOrCreate().participants

            // The scan is skipped only when every member id is already a participant.
            if (!participantMap.keys.containsAll(ids)) {
                // For a missing id with a student entry, a new ChatUser goes into both the list
                // and the shared map, so later rebuilds include it. Example: ids 7 and 9,
                // participant 7, student 9: only 9 is added, nothing posted.
                ids.forEach { memberId ->
                    if (!participantMap.contains(memberId)) {
                        // A key present with a null value triggers neither branch. For an id with
                        // no student entry, toInt throws if the id is not numeric, which ends the
                        // fill, and await rethrows that error in the launch below.
                        if (students.containsKey(memberId))
                            students[memberId]?.let {
                                val user = ChatUser()
                                user.id = memberId
                                user.name = it.name
                                user.imageUrl = it.imageUrl
                                participants.add(user)
                                participantMap[memberId] = user
                            }
                        else ChatSingleton.getOrCreate().eventBus.post(
                                UserIdEvent(memberId.toInt())
                        )
                    }
                }
            }

            // The filled list is returned and handed to the adapter once the fill is done.
            participants
        }.run {
            scope.launch(Dispatchers.Main) {
                // If a bus event updated the adapter while the fill ran, this call replaces that
                // list.
                roomAdapter?.updateList(await())
            }
        }

        roomAdapter?.listener = RoomInvitationListener()

        view.findViewById<RecyclerView>(R.id.room_list).layoutManager = LinearLayoutManager(context)

        view.findViewById<RecyclerView>(R.id.room_list).adapter = roomAdapter
    }

    private fun loadRooms() {
        subscription = ChatSingleton.getOrCreate().eventBus.observe()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {
                    when (it) {
                        is RoomLaunchEvent -> {
                            Log.d("ROOM_FRAGMENT", "room launch: " + Thread.currentThread().name)
                            // This uses the event's map, not ChatSingleton's, so only those users
                            // show until the next rebuild.
                            val users = it.list
                            val participants = ArrayList<ChatUser>()
                            participants.addAll(users.values)
                            roomAdapter?.updateList(participants)
                        }
                        is RefreshEvent,
                        is CallEndedEvent,
                        is CallMissedEvent,
                        is InvitationEvent -> {
                            // The event's payload is not read. Any other event type matches no
                            // branch and is ignored.
                            val participants = ArrayList<ChatUser>()
                            participants.addAll(ChatSingleton.getOrCreate().participants.values)
                            roomAdapter?.updateList(participants)
                        }
                    }
                }, ErrorHandler)
    }

    override fun onDestroy() {
        if (subscription?.let { !it.isDisposed } == true) subscription?.dispose()
        scope.cancel()
        super.onDestroy()
    }

    private class RoomInvitationListener : RoomInvitationAdapter.InvitationListener {
        override fun onReject(remoteInvitation: RemoteInvitation) {
            ChatSingleton.getOrCreate().rejectRemoteInvitation(remoteInvitation)
        }

        override fun onAccept(remoteInvitation: RemoteInvitation) {
            ChatSingleton.getOrCreate().acceptRemoteInvitation(remoteInvitation)
        }

        override fun onRemove(uid: String?) {
            // A null uid is dropped before reaching removeParticipant.
            uid?.let { id ->
                ChatSingleton.getOrCreate().removeParticipant(id)
            }
        }
    }

    companion object {
        fun newInstance(bundle: Bundle?): Fragment = RoomFragment().apply {
            this.arguments = bundle
        }
    }

    object ErrorHandler : Consumer<Throwable> {
        /**
         * This also receives exceptions thrown by the handler above. RxJava then ends the
         * subscription, so the list stops following events. Only the message is kept, inside a new
         * Exception.
         */
        override fun accept(error: Throwable) {
            ErrorLogger.log(Exception(error.message))
        }
    }

}
