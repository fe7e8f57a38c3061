/*
 * Drives a course overview screen: it builds request bodies, sends them through the data manager
 * on the I/O scheduler, and passes results back to the attached view on the UI scheduler. Coupon
 * work uses GraphQL-style query strings wrapped together with a variables object. Overview, live
 * session, like, library, purchase and cart calls use plain JSON parameter objects instead. Coupon
 * listing is paged: the offset, page size and has-more flag are shared state that loadCoupons
 * reads when it builds variables and updates from each response. When an overview, live session,
 * library or purchase call fails, its arguments are stored in a Bundle under a request id, and
 * retryFailedRequest reads the same keys back to repeat the call.
 */
package app.course.overview.presenter

import android.os.Bundle
import android.util.Log
import app.common.ErrorLogger
import app.common.constants.ContentType
import app.common.rx.SchedulerProvider
import app.data.DataManager
import app.data.download.DownloadContent
import co.classplus.app.data.model.videostore.content.ContentBaseModel
import co.classplus.app.data.network.retrofit.RetrofitException
import co.classplus.app.ui.base.BasePresenter
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

/**
 * Generic over the view type, so callbacks reach V through getMvpView(). Every subscription is
 * added to compositeDisposable. Each result callback returns early when the view is no longer
 * attached, so nothing is delivered to a detached view.
 */
class CourseOverviewPresenter<V : CourseOverviewView> @Inject constructor(dataManager: DataManager, schedulerProvider: SchedulerProvider, compositeDisposable: CompositeDisposable) : BasePresenter<V>(dataManager, schedulerProvider, compositeDisposable), CourseOverviewContract<V> {
    /**
     * Tutor coupon query. The hashCoupons alias fetches at most one coupon, only to learn whether
     * any exist. The trailing mapper section turns that into a boolean and reads the total from
     * the data key built as "tutor_" plus the tutor id plus "_coupons_total". It then replaces
     * data with the result of courseOverview and copies totalCount onto it when that result is
     * non-null. The limit and offset variables come from couponQueryVariables.
     */
    private var couponsQuery = ("query (\$token: String!, \$limit: Int, \$offset: Int ,\$courseId:String!) {\n" +
            " withAuth(token:\$token) {\n" +
            "user {\n" +
            "  coursePrice(courseIds : [\$courseId], primaryCourseId:\"\", isBundlingCourse: false){\n" +
            "   name\n" +
            "   id\n" +
            "   ifFeeHandledByTutor\n" +
            "   handlingFactor\n" +
            "   redeemableAmount\n" +
            "   discount\n" +
            "   price\n" +
            "  }\n" +
            "  tutor {\n" +
            "   id\n" +
            "   hashCoupons : coupons(limit:1, offset:0){\n" +
            "    id \n" +
            "   }\n" +
            "   coupons(limit:\$limit, offset:\$offset, courseIds:[\$courseId]) {\n" +
            "     id\n" +
            "     code\n" +
            "     name\n" +
            "     amount\n" +
            "     discountType\n" +
            "     couponType\n" +
            "     maxAmount\n" +
            "     totalLimit\n" +
            "     userLimit\n" +
            "     startDateTime\n" +
            "     endDateTime\n" +
            "     courseIds\n" +
            "     isApplicableToAllCourses\n" +
            "      totalRedeem: redeemCount(notInState: REVERSED,isTotalCount: true)\n" +
            "      redeemCount(notInState: REVERSED,isTotalCount: false)\n" +
            "}}}}}\n" +
            "mapper<safejs-  \n" +
            "if (data) {\n" +
            "const hashCoupon = data.withAuth.user.tutor.hashCoupons.length > 0;\n" +
            """const totalCount = data["tutor_"+data.withAuth.user.tutor.id+"_coupons_total"]""" + "\n" +
            "data = courseOverview(data.withAuth.user.tutor.coupons, data.withAuth.user.coursePrice, totalCount, false, hashCoupon,\"primaryCourseId\");\n" +
            "if (data) {\n" +
            "data.totalCount = totalCount; }}\n" +
            "-js>\n")
    /**
     * Offset of the next coupon page. couponQueryVariables reads it when the request is built, and
     * loadCoupons advances it by pageSize only after a full page arrives.
     */
    private var offset: Int = 0
    /**
     * Set by loadCoupons through setLoading and read by callers through isLoading. In this class
     * it changes only through setLoading.
     */
    private var loading: Boolean = false

    /**
     * Lets the view change the paging flag directly; resetOffset also sets it back to true.
     */
    override fun setHasMore(hasMore: Boolean) {
        this.hasMore = hasMore
    }


    /**
     * Sent as the limit variable, and also compared with the number of coupons returned to decide
     * whether another page may exist.
     */
    private var pageSize: Int = 20
    /**
     * Starts true so the first load is allowed. It is cleared once a page shorter than pageSize
     * comes back.
     */
    private var hasMore: Boolean = true

    override fun isLoading(): Boolean {
        return loading
    }

    override fun setLoading(isLoading: Boolean) {
        this.loading = isLoading
    }

    override fun hasMore(): Boolean {
        return hasMore
    }

    /**
     * Order matters here: the offset must be reset before couponsQueryParams runs, because the
     * variables capture offset when the body is built. With reset true, the request asks for
     * offset 0 no matter how many pages came before.
     */
    override fun loadCoupons(reset: Boolean,courseId:Int) {
        if (!isAttached()) return
        setLoading(true)
        if (reset) resetOffset()
        getMvpView().showLoading()
        compositeDisposable.add(dataManager.getCourseCoupons(couponsQueryParams(courseId)).subscribeOn(scheduler.io())
                .observeOn(scheduler.ui()).subscribe({
                     if (!isAttached()) return@subscribe
                        getMvpView().hideLoading()
                        // Only the first error is considered. A null message, or one equal to
                        // "null" in any letter case, is suppressed, so no toast appears. In every
                        // error case the view is not given the response.
                        it?.errors?.let {err->
                            val error = err[0].message?: "null"
                            if(!error.equals("null",true)) {
                                getMvpView().showToast(error)
                            }
                            return@subscribe
                        }
                        // Paging example with pageSize 20: a 20-item page moves offset from 0 to
                        // 20 and keeps hasMore true. A following 7-item page sets hasMore false
                        // and leaves offset at 20. A null list changes neither value.
                        if(it?.data?.couponsList != null){
                            if(it.data.couponsList.size < pageSize){
                                setHasMore(false)
                            }else{
                                setHasMore(true)
                                offset += pageSize
                            }
                        }
                        // The view receives the whole response even when couponsList is null. The
                        // reset flag tells it whether to replace or append.
                        getMvpView().onCouponsFetched(reset, it) }
                , { if (!isAttached()) return@subscribe
                    getMvpView().hideLoading()
                    getMvpView().showError("Something went wrong!")
                }))
    }

    /**
     * Public so the view can restart paging without starting a load.
     */
    fun resetOffset() {
        offset = 0
        setHasMore(true)
    }

    /**
     * Sends the reverse mutation built by redeemQueryParams, passing redeemId as the redemption
     * id. On success it reports onCouponRemoved with the code and the id returned by the mapper.
     */
    override fun applyCoupon(code: String, redeemId: String) {
        if (!isAttached()) return
        getMvpView().showLoading()
        compositeDisposable.add(dataManager.updateCourseCoupon(redeemQueryParams(redeemId, code))
                .subscribeOn(scheduler.io())
                .observeOn(scheduler.ui()).subscribe({ couponResponse ->
                    if (!isAttached()) return@subscribe
                    getMvpView().hideLoading()
                    // Unlike loadCoupons, the first error message is passed to the toast as is,
                    // with no filtering of null.
                    couponResponse?.errors?.let {err->
                        getMvpView().showToast(err[0].message)
                        return@subscribe
                    }
                    // The id is null when the mapper returned null data.
                    getMvpView().onCouponRemoved(code, couponResponse?.data?.id) }
                , { throwable ->
                    if (!isAttached()) return@subscribe
                    getMvpView().hideLoading()
                    getMvpView().showError("Something went wrong!!")
                }))
    }

    /**
     * Answered directly by the data manager, with no scheduler switch and no view callback.
     */
    override fun countCoupons(id: String): Int {
        return dataManager.countCoupons(id)
    }

    /**
     * Uses the course price query instead of the paged coupon query, so offset and hasMore are
     * neither read nor changed. The view gets the whole response through onCoursePriceFetched.
     */
    override fun fetchCoupons(courseId: Int) {
        if (!isAttached()) return
        getMvpView().showLoading()
        compositeDisposable.add(dataManager.getCourseCoupons(coursePriceQueryParams(courseId))
            .subscribeOn(scheduler.io())
            .observeOn(scheduler.ui()).subscribe({ couponResponse ->
                if (!isAttached()) return@subscribe
                getMvpView().hideLoading()
                couponResponse?.errors?.let {err->
                    val error = err[0].message?: "null"
                    if(!error.equals("null",true)) {
                        getMvpView().showToast(error)
                    }
                    return@subscribe
                }
                getMvpView().onCoursePriceFetched(couponResponse) }
            , { throwable ->
                if (!isAttached()) return@subscribe
                getMvpView().hideLoading()
                getMvpView().showError("Something went wrong!!")
            }))
    }

    /**
     * Chooses the student endpoint when a student is logged in and the general endpoint otherwise.
     * Both branches send the same body and handle results in the same way.
     */
    override fun fetchLiveSession(liveSessionId: Int, scd: Boolean) {
        getMvpView().showLoading()
        if (isStudentLoggedIn()) {
            compositeDisposable.add(dataManager.getStudentLiveSession(dataManager.accessToken, liveSessionIdParams(liveSessionId))
                .subscribeOn(scheduler.io())
                .observeOn(scheduler.ui()).subscribe({ response ->
                    if (!isAttached()) return@subscribe
                    getMvpView().hideLoading()
                    // A response with null data only hides loading; the view gets no session
                    // callback.
                    response.data?.let {
                        getMvpView().onLiveSessionFetched(it, scd)
                    }

                }, { throwable ->
                    if (!isAttached()) return@subscribe
                    getMvpView().hideLoading()
                    // HTTP 406 is reported through onNotAcceptable with the exception's
                    // errorMessage. Any other failure is stored under GET_AGORA_SESSION, so
                    // retryFailedRequest can repeat the call with the same session id and flag.
                    if ((throwable as RetrofitException).code == 406) {
                        getMvpView().onNotAcceptable(throwable.errorMessage)
                        return@subscribe
                    } else {
                        // These keys must match the ones read back in retryFailedRequest.
                        val bundle = Bundle().apply {
                            putInt("PARAM_SESSION_ID", liveSessionId)
                            putBoolean("PARAM_SESSION_SCD", scd)
                        }
                        handleApiError(throwable, bundle, GET_AGORA_SESSION)
                    }
                }))
        } else {
                compositeDisposable.add(dataManager.getLiveSession(dataManager.accessToken, liveSessionIdParams(liveSessionId))
                .subscribeOn(scheduler.io())
                .observeOn(scheduler.ui()).subscribe({ response ->
                    if (!isAttached()) return@subscribe
                    getMvpView().hideLoading()
                    // Same handling as the student branch: null data produces no callback.
                    response.data?.let {
                        getMvpView().onLiveSessionFetched(it, scd)
                    }

                }, { throwable ->
                    if (!isAttached()) return@subscribe
                    getMvpView().hideLoading()
                    if ((throwable as RetrofitException).code == 406) {
                        getMvpView().onNotAcceptable(throwable.errorMessage)
                        return@subscribe
                    } else {
                        val bundle = Bundle().apply {
                            putInt("PARAM_SESSION_ID", liveSessionId)
                            putBoolean("PARAM_SESSION_SCD", scd)
                        }
                        handleApiError(throwable, bundle, GET_AGORA_SESSION)
                    }
                }))
        }
    }

    /**
     * On success the toast shows the server message whether or not data is present.
     * onLikeStatusUpdated receives the status returned by the server, not the status that was
     * sent. Failures only hide the loader.
     */
    override fun updateLikeStatus(courseId: Int, status: Int) {
        if (!isAttached()) return
        getMvpView().showLoading()
        compositeDisposable.add(dataManager.updateLikeStatus(dataManager.accessToken, likeParamsStatus(courseId, status))
                .subscribeOn(scheduler.io())
                .observeOn(scheduler.ui()).subscribe({ courseOverviewModel ->
                    if (!isAttached()) return@subscribe
                    getMvpView().hideLoading()
                    getMvpView().showToast(courseOverviewModel.message)
                    courseOverviewModel.data?.run { getMvpView().onLikeStatusUpdated(this.status) }
                }
                , { if (!isAttached()) return@subscribe
                    getMvpView().hideLoading() }))
    }

    /**
     * fragmentPosition is passed back unchanged together with the list. Failures only hide
     * loading.
     */
    override fun fetchCourseListByUrl(fragmentPosition: Int, url: String) {
        getMvpView().showLoading()
        compositeDisposable.add(dataManager.getCourseListByUrl(dataManager.accessToken, url)
            .subscribeOn(scheduler.io())
            .observeOn(scheduler.ui()).subscribe({ response ->
                if (!isAttached()) return@subscribe
                getMvpView().hideLoading()
                getMvpView().onCourseListFetched(fragmentPosition, response.courseList)
            }, { throwable ->
                if (!isAttached()) return@subscribe
                getMvpView().hideLoading()
            }))
    }

    /**
     * toStoreEvent is forwarded to the data manager. On success the view also gets
     * dataManager.defaultState, read at that moment.
     */
    override fun fetchOverview(courseId: Int, toStoreEvent: Boolean) {
        getMvpView().showLoading()
        compositeDisposable.add(dataManager.getCourseOverview(dataManager.accessToken, courseId, toStoreEvent)
                .subscribeOn(scheduler.io())
                .observeOn(scheduler.ui()).subscribe({ getOverviewModel ->
                    if (!isAttached()) return@subscribe
                    println(" 12222 getoverviewmodel :${getOverviewModel.overviewModel}${getOverviewModel.overviewModel?.overViewCourseModel?.metadata?.toString()}")
                    getMvpView().hideLoading()
                    getMvpView().onOverviewFetched(getOverviewModel.overviewModel, dataManager.defaultState)
                }, { throwable ->
                    if (!isAttached()) return@subscribe
                    getMvpView().hideLoading()
                    // Uses the same 406-or-retry split as fetchLiveSession, with the course id and
                    // flag stored under API_GET_OVERVIEW.
                    if ((throwable as RetrofitException).code == 406) {
                        getMvpView().onNotAcceptable(throwable.errorMessage)
                        return@subscribe
                    } else {
                        val bundle = Bundle().apply {
                            putInt("PARAM_COURSE_ID", courseId)
                            putBoolean("PARAM_TO_STORE_EVENT", toStoreEvent)
                        }
                        handleApiError(throwable, bundle, API_GET_OVERVIEW)
                    }
                }))
    }

    /**
     * Sends the redeem mutation from redeemParams. A non-blank redeemId is included in the
     * variables, while a null or blank one is left out. Success reports onCouponApplied with the
     * code and the id the mapper returned.
     */
    override fun applyCourseCoupon(code: String, courseId: Int, redeemId: String?) {
        if (!isAttached()) return
        getMvpView().showLoading()
        compositeDisposable.add(dataManager.updateCourseCoupon(redeemParams(courseId, code, redeemId))
                .subscribeOn(scheduler.io())
                .observeOn(scheduler.ui()).subscribe({ couponResponse ->
                    if (!isAttached()) return@subscribe
                    getMvpView().hideLoading()
                    couponResponse?.errors?.let {err->
                        getMvpView().showToast(err[0].message)
                        return@subscribe
                    }
                    getMvpView().onCouponApplied(code, couponResponse?.data?.id) }
                , { throwable ->
                    if (!isAttached()) return@subscribe
                    getMvpView().hideLoading()
                    getMvpView().showError("Something went wrong!!")
                }))
    }

    /**
     * Every failure goes to handleApiError with the course id stored for retry; this method has no
     * 406 branch.
     */
    override fun addCourseToLibrary(courseId: Int) {
        getMvpView().showLoading()
        compositeDisposable.add(dataManager.addCourseToLibrary(dataManager.accessToken, courseIdParams(courseId))
                .subscribeOn(scheduler.io())
                .observeOn(scheduler.ui()).subscribe({ baseResponseModel ->
                    if (!isAttached()) return@subscribe
                    getMvpView().hideLoading()
                    getMvpView().onCourseAddedToLibrary()
                }, { throwable ->
                    if (!isAttached()) return@subscribe
                    getMvpView().hideLoading()
                    val bundle = Bundle().apply {
                        putInt("PARAM_COURSE_ID", courseId)
                    }
                    handleApiError(throwable as RetrofitException, bundle, API_ADD_COURSE_TO_LIBRARY)
                }))
    }

    /**
     * When selectedStateName is null, the request is sent with null parameters instead of
     * purchaseParams. On success, the chosen state is saved as the default only if setDefault is
     * true, and that happens before onCoursePurchased.
     */
    override fun purchaseCourse(orderId: String, razorpayTransactionId: String, amount: Long, setDefault: Boolean, selectedStateName: String?, selectedStateCode: String?) {
        getMvpView().showLoading()
        compositeDisposable.add(dataManager.purchaseCourse(dataManager.accessToken, if (selectedStateName != null) purchaseParams(orderId, razorpayTransactionId, amount, selectedStateName) else null)
                .subscribeOn(scheduler.io())
                .observeOn(scheduler.ui()).subscribe({ baseResponseModel ->
                    if (!isAttached()) return@subscribe
                    getMvpView().hideLoading()
                    if (setDefault) dataManager.setDefaultState(selectedStateCode, selectedStateName)
                    getMvpView().onCoursePurchased()
                }, { throwable ->
                    if (!isAttached()) return@subscribe
                    getMvpView().hideLoading()
                    // All six arguments are stored so retryFailedRequest can rebuild the same
                    // call. Null state strings are stored as null.
                    val bundle = Bundle().apply {
                        putString("PARAM_ORDER_ID", orderId)
                        putString("PARAM_TRANSACTION_ID", razorpayTransactionId)
                        putLong("PARAM_AMOUNT", amount)
                        putBoolean("PARAM_SET_DEF", setDefault)
                        putString("PARAM_SELECTED_STATE_NAME", selectedStateName)
                        putString("PARAM_SELECTED_STATE_KEY", selectedStateCode)
                    }
                    handleApiError(throwable as RetrofitException, bundle, API_PURCHASE_COURSE)
                }))
    }


    /**
     * The query text depends on the role: tutors get couponsQuery and students get
     * studentCouponsQuery. If neither check passes, the body carries only variables and has no
     * query property.
     */
    fun couponsQueryParams(courseId: Int): JsonObject {
         val json= JsonObject()
        if (isTutorLoggedIn()) {
            json.addProperty("query", couponsQuery)
        } else if(isStudentLoggedIn()){
            json.addProperty("query", studentCouponsQuery)
        }
        json.add("variables",couponQueryVariables(courseId))
        return json
    }


    /**
     * Reads offset and pageSize at call time, so the body reflects paging state as of the request,
     * not the response. courseId is sent as a string because the coupon queries declare it as
     * String.
     */
    fun couponQueryVariables(courseId: Int): JsonObject {
        val json = JsonObject()
        json.addProperty("token", dataManager.accessToken)
        json.addProperty("limit", pageSize)
        json.addProperty("offset", offset)
        json.addProperty("courseId", courseId.toString())

        Log.d("OVERVIEW", "variables: limit=$pageSize, offset=$offset, courseId=$courseId")
        return json
    }

    /**
     * Same wrapper shape as couponsQueryParams, but it always uses coursePriceQuery whatever the
     * role.
     */
    fun coursePriceQueryParams(courseId: Int): JsonObject {
        val json= JsonObject()
        json.addProperty("query", coursePriceQuery)
        json.add("variables",coursePriceVariables(courseId))
        return json
    }


    /**
     * primaryCourseId is the same course id, and bundling is fixed to false. For example, courseId
     * 42 sends courseId "42" and primaryCourseId "42".
     */
    fun coursePriceVariables(courseId: Int): JsonObject {
        val json = JsonObject()
        json.addProperty("token", dataManager.accessToken)
        json.addProperty("courseId", courseId.toString())
        json.addProperty("primaryCourseId", courseId.toString())
        json.addProperty("isBundlingCourse", false)
        return json
    }

    /**
     * Student price query. It fetches the course price, a one-item hashCoupons probe, and the
     * claimed redeems for the course. The mapper keeps only the first redeem and passes its coupon
     * as a one-element list, or null when there are none, to courseOverview with a total of 0.
     * When a redeem exists, it copies the redeem id onto data.label and onto the first coupon.
     */
    private var coursePriceQuery = "query (\$token: String!, \$courseId:String!, \$primaryCourseId: String, \$isBundlingCourse: Boolean) {\n" +
            " withAuth(token:\$token) {\n" +
            "user {\n" +
            "  coursePrice(courseIds: [\$courseId], primaryCourseId: \$primaryCourseId, isBundlingCourse: \$isBundlingCourse){\n" +
            "   id\n" +
            "   handlingFactor\n" +
            "   ifFeeHandledByTutor\n" +
            "   redeemableAmount\n" +
            "   discount\n" +
            "   price\n" +
            "   name\n" +
            "  }\n" +
            "  student{\n" +
            "     hashCoupons : coupons(limit:1,offset: 0){\n" +
            "       id\n" +
            "      }\n" +
            "   }\n" +
            "  redeems(courseIds: [\$courseId], state: CLAIMED){ \n" +
            "    id\n" +
            "   coupon{\n" +
            "     id\n" +
            "     code\n" +
            "     name\n" +
            "     amount\n" +
            "     discountType\n" +
            "     couponType\n" +
            "     maxAmount\n" +
            "     totalLimit\n" +
            "     userLimit\n" +
            "     startDateTime\n" +
            "     endDateTime\n" +
            "     courseIds\n" +
            "      totalRedeem: redeemCount(notInState: REVERSED,isTotalCount: true)\n" +
            "      redeemCount(notInState: REVERSED,isTotalCount: false)\n" +
            "     isApplicableToAllCourses\n" +
            "    }\n" +
            "   }\n" +
            " }}}\n" +
            "mapper<safejs-  \n" +
            "const hashCoupon = data.withAuth.user.student.hashCoupons.length > 0;\n" +
            "const coupon = data.withAuth.user.redeems && data.withAuth.user.redeems.length ? [data.withAuth.user.redeems[0].coupon] : null;\n" +
            "const redeemId = data.withAuth.user.redeems && data.withAuth.user.redeems.length ? data.withAuth.user.redeems[0].id : null;\n" +
            "data = courseOverview(coupon, data.withAuth.user.coursePrice, 0, true, hashCoupon);\n" +
            "if (redeemId) {\n" +
            "data.label.redeemId = redeemId ;\n" +
            "data.coupons[0].coupon.redeemId = redeemId }\n" +
            "-js>\n"
    /**
     * courseId is sent as a number here, unlike the string form used in the coupon variables.
     */
    fun courseIdParams(courseId: Int): JsonObject? {
        val jsonObject = JsonObject()
        jsonObject.addProperty("courseId", courseId)
        return jsonObject
    }

    /**
     * Request body for both live session endpoints; the id is sent as a number.
     */
    fun liveSessionIdParams(sessionId: Int): JsonObject? {
        val jsonObject = JsonObject()
        jsonObject.addProperty("liveSessionId", sessionId)
        return jsonObject
    }

    /**
     * Variables for redeemQuery. A redeem id is added only when it has non-whitespace text. For
     * example, "abc" is included, while null, "" or "   " leave the key out entirely.
     */
    fun couponApplyParams(courseId: Int, coupon: String, redeemId: String?): JsonObject {
        val jsonObject = JsonObject()
        jsonObject.addProperty("token", dataManager.accessToken)
        jsonObject.addProperty("courseId", courseId.toString())
        jsonObject.addProperty("code", coupon)
        redeemId?.let {
            if (redeemId.trim().isNotBlank())
                jsonObject.addProperty("redeemId", redeemId)
        }
        return jsonObject
    }

    /**
     * Gson's addProperty stores a null string as JSON null, so a missing redemption id or code is
     * sent as null rather than dropped. reverseId becomes redemptionId and couponId becomes code.
     */
    fun redemptionParams(reverseId: String?, couponId: String?): JsonObject? {
        val jsonObject = JsonObject()
        jsonObject.addProperty("token", dataManager.accessToken)
        jsonObject.addProperty("redemptionId", reverseId)
        jsonObject.addProperty("code", couponId)
        return jsonObject
    }

    /**
     * Redeem mutation for one course with bundling off. The mapper returns the redeem result, or
     * null when the coupon lookup yields nothing.
     */
    private var redeemQuery = "mutation(\$token: String!,\$code: String!, \$courseId: String, \$redeemId: String){\n" +
            "  mutationWithAuth(token:\$token){\n" +
            "    update{\n" +
            "      coupon(code:\$code){\n" +
            "        redeem(courseIds:[\$courseId],redemptionId: \$redeemId, isBundlingCourse: false){\n" +
            "        id\n" +
            "      }\n" +
            "    }\n" +
            "  }\n" +
            "}}\n" +
            "mapper<safejs-\n" +
            "data = data.mutationWithAuth.update.coupon ? data.mutationWithAuth.update.coupon.redeem : null  ;\n" +
            "-js>"

    /**
     * Pairs redeemQuery with couponApplyParams; used by applyCourseCoupon.
     */
    fun redeemParams(courseId: Int, coupon: String, redeemId: String?): JsonObject {
        val json = JsonObject()
        json.addProperty("query", redeemQuery)
        json.add("variables", couponApplyParams(courseId, coupon, redeemId))
        return json
    }

    /**
     * Pairs reverseQuery with redemptionParams; used by applyCoupon. The redemption id comes
     * first, then the code.
     */
    fun redeemQueryParams(redemptionId: String?, code: String?): JsonObject {
        val json = JsonObject()
        json.addProperty("query", reverseQuery)
        json.add("variables", redemptionParams(redemptionId, code))
        return json
    }

    /**
     * Reverse mutation with a fixed reason string. The mapper keeps the reverse result (id and
     * state), or null when the coupon is not found.
     */
    private var reverseQuery = "mutation(\$token: String!,\$code: String!,\$redemptionId: String){\n" +
            "  mutationWithAuth(token:\$token){\n" +
            "    update {\n" +
            "      coupon(code:\$code){\n" +
            "        reverse(reason: \"Reason to reverse\", redemptionId :\$redemptionId) {\n" +
            "        id\n" +
            "        state\n" +
            "      }\n" +
            "    }\n" +
            "  }\n" +
            "}}\n" +
            "mapper<safejs-\n" +
            "data = data.mutationWithAuth.update.coupon ? data.mutationWithAuth.update.coupon.reverse : null  ;\n" +
            "-js>"


    /**
     * Both values are sent as numbers, and status is passed through without checks.
     */
    fun likeParamsStatus(courseId: Int, status: Int): JsonObject? {
        val jsonObject = JsonObject()
        jsonObject.addProperty("courseId", courseId)
        jsonObject.addProperty("status", status)
        return jsonObject
    }

    /**
     * isCouponApplied is always 0 in this body, and totalAmount is the Long passed in, unchanged.
     */
    fun purchaseParams(orderId: String, transactionId: String, amount: Long, selectedStateName: String?): JsonObject? {
        val jsonObject = JsonObject()
        jsonObject.addProperty("orderId", orderId)
        jsonObject.addProperty("paymentTransactionId", transactionId)
        jsonObject.addProperty("totalAmount", amount)
        jsonObject.addProperty("state", selectedStateName)
        jsonObject.addProperty("isCouponApplied", 0)
        return jsonObject
    }

    /**
     * HashSet iteration order is unspecified, so the array order need not match insertion order.
     * Duplicate ids cannot occur.
     */
    fun courseIdList(details: HashSet<Int>): JsonArray? {
        val jsonArray = JsonArray()
        for (item in details) {
            jsonArray.add(item)
        }
        return jsonArray
    }

    /**
     * Body for addCoursesToCart, holding the ids under courseList.
     */
    fun cartParams(addDetails: HashSet<Int>): JsonObject? {
        val jsonObject = JsonObject()
        jsonObject.add("courseList", courseIdList(addDetails))
        return jsonObject
    }

    /**
     * On success the created order id is passed to onOrderCreated. Failures only hide loading.
     */
    override fun addCoursesToCart(courseId: HashSet<Int>) {
        compositeDisposable.add(dataManager.addCoursesToCart(dataManager.accessToken, cartParams(courseId))
                .subscribeOn(scheduler.io())
                .observeOn(scheduler.ui()).subscribe({ t ->
                    if (!isAttached()) return@subscribe
                    getMvpView().hideLoading()
                    getMvpView().onOrderCreated(t.data.orderId)
                }) { e ->
                    if (!isAttached()) return@subscribe
                    getMvpView().hideLoading()
                })
    }

    /**
     * Converts the content into a download entry with mapToContent before saving. batchId is
     * stored on that entry.
     */
    override fun saveContent(contentBaseModel: ContentBaseModel, batchId: Int) {
        dataManager.saveContent(mapToContent(contentBaseModel,batchId))
    }

    /**
     * Delegates straight to the data manager with the given string id.
     */
    override fun deleteContent(id: String) {
        dataManager.deleteContent(id)
    }

    /**
     * Builds the stored download entry for a video content.
     */
    fun mapToContent(content: ContentBaseModel, batchId: Int): DownloadContent {
        // If parsing content.duration throws any exception, the value falls back to
        // durationInMiliSecond, so a malformed duration string still produces a value. Whichever
        // value is chosen is converted with toLong when the entry is built.
        val duration= try{
            ErrorLogger.durationToMillis(content.duration)
        }catch (e:Exception){
            content.durationInMiliSecond
        }

        // A null status becomes -1, and the content type is always the video type.
        val result = DownloadContent(content.id.toString(),
                content.name,
                content.description,
                content.status?:-1,
                ContentType.VIDEO.value.toString(),
                content.url,
                batchId,
                content.vidKey,
                duration.toLong())
        result.setLastSeek(content.lastSeek)
        // A null available count is stored as -1. The other limit fields are copied as they are.
        result.setVideoCountAvailable(content.videoCountAvailable?:-1)
        result.setVideoDurationAvailable(content.videoDurationAvailable)
        result.setVideoMaxDuration(content.videoMaxDuration)
        result.setVideoMaxCount(content.videoMaxCount)

        // 0 only when the limit is -1 (unlimited), otherwise 1
        val isCountLimited=if(content.videoMaxCount==null||content.videoMaxCount!=-1)1 else 0
        // Examples: a max count of null or 5 gives 1, and -1 gives 0.
        result.setCountLimited(isCountLimited)

        // Same rule for duration, compared as a Long: null or 3600000 gives 1, and -1 gives 0.
        val isDurationLimited=if(content.videoMaxDuration==null||content.videoMaxDuration!=-1L)1 else 0
        result.setDurationLimited(isDurationLimited)

        // Every new entry starts with these bookkeeping fields set to -1 or the string "-1".
        result.setStatusFlag(-1)
        result.setTimestamp(-1L)
        result.setTag("-1")
        result.setLabel("-1")
        result.setNote("-1")
        result.setExtra("-1")
        return result
    }

    /**
     * A null requestId, or an id not listed here, does nothing. The first three branches use
     * bundle!!, so a null bundle throws there, while the purchase branch skips when the bundle is
     * null. Missing keys fall back to 0 for ints and longs, false for booleans, and the empty
     * string for the order and transaction ids.
     */
    override fun retryFailedRequest(bundle: Bundle?, requestId: String?) {
        if (requestId != null) {
            when (requestId) {
                API_GET_OVERVIEW -> bundle!!.run {
                    fetchOverview(bundle.getInt("PARAM_COURSE_ID"), bundle.getBoolean("PARAM_TO_STORE_EVENT", false))
                }
                GET_AGORA_SESSION -> bundle!!.run {
                    fetchLiveSession(bundle.getInt("PARAM_SESSION_ID"), bundle.getBoolean("PARAM_SESSION_SCD"))
                }
                API_ADD_COURSE_TO_LIBRARY -> bundle!!.run {
                    addCourseToLibrary(bundle.getInt("PARAM_COURSE_ID"))
                }
                API_PURCHASE_COURSE -> bundle?.run {
                    purchaseCourse(bundle.getString("PARAM_ORDER_ID", ""), bundle.getString("PARAM_TRANSACTION_ID", ""), bundle.getLong("PARAM_AMOUNT"), bundle.getBoolean("PARAM_SET_DEF"), bundle.getString("PARAM_SELECTED_STATE_NAME"), bundle.getString("PARAM_SELECTED_STATE_KEY"))
                }

            }
        }
    }

    /**
     * Student coupon query, in which courseId is optional. The mapper takes the first claimed
     * redeem, or an object with null coupon and id when there is none. It reads the total from the
     * key built as "student_" plus the student id plus "_coupons_total". It then passes the
     * coupons, the redeem's coupon and id, and the total to couponApplyAndRemove.
     */
    private var studentCouponsQuery = "query (\$token: String!, \$limit: Int, \$offset: Int ,\$courseId:String) {\n" +
            " withAuth(token:\$token) {\n" +
            "user {\n" +
            "  id\n" +
            "  student {\n" +
            "   id\n" +
            "   coupons(limit:\$limit, offset:\$offset, courseIds:[\$courseId]) {\n" +
            "     id\n" +
            "     code\n" +
            "     name\n" +
            "     amount\n" +
            "     discountType\n" +
            "     couponType\n" +
            "     maxAmount\n" +
            "     totalLimit\n" +
            "     startDateTime\n" +
            "     endDateTime\n" +
            "     courseIds\n" +
            "     isApplicableToAllCourses\n" +
            "}}\n" +
            "  redeems(courseIds:[\$courseId], state: CLAIMED){ \n" +
            "   id\n" +
            "   coupon{\n" +
            "     id\n" +
            "     code\n" +
            "     name\n" +
            "     amount\n" +
            "     discountType\n" +
            "     couponType\n" +
            "     maxAmount\n" +
            "     totalLimit\n" +
            "     startDateTime\n" +
            "     endDateTime\n" +
            "     courseIds\n" +
            "     isApplicableToAllCourses\n" +
            "    }\n" +
            "}}}}\n" +
            "mapper<safejs-  \n" +
            "const redeems = data.withAuth.user.redeems &&  data.withAuth.user.redeems.length ? data.withAuth.user.redeems[0] : {coupon: null, id: null};\n" +
            """const totalCount = data["student_"+data.withAuth.user.student.id+"_coupons_total"];""" + "\n" +
            "data = couponApplyAndRemove(data.withAuth.user.student.coupons, redeems.coupon, redeems.id, totalCount);\n" +
            "if (data) {\n" +
            "data.totalCount = totalCount; }\n" +
            "-js>\n"

    /**
     * Request ids given to handleApiError and matched in retryFailedRequest. Each string equals
     * its constant's name, so the two sides must use these constants to stay in step.
     */
    companion object {
        const val API_PURCHASE_COURSE = "API_PURCHASE_COURSE"
        const val API_ADD_COURSE_TO_LIBRARY = "API_ADD_COURSE_TO_LIBRARY"
        const val API_GET_OVERVIEW = "API_GET_OVERVIEW"
        const val GET_AGORA_SESSION = "GET_AGORA_SESSION"
    }
}
