/*
 * Declares the calls a course overview screen makes on its presenter, tied to CourseOverviewView
 * and inheriting attach, detach and retry from MvpPresenter.
 */
package app.course.overview.presenter

import app.ui.mvp.MvpPresenter
import co.classplus.app.data.model.videostore.content.ContentBaseModel

interface CourseOverviewContract<V : CourseOverviewView> : MvpPresenter<V> {
    fun isLoading(): Boolean
    fun setLoading(isLoading: Boolean)
    fun hasMore(): Boolean
    fun setHasMore(hasMore: Boolean)
    /**
     * The reset flag has its counterpart in CourseOverviewView.onCouponsFetched(reset, model).
     */
    fun loadCoupons(reset: Boolean, courseId: Int)
    fun fetchCoupons(courseId: Int)
    fun applyCoupon(code: String, redeemId: String)
    fun applyCourseCoupon(code: String, courseId: Int, redeemId: String?)
    fun countCoupons(id: String): Int
    /**
     * The view's onLiveSessionFetched takes the same scd flag, and its onCourseListFetched the
     * same fragmentPosition that fetchCourseListByUrl takes.
     */
    fun fetchLiveSession(liveSessionId: Int, scd: Boolean)
    fun updateLikeStatus(courseId: Int, status: Int)
    fun fetchCourseListByUrl(fragmentPosition: Int, url: String)
    fun fetchOverview(courseId: Int, toStoreEvent: Boolean)
    fun addCourseToLibrary(courseId: Int)
    fun purchaseCourse(orderId: String, razorpayTransactionId: String, amount: Long, setDefault: Boolean, selectedStateName: String?, selectedStateCode: String?)
    fun addCoursesToCart(courseId: HashSet<Int>)
    fun saveContent(contentBaseModel: ContentBaseModel, batchId: Int)
    fun deleteContent(id: String)
}
