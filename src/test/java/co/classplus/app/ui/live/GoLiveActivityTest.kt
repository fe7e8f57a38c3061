/*
 * Exercises GoLiveActivity and the room handling in ChatSingleton. Peer objects join the same RTM
 * channel as other members, and RtmService calls control the connection. The chat singleton and
 * PeerMessageStore outlive a single test, so reset() clears both afterwards. events records what
 * the singleton's eventBus emits after each subscription. The screen's member list is read as rows
 * of "name [flags]" strings, and clicks target a named row's accept or reject button. Each step
 * waits on the screen, a toast, or what a Peer was told.
 */
package co.classplus.app.ui.live

import android.app.Activity
import android.os.Looper
import android.os.Vibrator
import android.provider.Settings
import android.widget.TextView
import app.chat.event.ChatEvent
import app.chat.event.ChatMessageEvent
import app.chat.event.ConnectionStateEvent
import app.chat.event.RefreshEvent
import app.chat.event.RoomSnapshotEvent
import app.chat.event.TextEvent
import app.chat.event.TokenEvent
import app.chat.event.UserIdEvent
import app.chat.rtm.ChatSingleton
import app.chat.rtm.PeerMessageStore
import co.april2019.scde.R
import co.classplus.app.data.model.base.StudentBaseModel
import io.agora.rtm.RtmMessage
import io.agora.rtm.RtmService
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource

@RunWith(RobolectricTestRunner::class)
class GoLiveActivityTest {
    /**
     * A getter, so every use goes through getOrCreate instead of holding an instance across the
     * reset in reset().
     */
    private val chat get() = ChatSingleton.getOrCreate()
    /**
     * A copy-on-write list lets the bus add from any thread while the test reads it.
     */
    private val events = CopyOnWriteArrayList<ChatEvent>()

    @After
    fun reset() {
        resetChat()
        PeerMessageStore.clear()
    }

    /** The launcher as a logged-in tutor, with the bus recorded from then on. */
    private fun tutorScreen(): Activity = startScreen(7, "Tina Tutor", 3).also { chat.eventBus.observe().subscribe { events.add(it) } }

    /**
     * Joins each peer, then waits until its row appears. It returns the same peers so callers can
     * destructure them.
     */
    private fun joined(screen: Activity, vararg students: Peer) = students.onEach {
        it.join()
        waitFor { rows(screen).any { row -> row.startsWith(it.name + " [") } }
    }

    /**
     * Matches any toast shown so far, not only the latest one, because several toasts can appear
     * in one step.
     */
    private fun toast(text: String) = waitFor { ShadowToast.showedToast(text) }

    @Test
    fun tutorStartsAndStudentJoinsAndLeaves() {
        val screen = tutorScreen()
        assertEquals("Tina Tutor", screen.findViewById<TextView>(R.id.tvUserName).text.toString())
        // The tutor's own row carries the admin and mic flags.
        assertEquals(listOf("Tina Tutor [admin, mic]"), rows(screen))
        val student = Peer("21", "Sam").apply { join() }
        waitFor { rows(screen).toSet() == setOf("Tina Tutor [admin, mic]", "Sam [mic]") }
        // Leaving the channel must remove the student's row.
        student.channel.leave(null)
        waitFor { rows(screen) == listOf("Tina Tutor [admin, mic]") }
    }

    @Test
    fun roomAddsKnownMissingMembersOnTheMainThreadAndAsksAfterUnknownOnes() {
        // Member 21 has stored student data and member 99 has none. Both are set before the screen
        // starts.
        chat.memberId.addAll(listOf("21", "99"))
        chat.students["21"] = StudentBaseModel("Sam", "NOT_AVAILABLE")
        val asked = CopyOnWriteArrayList<Pair<Int?, Thread>>()
        chat.eventBus.observe().subscribe { if (it is UserIdEvent) asked.add(it.userId to Thread.currentThread()) }
        val screen = startScreen(7, "Tina Tutor", 3)
        waitFor { rows(screen).toSet() == setOf("Tina Tutor [admin, mic]", "Sam [mic]") }
        // Exactly one lookup is requested, for the unknown member 99, and it is posted from the
        // main thread. Member 21 is added from its stored data without asking.
        assertEquals(listOf(99 to Looper.getMainLooper().thread), asked.toList())
    }

    @Test
    fun studentFindsTutorRaisesHandAndIsEnded() {
        val tutor = Peer("7", "Tina Tutor", isTutor = true).apply { join() }
        val screen = startScreen(21, "Sam", 1, GoLiveActivity.createIntent(RuntimeEnvironment.getApplication(), 1001, true, null, false))
        chat.eventBus.observe().subscribe { events.add(it) }
        // The student learns the tutor's id from the peer already in the channel.
        waitFor { chat.tutorId == 7 && rows(screen) == listOf("Tina Tutor [admin, mic]") }
        chat.raiseHand()
        // Raising a hand sends an invitation that the tutor's client receives.
        assertTrue(tutor.told.contains("onRemoteInvitationReceived"))
        toast("Raise Hand request sent successfully to tutor!")
        tutor.send("""{"type":"END_RAISE_HAND_CONNECTION","memberId":"21"}""")
        toast("Raise hand request ended by tutor!")
        // The tutor's end message emits one TextEvent carrying the student's member id.
        assertEquals("21", events.filterIsInstance<TextEvent>().single().text)
        chat.sendRaiseHandClosed(21)
        assertTrue(tutor.told.any { it.contains("\"RAISE_HAND_CONNECTION_CLOSED\"") && it.contains("\"21\"") })
    }

    @Test
    fun tutorAcceptsFourRefusesTheFifthAndRejects() {
        val screen = tutorScreen()
        val students = joined(screen, *(1..5).map { Peer("2$it", "S$it") }.toTypedArray())
        students.forEach { it.raiseHand("7") }
        // All five raised hands show accept and reject.
        waitFor { rows(screen).count { it.endsWith("[accept, reject, mic]") } == 5 }
        students.take(4).forEach { click(screen, it.name, R.id.ivAccept) }
        waitFor { rows(screen).count { it.endsWith(" [reject, mic]") } == 4 }
        assertTrue(students.take(4).all { it.told.contains("onLocalInvitationAccepted") })
        // Accepted hands are kept in accept order.
        assertEquals(listOf("21", "22", "23", "24"), chat.raisedHands.map { it.uid })
        click(screen, "S5", R.id.ivAccept)
        // The fifth accept is refused by the limit of four, so raisedHands stays at 4.
        toast("You can only accept request of maximum 4 students")
        assertEquals(4, chat.raisedHands.size)
        click(screen, "S5", R.id.ivReject)
        // Rejecting answers the invitation as refused, and the row drops back to "[mic]".
        assertTrue(students[4].told.contains("onLocalInvitationRefused"))
        waitFor { "S5 [mic]" in rows(screen) }
    }

    @Test
    fun raisedHandEndedForOneStudentAndByAnother() {
        val screen = tutorScreen()
        val (sam, bo) = joined(screen, Peer("21", "Sam"), Peer("22", "Bo"))
        listOf(sam, bo).forEach { it.raiseHand("7") }
        waitFor { rows(screen).count { "accept" in it } == 2 }
        click(screen, "Sam", R.id.ivAccept)
        click(screen, "Bo", R.id.ivAccept)
        // The tutor ends Sam's hand first. Sam's close reply then gives the "ended for" toast,
        // while Bo's unprompted close gives "ended by".
        chat.sendEndRaiseHand("21")
        assertTrue(sam.told.any { it.contains("END_RAISE_HAND_CONNECTION") })
        sam.send("""{"type":"RAISE_HAND_CONNECTION_CLOSED","memberId":"21"}""")
        toast("Raise hand ended for Sam")
        bo.send("""{"type":"RAISE_HAND_CONNECTION_CLOSED","memberId":"22"}""")
        toast("Raise hand ended by Bo")
        assertTrue(chat.raisedHands.isEmpty())
        // One RefreshEvent is emitted per closed hand.
        assertEquals(2, events.filterIsInstance<RefreshEvent>().size)
        waitFor { rows(screen).toSet() == setOf("Tina Tutor [admin, mic]", "Sam [mic]", "Bo [mic]") }
    }

    @Test
    fun messagesKeptMalformedIgnoredPeerMessagesClearedByLogout() {
        val screen = tutorScreen()
        val (sam) = joined(screen, Peer("21", "Sam"))
        sam.send("""{"type":"MESSAGE","message":"hello","memberId":"21"}""")
        // Malformed JSON is ignored without storing anything.
        sam.send("""{"type":"MESSAGE",""")
        assertEquals(listOf("hello"), chat.messages.map { it.message })
        assertEquals("hello", events.filterIsInstance<ChatMessageEvent>().single().chatModel.message)
        // A direct peer message bypasses the channel and is stored under the sender's id until
        // logout clears it.
        sam.client.sendMessageToPeer("7", sam.client.createMessage().apply { text = "psst" }, null)
        assertEquals(listOf("psst"), PeerMessageStore.messages["21"])
        chat.logout()
        assertTrue(PeerMessageStore.messages.isEmpty())
    }

    @Test
    fun droppedAndRestoredConnectionAndTokenExpiry() {
        val screen = tutorScreen()
        joined(screen, Peer("21", "Sam"))
        RtmService.dropConnection("7")
        RtmService.restoreConnection("7")
        waitFor { events.any { it is RoomSnapshotEvent } }
        // A drop and restore emits these two states in order, then one room snapshot.
        assertEquals(listOf("RECONNECTING", "CONNECTED"), events.filterIsInstance<ConnectionStateEvent>().map { it.state })
        // The snapshot lists the other members only, not the tutor.
        assertEquals(listOf("Sam"), events.filterIsInstance<RoomSnapshotEvent>().single().users!!.values.map { it.name })
        RtmService.expireToken("7")
        // Token expiry is reported as a single TokenEvent carrying this value.
        assertEquals("RTM_TOKNEXP", events.filterIsInstance<TokenEvent>().single().token)
    }

    @Test
    fun playNotificationVibratesAndReleasesItsPlayerOncePlayed() {
        val app = RuntimeEnvironment.getApplication()
        // Registers media for the default notification sound, so the shadow player accepts that
        // data source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Settings.System.DEFAULT_NOTIFICATION_URI), ShadowMediaPlayer.MediaInfo())
        val players = CopyOnWriteArrayList<ShadowMediaPlayer>()
        ShadowMediaPlayer.setCreateListener { _, player -> players.add(player) }
        chat.playNotification()
        val vibrator = shadowOf(app.getSystemService(Vibrator::class.java))
        assertTrue(vibrator.isVibrating)
        // The notification vibrates for 500 ms.
        assertEquals(500L, vibrator.milliseconds)
        // Two seconds of looper time let playback finish, so the single player created must end
        // released.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(ShadowMediaPlayer.State.END, players.single().state)
    }
}
