/*
 * Robolectric tests for DeeplinkRouter. Each test builds real activities, hands the router a
 * DeeplinkModel and checks what followed: the intent started through the shadow application,
 * toasts, dialogs, the clipboard, log lines, the event bus, or requests to a MockWebServer. The
 * user type and premium status come from preferences that user() writes, so routes taken after a
 * user() call follow the new values.
 */
package app.common

import android.app.Activity
import android.content.ClipboardManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import android.view.ViewGroup
import android.widget.TextView
import app.event.model.DeeplinkEvent
import co.classplus.app.ClassplusApplication
import co.classplus.app.data.model.common.deeplink.DeeplinkModel
import co.classplus.app.data.model.jwplayer.HelpVideoData
import co.classplus.app.ui.common.checkUser.CheckUserActivity
import co.classplus.app.ui.parent.home.ParentHomeActivity
import co.classplus.app.ui.student.home.StudentHomeActivity
import co.classplus.app.ui.tutor.home.HomeActivity
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class DeeplinkRouterTest {
    /**
     * The shadow of this application records every started activity, which route and the tests
     * read back through nextStartedActivity.
     */
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Writes with commit(), so the values are stored before the next route reads them. As the
     * expectations below read them, 3 is a tutor, 1 a student and 2 a parent. Premium 1 or 0
     * decides CREATE_BATCH away from the tutor home.
     */
    private fun user(type: Int, premium: Int = -1) = app.getSharedPreferences("classplus_pref", Context.MODE_PRIVATE).edit()
            .putInt("PREF_KEY_CURRENT_USER_TYPE", type).putInt("PREF_KEY_CURRENT_TUTOR_PREMIUM_STATUS", premium).commit()

    /**
     * Runs the activity through create, start, resume and becoming visible, so its onCreate work,
     * such as attaching the home presenter, is done before routing.
     */
    private fun <T : Activity> open(c: Class<T>): T = Robolectric.buildActivity(c).setup().get()

    /** Routes the deeplink from context and answers the screen it started, or null. */
    private fun route(context: Context, screen: String?, p1: String? = null, p2: String? = null, p3: String? = null): Intent? {
        // nextStartedActivity takes the oldest started intent not yet taken, so a start left
        // unread by an earlier call would show up here; it answers null when nothing is queued.
        DeeplinkRouter.handleDeeplink(context, DeeplinkModel(screen, p1, p2, p3))
        return shadowOf(app).nextStartedActivity
    }

    /** The started screen's simple name less "Activity", or an implicit intent's action and data. */
    private fun target(i: Intent?) = i?.component?.className?.substringAfterLast('.')?.removeSuffix("Activity")
            ?: i?.let { "${it.action?.substringAfterLast('.')} ${it.dataString}" }

    /**
     * A missing intent and an intent without extras both give an empty map, so rows that list no
     * extras match either case.
     */
    private fun extras(i: Intent?) = i?.extras?.keySet()?.associateWith { i.extras!!.get(it) } ?: emptyMap()

    /**
     * The message text of each line logged under the tag, oldest first.
     */
    private fun logs(tag: String) = ShadowLog.getLogsForTag(tag).map { it.msg }

    /**
     * Polls for up to five seconds, running the main looper's queued tasks every 10 ms so results
     * observed on the UI thread are delivered. The closing assertion fails the test if the
     * condition never held.
     */
    private fun idleUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertTrue(condition())
    }

    /** A screen and its params as "SCREEN|one|two|three" (an empty param is null), the target and its extras. */
    private class Row(deeplink: String, val target: String, vararg val extras: Pair<String, Any?>) {
        /**
         * Pads the split with three nulls so that p[0] to p[3] always exist.
         * "SCREEN_BATCHES_ARCHIVE|2" gives SCREEN_BATCHES_ARCHIVE, "2", null, null, and
         * "USER_PROFILE||fees" gives USER_PROFILE, null, fees, null.
         */
        val p = deeplink.split('|').map { it.ifEmpty { null } } + listOf(null, null, null)
    }

    @Test
    fun resolveIntentOpensEveryScreenWithItsExtras() {
        // Type 3, so every row is resolved as for a tutor.
        user(3)
        val course = arrayOf("PARAM_COURSE_ID" to 9, "PARAM_COURSE_NAME" to "P")
        // The rows pin down conversions and fallbacks as well as targets. Archive type, session
        // code, course, conversation, user, folder and category-listing ids arrive as Ints, while
        // PARAM_TAB_CATEGORY_ID stays a string. An archive with no param or with "old" gets type
        // 1. Missing required params and unknown screens resolve to CheckUser. UTIL_VIDEO takes
        // the v query value from a full link but keeps a plain id. UTIL_STORE and UTIL_WHATSAPP
        // become implicit VIEW intents.
        val rows = listOf(
            Row("SCREEN_HOME", "CheckUser", "PARAM_TAB_NAME" to "SCREEN_HOME"),
            Row("SCREEN_REFER", "ReferEarn"),
            Row("SCREEN_DOUBTS", "CheckUser"),
            Row("SCREEN_BATCHES_ARCHIVE|2", "AllBatches", "PARAM_BATCH_TYPE" to 2),
            Row("SCREEN_BATCHES_ARCHIVE", "AllBatches", "PARAM_BATCH_TYPE" to 1),
            Row("SCREEN_BATCHES_ARCHIVE|old", "AllBatches", "PARAM_BATCH_TYPE" to 1),
            Row("SCREEN_BATCH_RESOURCES", "CheckUser"),
            Row("SCREEN_STORE_LISTING|q|7|Maths", "CourseListing", "PARAM_QUERY_PARAM" to "q", "PARAM_TAB_CATEGORY_ID" to "7", "PARAM_TAB_CATEGORY_NAME" to "Maths"),
            Row("SCREEN_STORE", "CheckUser", "PARAM_TAB_NAME" to "SCREEN_STORE", "PARAM_TAB_ID" to ""),
            Row("SCREEN_PAYMENTS|due", "Payments", "EXTRA_TAB_NAME" to "due"),
            Row("SCREEN_ENQUIRY|5", "Enquiries", "PARAM_ENQUIRY_ID" to "5"),
            Row("SCREEN_CHATS", "CheckUser", "PARAM_TAB_NAME" to "SCREEN_CHATS"),
            Row("SCREEN_CHAMPIONS", "Counselling"),
            Row("SCREEN_APP_DOWNLOADS", "SignUps"),
            Row("SCREEN_BATCH_DETAILS", "CheckUser"),
            Row("SCREEN_BATCH_DETAILS|B1|tests|x", "BatchDetails", "PARAM_BATCH_CODE" to "B1", "param_open_tab" to "tests", "PARAM_THREE" to "x"),
            Row("COURSE_DETAILS|9|P", "OnlineBatchDetail", *course),
            Row("COURSE_CONTENT|9|P", "OnlineBatchDetail", *course, "PARAM_TAB" to "Content"),
            Row("COURSE_LIVE_CLASSES|9|P", "OnlineBatchDetail", *course, "PARAM_TAB" to "Live"),
            Row("COURSE_UPDATES|9|P", "OnlineBatchDetail", *course, "PARAM_TAB" to "Updates"),
            Row("COURSE_ANNOUNCEMENTS|9|P", "OnlineBatchDetail", *course, "PARAM_TAB" to "Announcements"),
            Row("COURSE_STUDENTS|9|P", "OnlineBatchDetail", *course, "PARAM_TAB" to "Students"),
            Row("USER_PROFILE|11|fees", "UserProfile", "EXTRA_USER_ID" to "11", "EXTRA_TAB_NAME" to "fees"),
                                Row("USER_PROFILE||fees", "CheckUser"),
            Row("SCREEN_LINK_STUDENT", "SearchStudent"),
            Row("AGORA_NEW|a|b", "AgoraLiveClasses", "PARAM_ONE" to "a", "PARAM_TWO" to "b"),
            Row("MAKE_ANNOUNCEMENT|sms", "CreateMessage", "param_message_type" to "sms"),
            Row("MAKE_ANNOUNCEMENT|sms|hi", "CreateMessage", "param_message_type" to "sms", "PARAM_TWO" to "hi"),
            Row("SCREEN_RECHARGE", "SmsRecharge"),
            Row("SCREEN_PROFILE", "UserProfile"),
            Row("SCREEN_SETTINGS", "Settings"),
            Row("CREATE_ENQUIRY", "AddEnquiry"),
            Row("AGORA_LIVE|42||Algebra", "GoLive", "PARAM_SESSION_CODE" to 42, "PARAM_JOIN_ENABLED" to true, "PARAM_SESSION_NAME" to "Algebra", "PARAM_IS_TUTOR" to true),
            Row("SCREEN_CREDIT", "CreditManagement"),
            Row("SCREEN_DYNAMIC|1|2|3", "DynamicScreen", "EXTRA_PARAM_ONE" to "1", "EXTRA_PARAM_TWO" to "2", "EXTRA_PARAM_THREE" to "3"),
            Row("UTIL_SURVEY_MONKEY|h", "CheckUser", "PARAM_SURVEY_HASH" to "h"),
            Row("UTIL_WEBVIEW", "CheckUser"),
            Row("UTIL_PHONE", "CheckUser"),
            Row("UTIL_STORE|co.app", "VIEW market://details?id=co.app"),
            Row("UTIL_TEST|http://t", "CMSWebview", "PARAM_CMS_URL" to "http://t"),
            Row("UTIL_WHATSAPP|hi there|9199", "VIEW https://api.whatsapp.com/send?phone=9199&text=hi+there"),
            Row("UTIL_BROWSER", "CheckUser"),
            Row("UTIL_VIDEO|https://www.youtube.com/watch?v=dQw4w9WgXcQ&t=5", "PlayVideo", "PARAM_SOURCE" to "Deeplink", "PARAM_VIDEO_ID" to "dQw4w9WgXcQ"),
                                Row("UTIL_VIDEO|plainId", "PlayVideo", "PARAM_SOURCE" to "Deeplink", "PARAM_VIDEO_ID" to "plainId"),
            Row("UTIL_VIDEO", "CheckUser"),
            Row("SCREEN_OFFLINE_DOWNLOAD", "OfflineDownload"),
            Row("COUPON_OVERVIEW||SAVE10", "CouponDetails", "PARAM_COUPON_CODE" to "SAVE10"),
            Row("COUPON_OVERVIEW|x", "CheckUser"),
            Row("JW_PLAYER_VIDEOS|u|k|c", "JWPlayer", "PARAM_URL" to "u", "PARAM_KEY" to "k", "PARAM_CONTINUE_LEARNING_DETAIL" to "c", "PARAM_FROM_COURSE" to false, "PARAM_VIDEO_ORIENTATION" to 1),
            Row("SCREEN_CATEGORY_LISTING|4", "CategoryListing", "PARAM_CATEGORY_ID" to 4),
            Row("SCREEN_CATEGORY_LISTING", "CheckUser"),
            Row("COUPON_LIST", "CouponListing"),
            Row("COUPON_CREATE", "CouponCreateDiscountType"),
            Row("CREATE_NOTIFICATIONS|t|d", "CreateNotifications", "PARAM_NOTIFICATION_TITLE_TEXT" to "t", "PARAM_NOTIFICATION_DETAIL_TEXT" to "d"),
            Row("CREATE_PAYMENT", "FeeRecord"),
            Row("CHAT_DETAILS|3|8|hey", "ChatWindow", "PARAM_CONVERSATION_ID" to 3, "PARAM_USER_ID" to 8, "PARAM_DEFAULT_TEXT" to "hey"),
            Row("CONTENT_DETAILS|6|9", "Content", "PARAM_FOLDER_ID" to 6, "PARAM_COURSE_ID" to 9, "PARAM_AMOUNT" to -1),
            Row("SCREEN_MATERIAL", "FreeResources"),
            Row("SCREEN_REPORTS", "CheckUser", "PARAM_TAB_NAME" to "SCREEN_REPORTS"),
            Row("UTIL_FULL_SCREEN|a", "FullScreen", "PARAM_DEEP_LINK" to "{\"screen\":\"UTIL_FULL_SCREEN\",\"paramOne\":\"a\"}"),
            Row("COURSE_LIST|7", "CourseListing", "PARAM_TAB_CATEGORY_ID" to "7"),
            Row("NO_SUCH_SCREEN", "CheckUser"))
        val home = open(HomeActivity::class.java)
        val store = ComponentName("store", "Store")
        // Gives VIEW intents with the market scheme a handler, so the UTIL_STORE row resolves to
        // its implicit intent; the phone test shows a missing handler leading to CheckUser.
        shadowOf(app.packageManager).addActivityIfNotPresent(store)
        shadowOf(app.packageManager).addIntentFilterForActivity(store, IntentFilter(Intent.ACTION_VIEW).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("market") })
        for (row in rows) {
            val intent = DeeplinkRouter.resolveIntent(home, DeeplinkModel(row.p[0], row.p[1], row.p[2], row.p[3]))
            assertEquals(row.p[0], row.target, target(intent))
            // Values are compared with their types, so an Int 9 and a string "9" differ; the
            // screen name in the message identifies the failing row.
            assertEquals(row.p[0], row.extras.toMap(), extras(intent))
        }
    }

    /**
     * Until setHash stores a hash, a {hash} placeholder stays as written. Afterwards, web view
     * urls and browser links get the stored value in its place.
     */
    @Test
    fun urlsTakeTheStoredHashOnlyWhenThereIsOne() {
        val home = open(HomeActivity::class.java)
        assertEquals(mapOf("PARAM_URL" to "http://w/{hash}"), extras(route(home, "UTIL_WEBVIEW", "http://w/{hash}")))
        assertEquals("VIEW http://b/{hash}", target(route(home, "UTIL_APP_LINK", "http://b/{hash}")))
        DeeplinkRouter.setHash("h1")
        assertEquals(mapOf("PARAM_URL" to "http://w/h1"), extras(route(home, "UTIL_WEBVIEW", "http://w/{hash}")))
        assertEquals("VIEW http://b/h1", target(route(home, "UTIL_BROWSER", "http://b/{hash}")))
        // The hash is kept on DeeplinkRouter itself, so the test sets it once more before ending.
        DeeplinkRouter.setHash("")
    }

    /**
     * The checks run in this order because the dialer, once added to the package manager, stays
     * there for the rest of the test. Without it, UTIL_PHONE is expected to open CheckUser; with
     * it, a DIAL intent for the number.
     */
    @Test
    fun phoneOpensTheDialerOnlyWhenThereIsOne() {
        val home = open(HomeActivity::class.java)
        assertEquals("CheckUser", target(route(home, "UTIL_PHONE", "12345")))
        val dialer = ComponentName("dialer", "Dial")
        shadowOf(app.packageManager).addActivityIfNotPresent(dialer)
        val filter = IntentFilter(Intent.ACTION_DIAL).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("tel") }
        shadowOf(app.packageManager).addIntentFilterForActivity(dialer, filter)
        assertEquals("DIAL tel:12345", target(route(home, "UTIL_PHONE", "12345")))
    }

    /**
     * A tutor without a batch code gets nothing started, although resolveIntent's row answers
     * CheckUser for the same deeplink. A tutor with a code gets all three params; a student gets
     * only the code.
     */
    @Test
    fun batchDetailsOpenPerUserTypeAndNeedABatchCode() {
        user(3)
        val home = open(HomeActivity::class.java)
        assertNull(route(home, "SCREEN_BATCH_DETAILS"))
        val tutor = route(home, "SCREEN_BATCH_DETAILS", "B1", "tests", "x")
        assertEquals("BatchDetails", target(tutor))
        assertEquals(mapOf("PARAM_BATCH_CODE" to "B1", "param_open_tab" to "tests", "PARAM_THREE" to "x"), extras(tutor))
        user(1)
        val student = route(home, "SCREEN_BATCH_DETAILS", "B1")
        assertEquals("StudentBatchDetails", target(student))
        assertEquals(mapOf("PARAM_BATCH_CODE" to "B1"), extras(student))
        assertEquals("StudentBatchDetails", target(DeeplinkRouter.resolveIntent(home, DeeplinkModel("SCREEN_BATCH_DETAILS", "B1"))))
    }

    /**
     * p1 is a start time in epoch milliseconds. One hour ahead, nothing opens and the toast shows
     * p3. At 0, long past, the student joins session 42, passed as an Int, with no name and not as
     * tutor.
     */
    @Test
    fun scheduledLiveClassToastsBeforeItsTimeAndOpensAfter() {
        user(1)
        val home = open(StudentHomeActivity::class.java)
        assertNull(route(home, "AGORA_SCHEDULED", (System.currentTimeMillis() + 3600000).toString(), "42", "Starts at five"))
        assertEquals("Starts at five", ShadowToast.getTextOfLatestToast())
        val live = route(home, "AGORA_SCHEDULED", "0", "42")
        assertEquals("GoLive", target(live))
        assertEquals(mapOf("PARAM_SESSION_CODE" to 42, "PARAM_JOIN_ENABLED" to true, "PARAM_SESSION_NAME" to null, "PARAM_IS_TUTOR" to false), extras(live))
    }

    /**
     * BATCH_REQUEST opens the batch directly from the student home; from another home it reopens
     * StudentHomeActivity with OPEN_BATCH_REQUEST. CREATE_BATCH away from the tutor home needs
     * type 3 with premium 1, while the tutor home opens it even with premium 0.
     */
    @Test
    fun batchRequestAndCreateBatchOpenTheirScreens() {
        val student = open(StudentHomeActivity::class.java)
        assertEquals("StudentBatchDetails", target(route(student, "BATCH_REQUEST", "B2")))
        val outside = route(open(ParentHomeActivity::class.java), "BATCH_REQUEST", "B2")
        assertEquals("StudentHome", target(outside))
        assertEquals(mapOf("OPEN_BATCH_REQUEST" to "B2"), extras(outside))
        // Launching the returned intent checks the second hop: StudentHomeActivity's onCreate
        // passes the code on as PARAM_BATCH_CODE.
        Robolectric.buildActivity(StudentHomeActivity::class.java, outside).setup()
        assertEquals(mapOf("PARAM_BATCH_CODE" to "B2"), extras(shadowOf(app).nextStartedActivity))
        user(3, premium = 1)
        assertEquals("CreateBatch", target(route(student, "CREATE_BATCH")))
        user(3, premium = 0)
        assertNull(route(student, "CREATE_BATCH"))
        assertEquals("CreateBatch", target(route(open(HomeActivity::class.java), "CREATE_BATCH")))
    }

    /**
     * Each home screen should send a lead as POST /lead and a query to /graphql, toasting each
     * answer. A query without variables, or a lead asked of a non-home screen, should send
     * nothing.
     */
    @Test
    fun leadsAndQueriesReachTheApiFromEveryHomeScreen() {
        // Written from the server's threads and read by the test thread, so a thread-safe list is
        // used.
        val requests = CopyOnWriteArrayList<RecordedRequest>()
        val server = MockWebServer()
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                requests.add(request)
                // /lead answers a fixed message; any other request gets its own body back, so the
                // query toast shows exactly the JSON that HomePresenter posted.
                return MockResponse().setBody(if (request.path == "/lead") "{\"message\":\"Lead created\"}" else request.body.readUtf8())
            }
        }
        // The test expects the app's API calls on this fixed local port.
        server.start(8080)
        try {
            val query = "{ me { name } }"
            for (home in listOf(open(HomeActivity::class.java), open(StudentHomeActivity::class.java), open(ParentHomeActivity::class.java))) {
                // Cleared for each home, so single() sees only this home's lead; the toast reset
                // keeps idleUntil from matching the previous home's toast.
                requests.clear()
                ShadowToast.reset()
                route(home, "CREATE_LEAD")
                idleUntil { ShadowToast.getTextOfLatestToast() == "Lead created" }
                assertEquals("POST /lead", "${requests.single().method} ${requests.single().path}")
                route(home, "EXECUTE_QUERY", query, "{\"id\":3}")
                idleUntil { ShadowToast.getTextOfLatestToast() == "{\"query\":\"$query\",\"variables\":{\"id\":3}}" }
                assertEquals("/graphql", requests.last().path)
            }
            route(open(StudentHomeActivity::class.java), "EXECUTE_QUERY", query)
            route(open(CheckUserActivity::class.java), "CREATE_LEAD")
            // Gives any stray request time to arrive. The 2 counted are the last home's lead and
            // query, so neither of these calls sent anything.
            Thread.sleep(200)
            assertEquals(2, requests.size)
        } finally {
            // Shut down in finally, so the port is freed even when an assertion fails.
            server.shutdown()
        }
    }

    /**
     * UTIL_EMAIL needs an address and opens a SENDTO mailto intent. UTIL_COPY starts nothing but
     * fills the clipboard and shows a toast. UTIL_SMALL_SCREEN shows a dialog only when given
     * text, which becomes the first view of the dialog's content.
     */
    @Test
    fun emailCopyAndSmallScreenUtilities() {
        val home = open(HomeActivity::class.java)
        assertEquals("SENDTO mailto:help@school.test", target(route(home, "UTIL_EMAIL", "help@school.test")))
        assertNull(route(home, "UTIL_EMAIL"))
        assertNull(route(home, "UTIL_COPY", "code 1234"))
        assertEquals("code 1234", (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text)
        assertEquals("Copied to clipboard", ShadowToast.getTextOfLatestToast())
        route(home, "UTIL_SMALL_SCREEN")
        assertNull(ShadowDialog.getLatestDialog())
        assertNull(route(home, "UTIL_SMALL_SCREEN", "Exam on Monday"))
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertEquals("Exam on Monday", (dialog.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as TextView).text)
    }

    /**
     * By the logs expected, a tutor's help chat and help log "composer: " and "messenger" under
     * the first tag, while the tutor's FAQ is logged under the second tag as faqandroid. Students
     * and parents use only the second tag: chat as support conversations, FAQs with their own tag.
     * The first tag still holds two lines at the end, so no non-tutor call used it.
     */
    @Test
    fun helpChatHelpAndFaqPerUserType() {
        val home = open(HomeActivity::class.java)
        user(3)
        route(home, "SCREEN_HELP_CHAT")
        route(home, "SCREEN_HELP")
        route(home, "SCREEN_FAQ")
        assertEquals(listOf("composer: ", "messenger"), logs("Intercom"))
        user(1)
        route(home, "SCREEN_HELP_CHAT")
        route(home, "SCREEN_FAQ")
        user(2)
        route(home, "SCREEN_HELP")
        route(home, "SCREEN_HOW")
        val faq = " title=FAQ filter=CATEGORY contactUs=false,false,false"
        val chat = "conversations tags=[support] title=Classroom"
        assertEquals(listOf("faqs tags=[faqandroid]$faq", chat, "faqs tags=[faqandroidstudent]$faq", chat, "faqs tags=[faqandroidparent]$faq"), logs("Freshchat"))
        assertEquals(2, logs("Intercom").size)
    }

    /**
     * openHelpVideo is expected to pass the id as PARAM_KEY and the url as PARAM_URL.
     */
    @Test
    fun helpVideoOpensThePlayer() {
        val home = open(HomeActivity::class.java)
        DeeplinkRouter.openHelpVideo(home, HelpVideoData("v1", "http://v/1"))
        val intent = shadowOf(app).nextStartedActivity
        assertEquals("JWPlayer", target(intent))
        assertEquals(mapOf("PARAM_KEY" to "v1", "PARAM_URL" to "http://v/1"), extras(intent))
    }

    /**
     * A blank or null screen starts nothing and posts no event. A real screen starts its activity
     * and posts exactly one DeeplinkEvent carrying an equal model.
     */
    @Test
    fun appStartsAndEveryDeeplinkButABlankOneIsPosted() {
        assertEquals(app, ClassplusApplication.instance)
        val events = mutableListOf<Any>()
        val subscription = (app as ClassplusApplication).getEventBus().toObservable().subscribe { events.add(it) }
        val home = open(HomeActivity::class.java)
        assertNull(route(home, " ", "x"))
        assertNull(route(home, null))
        assertTrue(events.isEmpty())
        assertEquals("ReferEarn", target(route(home, "SCREEN_REFER")))
        // The comparison is data-class equality: the event's model has screen SCREEN_REFER and
        // three null params.
        assertEquals(DeeplinkModel("SCREEN_REFER"), (events.single() as DeeplinkEvent).deeplinkModel)
        subscription.dispose()
    }
}
