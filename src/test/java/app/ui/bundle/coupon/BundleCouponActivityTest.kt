/*
 * Drives BundleCouponActivity against an ApiStandInServer on port 8080, seeded with three courses,
 * one coupon and a logged-in student. Each test opens the screen through StandIn.open, which
 * passes the course id as PARAM_COURSE_ID. It then calls the activity's presenter and runs the
 * main looper until a text view, the progress view or the latest toast changes. The server's maps
 * both supply the responses and record what the presenter sent.
 */
package app.ui.bundle.coupon

import app.common.AppUtils.UserType
import app.stub.ApiStandInServer
import app.stub.StandIn
import app.stub.StandIn.loading
import app.stub.StandIn.text
import app.stub.StandIn.toast
import app.stub.StandIn.waitFor
import co.april2019.scde.R
import co.classplus.app.ClassplusApplication
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BundleCouponActivityTest {
    /**
     * Assigned in setUp before every test and shut down in tearDown. Without the shutdown, the
     * next StandIn.start would keep retrying the bound port for up to two minutes.
     */
    private lateinit var server: ApiStandInServer

    @Before
    fun setUp() {
        server = StandIn.start()
        // Course 1 bundles only course 2, and course 3 bundles nothing, which the error test
        // relies on.
        server.courses[1] = ApiStandInServer.Course(1, "Algebra", 500, bundled = listOf(2))
        server.courses[2] = ApiStandInServer.Course(2, "Geometry", 300)
        server.courses[3] = ApiStandInServer.Course(3, "Physics", 400)
        server.coupons["SAVE50"] = ApiStandInServer.Coupon("SAVE50", 50, listOf(1, 2))
        StandIn.login(UserType.STUDENT.value)
    }

    @After
    fun tearDown() = server.shutdown()

    /**
     * Waits until the price shows and the progress view is hidden, so later presenter calls do not
     * overlap the initial load.
     */
    private fun openLoaded(courseId: Int = 1) = StandIn.open(BundleCouponActivity::class.java, courseId).also { s ->
        waitFor { s.text(R.id.tvPrice).isNotEmpty() && !s.loading() }
    }

    @Test
    fun opensWithBundleCoursesCoursePriceAndUserState() {
        // Set before the screen opens so the load can pick the state up.
        ClassplusApplication.instance.dataManager.setDefaultState("KA", "Karnataka")
        val screen = StandIn.open(BundleCouponActivity::class.java, 1)
        waitFor { screen.text(R.id.tvBundle) == "Geometry" && screen.text(R.id.tvPrice) == "500" }
        assertEquals("Karnataka", screen.text(R.id.tvState))
    }

    @Test
    fun courseWithNothingBundledShowsCouponErrorAndUnknownCourseTheServersError() {
        StandIn.open(BundleCouponActivity::class.java, 3)
        waitFor { toast() == "No courses to bundle with this course" }
        StandIn.open(BundleCouponActivity::class.java, 9)
        waitFor { toast() == "Course not found" }
    }

    @Test
    fun applyCouponShowsRedemptionOrGraphQlError() {
        val screen = openLoaded()
        // Applied on course 1 with course 2 selected. tvResult then holds the redemption id, and
        // the server records it for courses [1, 2].
        screen.presenter.applyCoupon("SAVE50", hashSetOf(2), "", "cart1", 1)
        waitFor { screen.text(R.id.tvResult).isNotEmpty() }
        val redemption = server.redemptions.getValue(screen.text(R.id.tvResult))
        assertEquals(listOf(1, 2), redemption.courseIds)
        screen.presenter.applyCoupon("NOPE", hashSetOf(2), "", "cart1", 1)
        waitFor { toast() == "Invalid coupon code" }
    }

    @Test
    fun addToCartShowsOrderIdOrTheServersError() {
        val screen = openLoaded()
        // Course 7 is unknown to the server, so the server's own error message becomes the toast.
        screen.presenter.addCourseToCart(hashSetOf(7), null)
        waitFor { toast() == "Unknown course in cart" }
        // The null entry is skipped. tvResult reads "<orderId> created", and the ids are sorted
        // before comparing because HashSet order is not fixed.
        screen.presenter.addCourseToCart(hashSetOf(1, null, 2), null)
        waitFor { screen.text(R.id.tvResult).endsWith(" created") }
        assertEquals(listOf(1, 2), server.orders.getValue(screen.text(R.id.tvResult).substringBefore(" ")).courseIds.sorted())
    }

    @Test
    fun failedPurchaseIsReplayedThroughRestoreState() {
        val screen = openLoaded()
        // Order o7 does not exist yet, so the purchase fails and the presenter keeps failedBundle
        // and failedRequestId for a retry.
        screen.presenter.recordPurchase("o7", "txn-1", 800, "Karnataka", 1, "r9", "SAVE50")
        waitFor { toast() == "Order not found" }
        server.orders["o7"] = ApiStandInServer.Order("o7", listOf(1, 2))
        screen.presenter.retryFailedRequest(screen.presenter.failedBundle, screen.presenter.failedRequestId)
        // The progress view shows as soon as the retry starts, before the looper runs.
        assertEquals(true, screen.loading())
        waitFor { !screen.loading() }
        val sent = server.purchases.single()
        // The replayed request carries the same transaction, amount, redemption and coupon as the
        // failed one.
        assertEquals(listOf("txn-1", "800", "r9", "SAVE50"), listOf("paymentTransactionId", "totalAmount", "redemptionId", "couponCode").map { sent[it].asString })
        assertEquals(true, server.orders.getValue("o7").paid)
    }
}
