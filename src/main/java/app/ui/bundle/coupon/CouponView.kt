/*
 * Callbacks that the bundle coupon presenter drives: bundle courses, the order result, the applied
 * redeem id, coupon pricing and overview states, plus hiding the coupon loader and showing a
 * coupon error.
 */
package app.ui.bundle.coupon

import app.ui.mvp.MvpView

import co.classplus.app.data.model.bundlerecommendation.BaseBundleModel
import co.classplus.app.data.model.videostore.overview.CourseCouponsModel
import co.classplus.app.data.model.videostore.overview.GetOverviewModel

interface CouponView : MvpView {

    fun showBundleCourses(model: BaseBundleModel?)

    fun showOrderSuccess(orderId: String, status: String)

    fun showAppliedCoupon(redeemId: String?)

    fun hideCouponLoader()

    fun showCouponError()

    fun showCourseCoupons(coursePrice: CourseCouponsModel?)

    fun showOverviewState(state: GetOverviewModel.States?)
}
