/*
 * Attaches itself to a lazily built presenter before starting three independent requests, and
 * detaches in onDestroy before the base class runs its own teardown. Each CouponView callback
 * writes its result into one of four TextViews, looked up on first use, which falls after
 * setContentView.
 */
package app.ui.bundle.coupon

import android.os.Bundle
import android.widget.TextView
import co.april2019.scde.R
import co.classplus.app.data.model.bundlerecommendation.BaseBundleModel
import co.classplus.app.data.model.videostore.overview.CourseCouponsModel
import co.classplus.app.data.model.videostore.overview.GetOverviewModel
import co.classplus.app.data.model.videostore.overview.priceText
import co.classplus.app.ui.base.BaseActivity
import io.reactivex.disposables.CompositeDisposable

/**
 * The bundle-coupon screen: opened with a course id ("PARAM_COURSE_ID"), it loads the courses
 * bundled with it, its price and coupons and the user's state, and shows what each callback gets.
 */
class BundleCouponActivity : BaseActivity(), CouponView {
    val presenter by lazy { BundleCouponPresenterImpl<CouponView>(app.dataManager, app.schedulerProvider, CompositeDisposable()) }
    private val tvBundle by lazy { findViewById<TextView>(R.id.tvBundle) }
    private val tvPrice by lazy { findViewById<TextView>(R.id.tvPrice) }
    private val tvState by lazy { findViewById<TextView>(R.id.tvState) }
    private val tvResult by lazy { findViewById<TextView>(R.id.tvResult) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bundle_coupon)
        presenter.onAttach(this)
        // Without the extra the id is -1, and it is passed on as the string "-1".
        val courseId = intent.getIntExtra("PARAM_COURSE_ID", -1).toString()
        presenter.fetchBundleCourses(courseId)
        presenter.fetchCourseCoupons(courseId, null)
        presenter.fetchUserState()
    }

    override fun onDestroy() {
        presenter.onDetach()
        super.onDestroy()
    }

    override fun showBundleCourses(model: BaseBundleModel?) {
        // Joins the name of each entry in data.courses with commas, so [{"name":"A"},{"name":"B"}]
        // shows "A,B"; a null model, data or courses leaves the text empty.
        tvBundle.text = model?.data?.get("courses")?.asJsonArray?.joinToString(",") { it.asJsonObject.get("name").asString }
    }

    override fun showOrderSuccess(orderId: String, status: String) {
        tvResult.text = "$orderId $status"
    }

    override fun showAppliedCoupon(redeemId: String?) {
        // Shares tvResult with showOrderSuccess, so whichever callback comes last is what stays on
        // screen.
        tvResult.text = redeemId
    }

    override fun hideCouponLoader() = hideLoading()

    override fun showCouponError() = showToast(getString(R.string.no_bundle_courses))

    override fun showCourseCoupons(coursePrice: CourseCouponsModel?) {
        tvPrice.text = coursePrice.priceText()
    }

    override fun showOverviewState(state: GetOverviewModel.States?) {
        // A null state shows an empty text.
        tvState.text = state?.name
    }
}
