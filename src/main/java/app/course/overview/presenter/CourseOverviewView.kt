/*
 * Callbacks for the course overview screen, each receiving one result; several pair with a request
 * in CourseOverviewContract through shared parameters.
 */
package app.course.overview.presenter

import app.ui.mvp.MvpView
import co.classplus.app.data.model.videostore.overview.CourseCouponsModel
import co.classplus.app.data.model.videostore.overview.GetOverviewModel
import com.google.gson.JsonObject

/**
 * The course overview screen, as CourseOverviewPresenter calls it.
 */
interface CourseOverviewView : MvpView {
    /**
     * defaultState has the GetOverviewModel.States type that DataManager.defaultState holds, which
     * is null when no state code is saved.
     */
    fun onOverviewFetched(overview: GetOverviewModel.OverviewModel?, defaultState: GetOverviewModel.States?)
    fun onCoursePriceFetched(model: CourseCouponsModel?)
    fun onCouponsFetched(reset: Boolean, model: CourseCouponsModel?)
    /**
     * redeemId is nullable here, as in applyCourseCoupon.
     */
    fun onCouponApplied(code: String, redeemId: String?)
    fun onCouponRemoved(code: String, redeemId: String?)
    fun onLiveSessionFetched(session: JsonObject, scd: Boolean)
    fun onNotAcceptable(message: String?)
    fun onLikeStatusUpdated(status: Int)
    fun onCourseListFetched(fragmentPosition: Int, courseList: List<JsonObject>?)
    fun onCourseAddedToLibrary()
    fun onCoursePurchased()
    fun onOrderCreated(orderId: String)
}
