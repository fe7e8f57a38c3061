/*
 * Drives OnlineBatchDetailActivity against an ApiStandInServer seeded with two courses, 47 coupons
 * for course 1, two live sessions and a logged-in tutor. One test reaches the screen through
 * DeeplinkRouter from HomeActivity. The others open it for course 1 and call its presenter
 * directly. Every check waits on the main looper until a text view, the progress view, the latest
 * toast or the presenter's loading flag shows the result. Assertions then read the server's maps
 * to see what was sent. Tests that switch user type call StandIn.login again mid-test, so the
 * presenter must read the current user on each call.
 */
package co.classplus.app.ui.common.videostore.batchdetail

import app.common.AppUtils.UserType
import app.common.DeeplinkRouter
import app.stub.ApiStandInServer
import app.stub.StandIn
import app.stub.StandIn.loading
import app.stub.StandIn.text
import app.stub.StandIn.toast
import app.stub.StandIn.waitFor
import co.april2019.scde.R
import co.classplus.app.ClassplusApplication
import co.classplus.app.data.model.common.deeplink.DeeplinkModel
import co.classplus.app.ui.tutor.home.HomeActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class OnlineBatchDetailActivityTest {
    private lateinit var server: ApiStandInServer

    @Before
    fun setUp() {
        server = StandIn.start()
        server.courses[1] = ApiStandInServer.Course(1, "Algebra", 500)
        server.courses[2] = ApiStandInServer.Course(2, "Geometry", 300)
        (1..47).forEach { server.coupons["C$it"] = ApiStandInServer.Coupon("C$it", 10L * it, listOf(1)) }
        server.liveSessions[10] = ApiStandInServer.LiveSession(10, "Live Algebra")
        // Session 11 exists but cannot be joined, which drives the refusal toast.
        server.liveSessions[11] = ApiStandInServer.LiveSession(11, "Closed", joinable = false)
        StandIn.login(UserType.TUTOR.value)
    }

    @After
    fun tearDown() = server.shutdown()

    /**
     * Waits for overview, price and a hidden progress view, so a test never starts while the first
     * load is still running.
     */
    private fun openLoaded() = StandIn.open(OnlineBatchDetailActivity::class.java, 1).also { s ->
        waitFor { s.text(R.id.tvOverview).isNotEmpty() && s.text(R.id.tvPrice).isNotEmpty() && !s.loading() }
    }

    /**
     * A getter, so each use reads the application's current dataManager.
     */
    private val dataManager get() = ClassplusApplication.instance.dataManager

    @Test
    fun courseDetailsDeeplinkOpensScreenThatLoadsOverviewWithDefaultStateAndPrice() {
        dataManager.setDefaultState("KA", "Karnataka")
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        DeeplinkRouter.handleDeeplink(home, DeeplinkModel("COURSE_DETAILS", "1"))
        // The router starts an activity rather than returning it. The test takes the started
        // intent and builds the screen from it, so the course id must travel in that intent.
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        val screen = Robolectric.buildActivity(OnlineBatchDetailActivity::class.java, intent).setup().get()
        // The overview joins the course name and the default state name set above.
        waitFor { screen.text(R.id.tvOverview) == "Algebra - Karnataka" && screen.text(R.id.tvPrice) == "500" }
    }

    @Test
    fun couponsArePagedTwentyTwentySevenWithTutorAndStudentQuery() {
        // The same paging must hold for both user types, each logged in before the screen opens.
        for (type in listOf(UserType.TUTOR, UserType.STUDENT)) {
            StandIn.login(type.value)
            val screen = openLoaded()
            listOf(20 to true, 40 to true, 47 to false).forEachIndexed { i, (shown, more) ->
                screen.presenter.loadCoupons(i == 0, 1)
                waitFor { !screen.presenter.isLoading() }
                assertEquals(shown, screen.text(R.id.tvCoupons).split(",").size)
                assertEquals(more, screen.presenter.hasMore())
            }
            // Pages are appended in server order, so all 47 codes end up in sequence.
            assertEquals((1..47).joinToString(",") { "C$it" }, screen.text(R.id.tvCoupons))
        }
    }

    @Test
    fun courseCouponIsAppliedThenRemovedAndUnknownCodeToasted() {
        val screen = openLoaded()
        // tvResult reads "C2 <redemptionId>" once the coupon is applied, and the id is taken from
        // after the space.
        screen.presenter.applyCourseCoupon("C2", 1, " ")
        waitFor { screen.text(R.id.tvResult).startsWith("C2 r") }
        val redeemId = screen.text(R.id.tvResult).substringAfter(" ")
        // Passing an existing redemption id reverses it. The result gains a leading "-", and the
        // server marks the redemption REVERSED.
        screen.presenter.applyCoupon("C2", redeemId)
        waitFor { screen.text(R.id.tvResult) == "-C2 $redeemId" }
        assertEquals("REVERSED", server.redemptions.getValue(redeemId).state)
        screen.presenter.applyCoupon("NOPE", redeemId)
        waitFor { toast() == "Invalid coupon code" }
    }

    @Test
    fun liveSessionForStudentAndTutorNotAcceptableAndReplayedFailure() {
        val screen = openLoaded()
        for (type in listOf(UserType.STUDENT, UserType.TUTOR)) {
            StandIn.login(type.value)
            // Login changes between rounds, and the returned session payload must carry the
            // current role in lowercase.
            screen.presenter.fetchLiveSession(10, false)
            waitFor { screen.text(R.id.tvResult).contains("\"role\":\"${type.name.lowercase()}\"") }
        }
        screen.presenter.fetchLiveSession(11, false)
        waitFor { toast() == "This live session can't be joined now" }
        // After the refused session nothing is kept to replay.
        assertNull(screen.presenter.failedRequestId)
        // This call fails with the server's not-found error. Unlike the refused one, it leaves a
        // request that retryFailedRequest can replay once session 12 exists.
        screen.presenter.fetchLiveSession(12, true)
        waitFor { toast() == "Live session not found" }
        server.liveSessions[12] = ApiStandInServer.LiveSession(12, "Late class")
        screen.presenter.retryFailedRequest(screen.presenter.failedBundle, screen.presenter.failedRequestId)
        waitFor { screen.text(R.id.tvResult).contains("Late class") }
    }

    @Test
    fun likeCourseListAndLibrary() {
        val screen = openLoaded()
        screen.presenter.updateLikeStatus(1, 1)
        // The like shows the course id in tvResult and also raises a toast.
        waitFor { screen.text(R.id.tvResult) == "1" && toast() == "Course liked" }
        screen.presenter.fetchCourseListByUrl(2, "course/list?q=geo")
        waitFor { screen.text(R.id.tvResult) == "2: Geometry" }
        screen.presenter.addCourseToLibrary(2)
        waitFor { screen.text(R.id.tvResult) == "Added to your library" }
        // The library on the server holds just course 2.
        assertEquals(setOf(2), server.library)
    }

    @Test
    fun purchaseStoresDefaultStateOnlyOnSuccessWithSetDefault() {
        val screen = openLoaded()
        server.orders["o1"] = ApiStandInServer.Order("o1", listOf(1))
        // This succeeds without the setDefault flag, so no default state is stored.
        screen.presenter.purchaseCourse("o1", "t1", 500, false, "Goa", "GA")
        waitFor { screen.text(R.id.tvResult) == "Course purchased" }
        screen.presenter.purchaseCourse("missing", "t2", 500, true, "Goa", "GA")
        waitFor { toast() == "Order not found" }
        // The failed purchase had the flag set but still stored nothing.
        assertNull(dataManager.defaultState)
        screen.presenter.purchaseCourse("o1", "t3", 500, true, "Kerala", "KL")
        waitFor { dataManager.defaultState?.code == "KL" }
        // Only successful purchases reach the server's record, so the transaction of the missing
        // order is absent.
        assertEquals(listOf("t1", "t3"), server.purchases.map { it["paymentTransactionId"].asString })
    }

    @Test
    fun addCoursesToCartShowsOrderId() {
        val screen = openLoaded()
        screen.presenter.addCoursesToCart(hashSetOf(1, 2))
        waitFor { screen.text(R.id.tvResult).startsWith("order") }
        // tvResult holds the new order id, and that order contains both courses.
        assertTrue(server.orders.getValue(screen.text(R.id.tvResult)).courseIds.containsAll(listOf(1, 2)))
    }
}
