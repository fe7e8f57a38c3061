package co.classplus.app.ui.live

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import app.chat.event.CountEvent
import app.chat.event.UserIdEvent
import app.chat.rtm.ChatSingleton
import app.invitation.adapter.RoomFragment
import app.invitation.adapter.RoomPresenterImpl
import app.invitation.adapter.RoomView
import co.april2019.scde.R
import co.classplus.app.data.model.base.StudentBaseModel
import co.classplus.app.ui.base.BaseActivity
import io.agora.rtm.ErrorInfo
import io.agora.rtm.ResultCallback
import io.agora.rtm.RtmAttribute
import io.agora.rtm.RtmChannelMember
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * The live-class screen: shows the current user's name, starts the chat of its session (the
 * session the settings name when it gets no extras) and shows the room.
 */
class GoLiveActivity : BaseActivity(), RoomView {
    /**
     * One chat shared across screens. The isTutor and currentName set here outlive this activity.
     */
    private val chat = ChatSingleton.getOrCreate()
    /**
     * Held so onDestroy can stop events reaching a destroyed screen.
     */
    private var subscription: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_go_live)
        val presenter = RoomPresenterImpl<RoomView>(app.dataManager, app.schedulerProvider, CompositeDisposable())
        presenter.onAttach(this)
        presenter.loadCurrentUser()

        val userId = app.dataManager.currentUserId
        // Without the extra, the logged-in user's type decides.
        chat.isTutor = intent.getBooleanExtra(PARAM_IS_TUTOR, presenter.isTutorLoggedIn())
        chat.currentName = app.dataManager.currentUserName
        // Answered on the main thread, after the member's own join (and attributes) is done.
        subscription = chat.eventBus.observe().observeOn(AndroidSchedulers.mainThread()).subscribe {
            // Each announced member id is added through its published attributes.
            if (it is UserIdEvent) addMember(it.userId.toString())
            // Nothing announces members to a student: it looks them up when their count changes.
            if (it is CountEvent && !chat.isTutor) chat.channel?.getMembers(object : ResultCallback<List<RtmChannelMember>> {
                // Skips the user's own id and anyone already a participant, so only new members
                // are looked up.
                override fun onSuccess(members: List<RtmChannelMember>) = members.map { m -> m.userId }
                        .filter { id -> id != userId.toString() && !chat.participants.containsKey(id) }.forEach(::addMember)

                // A failed lookup adds no one. The next count change looks again.
                override fun onFailure(errorInfo: ErrorInfo) {}
            })
        }
        // Called after the subscription above, so the events it posts are observed.
        chat.initialize(getString(R.string.rtm_app_id), userId, this)
        // false: this is the first join, which publishes the attributes and fetches the members.
        val code = intent.getIntExtra(PARAM_SESSION_CODE, resources.getInteger(R.integer.live_session_code))
        // The session code goes as a string. Without the extra, the configured default code is
        // used.
        chat.login(getString(R.string.rtm_token), userId, code.toString(), false)
        // commitNow adds the room at once, before onCreate returns.
        supportFragmentManager.beginTransaction().replace(R.id.container, RoomFragment.newInstance(null)).commitNow()
    }

    override fun showUserName(names: String) {
        findViewById<TextView>(R.id.tvUserName).text = names
    }

    /**
     * Reads the member's published attributes and adds the member to the room as a known
     * student; for a student, the member whose attributes say isTutor is the tutor.
     */
    private fun addMember(id: String) {
        // With no client, no lookup happens and the member is not added.
        chat.clientHolder?.client?.getUserAttributes(id, object : ResultCallback<List<RtmAttribute>> {
            override fun onSuccess(attributes: List<RtmAttribute>) {
                val values = attributes.associate { it.key to it.value }
                // A student records the tutor's id as an int, so ids must be numeric or this
                // throws. On a tutor's device tutorId is never set here.
                if (values["isTutor"] == "true" && !chat.isTutor) chat.tutorId = id.toInt()
                // The student entry is stored before addParticipant, and isTutor is set after it.
                // If no participant entry exists for the id, isTutor is not set.
                chat.students[id] = StudentBaseModel(values["name"], values["imageUrl"])
                chat.addParticipant(id)
                chat.participants[id]?.isTutor = values["isTutor"] == "true"
            }

            override fun onFailure(errorInfo: ErrorInfo) {}
        })
    }

    override fun onDestroy() {
        // Stops only this screen's event stream. The shared chat stays.
        subscription?.dispose()
        super.onDestroy()
    }

    companion object {
        const val PARAM_SESSION_CODE = "PARAM_SESSION_CODE"
        const val PARAM_JOIN_ENABLED = "PARAM_JOIN_ENABLED"
        const val PARAM_SESSION_NAME = "PARAM_SESSION_NAME"
        const val PARAM_IS_TUTOR = "PARAM_IS_TUTOR"

        /**
         * E.g. AGORA_LIVE|42||Algebra under a tutor gives code 42, join enabled, name Algebra and
         * isTutor true.
         */
        fun createIntent(context: Context, code: Int?, joinEnabled: Boolean, sessionName: String?, isTutor: Boolean): Intent =
                Intent(context, GoLiveActivity::class.java)
                        .putExtra(PARAM_SESSION_CODE, code)
                        .putExtra(PARAM_JOIN_ENABLED, joinEnabled)
                        .putExtra(PARAM_SESSION_NAME, sessionName)
                        .putExtra(PARAM_IS_TUTOR, isTutor)
    }
}
