/*
 * Declares the bundle coupon screen's presenter actions for any CouponView: fetching bundle
 * courses, user state and course coupons, applying a coupon, adding courses to a cart, and
 * recording a purchase.
 */
package app.ui.bundle.coupon

import app.ui.mvp.MvpPresenter

interface BundleCouponPresenter<V : CouponView> : MvpPresenter<V> {

    fun fetchBundleCourses(courseId: String?)

    fun fetchUserState()

    fun applyCoupon(code: String, courseIds: HashSet<Int>, redeemId: String, orderId: String, primaryCourseId: Int?)

    fun addCourseToCart(courseId: HashSet<Int?>, orderId: String?)

    fun fetchCourseCoupons(courseId: String, courseIds: HashSet<Int>?)

    fun recordPurchase(orderId: String?, razorpayTransactionId: String, amount: Long, state: String?, couponApplied: Int, redeemId: String?, couponCode: String?)

}
