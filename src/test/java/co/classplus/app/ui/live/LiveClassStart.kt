/*
 * A Robolectric test that opens the app's launcher activity as a logged-in user. It then drives
 * the shared in-process RTM service from a second client and prints how the room list reacts.
 * startScreen writes the login preferences, builds the activity and waits until a RefreshEvent has
 * redrawn the room list. waitFor runs the main looper between polls, and rows lays out the list
 * and turns each row into text that the tests poll and print. Peer logs another client into the
 * same service and records the callbacks it gets through recorder's proxies. ChatSingleton and
 * RtmService are static, so they must be cleared after every test.
 */
package co.classplus.app.ui.live

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.View.MeasureSpec
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.chat.event.RefreshEvent
import app.chat.rtm.ChatSingleton
import app.data.AppDataManager.Companion.PREF_KEY_CURRENT_USER_ID
import app.data.AppDataManager.Companion.PREF_KEY_CURRENT_USER_NAME
import app.data.AppDataManager.Companion.PREF_KEY_CURRENT_USER_TYPE
import app.data.AppDataManager.Companion.PREF_KEY_USER_LOGGED_IN_MODE
import app.data.AppDataManager.Companion.PREF_NAME
import app.invitation.adapter.RoomInvitationAdapter
import co.april2019.scde.R
import io.agora.rtm.RtmAttribute
import io.agora.rtm.RtmChannel
import io.agora.rtm.RtmClient
import io.agora.rtm.RtmMessage
import io.agora.rtm.RtmService
import java.lang.reflect.Proxy
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The start command: the launcher as a logged-in tutor, a student joining and raising a hand. */
@RunWith(RobolectricTestRunner::class)
class LiveClassStart {
    /**
     * Clears the chat state after each test, because a client logged in by one test would stay in
     * the shared service and make a later login with the same user id fail with code 8.
     */
    @After
    fun reset() = resetChat()

    @Test
    fun start() {
        val screen = startScreen(7, "Tina Tutor", 3)
        val student = Peer("21", "Sam Student").apply { join() }
        // Waits until the list shows two rows after the peer has joined channel "1001"; it fails
        // with "timed out" if that takes more than 5 s.
        waitFor { rows(screen).size == 2 }
        // Sends a call invitation to RTM user id "7", the same number that startScreen stored as
        // the current user id, and then waits for a row to show its accept button.
        student.raiseHand("7")
        waitFor { rows(screen).any { "accept" in it } }
        // The test prints and asserts nothing beyond the two waits; a row whose accept and reject
        // buttons are shown prints as "Row: Sam Student [accept, reject]".
        println("User: " + screen.findViewById<TextView>(R.id.tvUserName).text)
        rows(screen).forEach { println("Row: $it") }
    }
}

fun resetChat() {
    // Setting the instance to null lets the next getOrCreate build a fresh singleton;
    // RtmService.reset drops every client, membership and attribute without any callbacks.
    ChatSingleton.instance = null
    RtmService.reset()
}

/** Idles the main looper until cond holds (5 s time-out). */
fun waitFor(cond: () -> Boolean) {
    val end = System.currentTimeMillis() + 5000
    // The condition is checked before any idling, so a condition that already holds returns at
    // once; check throws IllegalStateException once the deadline has passed.
    while (!cond()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        // Runs the tasks that are queued on the main looper, and the sleep gives background
        // threads time to post more work.
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
}

/** Stores what a login stores, then opens the launcher activity (or intent) and waits for its room. */
fun startScreen(userId: Int, name: String, userType: Int, intent: Intent? = null): Activity {
    val app = RuntimeEnvironment.getApplication()
    // Mode 0 is MODE_PRIVATE, and commit writes at once, so the values are stored before the
    // activity that reads them is created.
    app.getSharedPreferences(PREF_NAME, 0).edit().putInt(PREF_KEY_USER_LOGGED_IN_MODE, 1)
            .putInt(PREF_KEY_CURRENT_USER_TYPE, userType).putInt(PREF_KEY_CURRENT_USER_ID, userId)
            .putString(PREF_KEY_CURRENT_USER_NAME, name).commit()
    // With no intent, the package's launcher intent is used; the !! throws if the package declares
    // no launcher activity.
    val launch = intent ?: app.packageManager.getLaunchIntentForPackage(app.packageName)!!
    // The activity class is loaded by the name in the intent's component, and asSubclass throws
    // ClassCastException if that class is not an Activity.
    val type = Class.forName(launch.component!!.className).asSubclass(Activity::class.java)
    val screen = Robolectric.buildActivity(type, launch).setup().get()
    // The room subscribes to the bus on an io thread: wait until a RefreshEvent redraws it.
    val adapter = screen.findViewById<RecyclerView>(R.id.room_list).adapter as RoomInvitationAdapter
    // Keeps the current list object so that the loop can tell, by identity, when the adapter has
    // been handed a new list.
    val first = adapter.roomList
    waitFor {
        // The event is posted again on every pass, because a post made before the bus subscription
        // exists does not reach the room.
        ChatSingleton.getOrCreate().eventBus.post(RefreshEvent(null))
        shadowOf(Looper.getMainLooper()).idle()
        adapter.roomList !== first
    }
    return screen
}

/** Each room row: the name and, in brackets, its visible label and buttons. */
fun rows(screen: Activity): List<String> {
    val list = screen.findViewById<RecyclerView>(R.id.room_list)
    // RecyclerView creates its child views only during layout, so it is measured and laid out at
    // 1080 by 1920 first; only rows that fit in that height are listed.
    list.measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(1920, MeasureSpec.EXACTLY))
    list.layout(0, 0, 1080, 1920)
    val parts = mapOf(R.id.tvAdmin to "admin", R.id.ivAccept to "accept", R.id.ivReject to "reject", R.id.ivMic to "mic")
    // The map keeps insertion order, so the labels always appear as admin, accept, reject, mic; a
    // row with only the mic shown gives "Name [mic]", and a row with none gives "Name []".
    return (0 until list.childCount).map { list.getChildAt(it) }.map { row ->
        row.findViewById<TextView>(R.id.tvName).text.toString() +
                parts.filterKeys { row.findViewById<View>(it).isShown }.values.joinToString(", ", " [", "]")
    }
}

/** Clicks the button of the row showing name. */
fun click(screen: Activity, name: String, button: Int) {
    val list = screen.findViewById<RecyclerView>(R.id.room_list)
    // Called only for its layout side effect, so that the child views exist; first then throws
    // NoSuchElementException if no row shows that name.
    rows(screen)
    (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.tvName).text == name }.findViewById<View>(button).performClick()
}

/** Records each callback of a listener interface: its name and the text of any message. */
inline fun <reified T> recorder(told: MutableList<String>): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, method, args ->
            told.add(method.name + (args?.filterIsInstance<RtmMessage>()?.joinToString("") { " " + it.text } ?: ""))
            null
        } as T

/** A second stand-in client playing the other side of the session channel "1001". */
class Peer(val id: String, val name: String, isTutor: Boolean = false) {
    /**
     * A thread-safe list, because callbacks can be recorded on whichever thread made the
     * triggering call while the test thread reads the list.
     */
    val told = CopyOnWriteArrayList<String>()
    /**
     * The app id "app" is non-empty, so it passes the check that login makes on the app id.
     */
    val client: RtmClient = RtmClient.createInstance(RuntimeEnvironment.getApplication(), "app", recorder(told))
    val channel: RtmChannel = client.createChannel("1001", recorder(told))

    init {
        // Login completes within the call, so the attribute call below already sees this client as
        // logged in; the name, imageUrl and isTutor values can then be read by other clients
        // through getUserAttributes.
        client.login("token", id, null)
        client.setLocalUserAttributes(listOf(RtmAttribute("name", name), RtmAttribute("imageUrl", "NOT_AVAILABLE"),
                RtmAttribute("isTutor", isTutor.toString())), null)
        client.rtmCallManager.setEventListener(recorder(told))
    }

    fun join() = channel.join(null)

    /**
     * The callee must already be logged in under tutorId; otherwise the failure reaches only this
     * peer's listener and is recorded in told.
     */
    fun raiseHand(tutorId: String) = client.rtmCallManager.sendLocalInvitation(client.rtmCallManager.createLocalInvitation(tutorId), null)

    /**
     * Sends the text to every other member that has joined "1001"; the callback is null, so a send
     * from a peer that has not joined fails without any sign.
     */
    fun send(text: String) = channel.sendMessage(client.createMessage().apply { this.text = text }, null)
}
