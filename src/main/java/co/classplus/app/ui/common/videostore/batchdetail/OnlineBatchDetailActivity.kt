/*
 * onCreate sets the layout, attaches the presenter, and asks for the overview and the coupons of
 * the course id. Each presenter callback then writes into one of four text views. tvResult is
 * shared by every action callback, so it shows only the latest result. Coupon codes build up
 * across onCouponsFetched calls until one of them asks for a reset.
 */
package co.classplus.app.ui.common.videostore.batchdetail

import android.os.Bundle
import android.widget.TextView
import app.course.overview.presenter.CourseOverviewPresenter
import app.course.overview.presenter.CourseOverviewView
import co.april2019.scde.R
import co.classplus.app.data.model.videostore.overview.CourseCouponsModel
import co.classplus.app.data.model.videostore.overview.GetOverviewModel
import co.classplus.app.data.model.videostore.overview.priceText
import co.classplus.app.ui.base.BaseActivity
import com.google.gson.JsonObject
import io.reactivex.disposables.CompositeDisposable

/**
 * The course overview screen: opened with the course id ("PARAM_COURSE_ID"), it loads the overview
 * and the course price and puts what each presenter callback receives on screen.
 */
class OnlineBatchDetailActivity : BaseActivity(), CourseOverviewView {
    /**
     * Built on first use in onCreate, when the application behind app is already set.
     */
    val presenter by lazy { CourseOverviewPresenter<CourseOverviewView>(app.dataManager, app.schedulerProvider, CompositeDisposable()) }
    private val coupons = ArrayList<String>()
    /**
     * The views are looked up on first use, which must come after setContentView.
     */
    private val tvOverview by lazy { findViewById<TextView>(R.id.tvOverview) }
    private val tvPrice by lazy { findViewById<TextView>(R.id.tvPrice) }
    private val tvCoupons by lazy { findViewById<TextView>(R.id.tvCoupons) }
    private val tvResult by lazy { findViewById<TextView>(R.id.tvResult) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_online_batch_detail)
        presenter.onAttach(this)
        // A missing extra gives -1, and that value is still requested.
        val courseId = intent.getIntExtra("PARAM_COURSE_ID", -1)
        presenter.fetchOverview(courseId, false)
        presenter.fetchCoupons(courseId)
    }

    override fun onDestroy() {
        presenter.onDetach()
        super.onDestroy()
    }

    override fun onOverviewFetched(overview: GetOverviewModel.OverviewModel?, defaultState: GetOverviewModel.States?) {
        val name = overview?.overViewCourseModel?.metadata?.get("name")?.asString
        // For example, name "P" and state "S" show "P - S"; a missing part is left out together
        // with its separator.
        tvOverview.text = listOfNotNull(name, defaultState?.name).joinToString(" - ")
    }

    override fun onCoursePriceFetched(model: CourseCouponsModel?) {
        // For example, price "499" with coupons A and B shows "499 A B"; a null model shows an
        // empty text.
        tvPrice.text = model.priceText()
    }

    override fun onCouponsFetched(reset: Boolean, model: CourseCouponsModel?) {
        if (reset) coupons.clear()
        // Every coupon object needs a "code" member. Codes are appended after any kept from
        // earlier calls, so ["A"] then ["B"] shows "A,B".
        model?.data?.couponsList?.forEach { coupons.add(it.get("code").asString) }
        presenter.setLoading(false)
        tvCoupons.text = coupons.joinToString(",")
    }

    override fun onCouponApplied(code: String, redeemId: String?) {
        // A null redeemId is printed as "null".
        tvResult.text = "$code $redeemId"
    }

    override fun onCouponRemoved(code: String, redeemId: String?) {
        // The leading minus marks a removal rather than an application.
        tvResult.text = "-$code $redeemId"
    }

    override fun onLiveSessionFetched(session: JsonObject, scd: Boolean) {
        tvResult.text = session.toString()
    }

    override fun onNotAcceptable(message: String?) = showToast(message)

    override fun onLikeStatusUpdated(status: Int) {
        tvResult.text = status.toString()
    }

    override fun onCourseListFetched(fragmentPosition: Int, courseList: List<JsonObject>?) {
        // For example, position 2 with courses X and Y shows "2: X,Y"; a null list shows "2:
        // null".
        tvResult.text = "$fragmentPosition: " + courseList?.joinToString(",") { it.get("name").asString }
    }

    override fun onCourseAddedToLibrary() {
        tvResult.setText(R.string.course_added_to_library)
    }

    override fun onCoursePurchased() {
        tvResult.setText(R.string.course_purchased)
    }

    override fun onOrderCreated(orderId: String) {
        tvResult.text = orderId
    }
}
