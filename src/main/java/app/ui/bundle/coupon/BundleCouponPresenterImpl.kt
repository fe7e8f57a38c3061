/*
 * Drives the bundle coupon screen. Each public method builds a request, runs it through
 * dataManager on the io scheduler, and delivers the result to the attached CouponView on the ui
 * scheduler. Every subscription is added to the shared compositeDisposable. Coupon pricing and
 * redemption are sent as JsonObjects holding a GraphQL query string and a variables object. The
 * bundle fetch, cart and purchase calls pass the access token as a separate argument. Failures are
 * cast to RetrofitException and passed to handleError. For the bundle fetch and the purchase, a
 * Bundle and an id are passed along too, and restoreState uses that id to repeat the same call.
 */
package app.ui.bundle.coupon

import android.os.Bundle

import app.common.rx.SchedulerProvider
import app.data.DataManager

import co.classplus.app.data.network.retrofit.RetrofitException
import co.classplus.app.ui.base.BasePresenter

import com.google.gson.JsonArray
import com.google.gson.JsonObject

import io.reactivex.disposables.CompositeDisposable

import javax.inject.Inject

/**
 * Each request is rebuilt at call time from the method arguments and dataManager.accessToken; the
 * two query strings below are the only fields declared here.
 */
class BundleCouponPresenterImpl<V: CouponView>@Inject constructor(dataManager: DataManager,
                            schedulerProvider: SchedulerProvider,
                            compositeDisposable: CompositeDisposable) : BasePresenter<V>(dataManager, schedulerProvider, compositeDisposable), BundleCouponPresenter<V> {

    // GraphQL query followed by a JS mapper block applied to the response
    private var coursePriceQuery = "query (\$token: String!, \$courseIds:[String], \$primaryCourseId: String, " +
            "\$isBundlingCourse: Boolean) {\n" +
            " withAuth(token:\$token) {\n" +
            "user {\n" +
            "  coursePrice(courseIds: \$courseIds , primaryCourseId:\$primaryCourseId, isBundlingCourse: \$isBundlingCourse){\n" +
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
            "  redeems(courseIds: \$courseIds, state: CLAIMED){ \n" +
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
            "     totalRedeem: redeemCount(notInState: REVERSED,isTotalCount: true)\n" +
            "     redeemCount(notInState: REVERSED,isTotalCount: false)\n" +
            "     isApplicableToAllCourses\n" +
            "    }\n" +
            "   }\n" +
            " }" +
            "}" +
            "}\n" +
            "mapper<safejs-  \n" +
            "const hashCoupon = data.withAuth.user.student.hashCoupons.length > 0;\n" +
            "const coupon = data.withAuth.user.redeems && data.withAuth.user.redeems.length ? " +
            "[data.withAuth.user.redeems[0].coupon] : null;\n" +
            "const redeemId = data.withAuth.user.redeems && data.withAuth.user.redeems.length ? " +
            "data.withAuth.user.redeems[0].id : null;\n" +
            "data = courseOverview(coupon, data.withAuth.user.coursePrice, 0, true, hashCoupon);\n" +
            "if (redeemId) {\n" +
            "data.label.redeemId = redeemId ;\n" +
            "data.coupons[0].coupon.redeemId = redeemId }\n" +
            "-js>\n"

    /**
     * Redeem mutation with isBundlingCourse fixed to true, so getCouponData sends no such
     * variable; its mapper reduces the response to the redeem object, or null when update.coupon
     * is absent, and applyCoupon reads the id from that.
     */
    private var redeemCouponMutation = "mutation(\$token: String!,\$code: String!, " +
            "\$courseIds: [String], \$redeemId: String, \$cartId: String){\n" +
            "  mutationWithAuth(token:\$token){\n" +
            "    update{\n" +
            "      coupon(code:\$code){\n" +
            "        redeem(courseIds:\$courseIds, redemptionId: \$redeemId, cartId: \$cartId, isBundlingCourse: true){\n" +
            "        id\n" +
            "      }\n" +
            "    }\n" +
            "  }\n" +
            "}}\n" +
            "mapper<safejs-\n" +
            "data = data.mutationWithAuth.update.coupon ? data.mutationWithAuth.update.coupon.redeem : null  ;\n" +
            "-js>"

    /**
     * The courseId may be null and is passed through unchanged; once the view is detached, a
     * successful result touches nothing.
     */
    override fun fetchBundleCourses(courseId: String?) {

        view.showLoading()
        compositeDisposable.add(dataManager.fetchBundleCourses(dataManager.accessToken, courseId)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({ model ->
                    if (!isViewAttached)
                        return@subscribe
                    view.hideLoading()
                    // A non-null errors list wins over any data, and only its first message is
                    // shown.
                    if(model?.errors != null)
                        view.showError(model.errors[0].message)
                    else if(model?.data?.keys.isNullOrEmpty()){
                        view.hideLoading()
                        // Reached when the model or its data is null, or when data has no keys,
                        // because isNullOrEmpty covers all of these cases.
                        view.showCouponError()
                    }
                    else
                        view.showBundleCourses(model)
                }, {
                    view.hideLoading()
                    // Handed to handleError so that restoreState can replay the fetch under
                    // "FETCH_BUNDLE_COURSE".
                    val bundle = Bundle()
                    bundle.putSerializable("FETCH_BUNDLE_COURSE", courseId)
                    handleError(it as RetrofitException, bundle, "FETCH_BUNDLE_COURSE")
                }))
    }

    /**
     * Prices the primary course together with any extra courseIds through coursePriceQuery; the
     * mapper carries only the first claimed redeem and its coupon into the result given to
     * showCourseCoupons.
     */
    override fun fetchCourseCoupons(courseId: String, courseIds: HashSet<Int>?) {
        if (!isViewAttached)
            return
        view.showLoading()
        compositeDisposable.add(dataManager.getCoursePrice(getCoursePriceParams(courseId, courseIds))
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({
                    if (!isViewAttached)
                        return@subscribe
                    view.hideLoading()
                    if(it?.errors != null)
                        view.showError(it.errors[0].message)
                    else
                        view.showCourseCoupons(it)
                }, {
                    if (!isViewAttached)
                        return@subscribe
                    view.hideLoading()
                    handleError(it as RetrofitException, null, null)
                }))
    }

    /**
     * Wraps the query text and its variables in the query/variables envelope that getCoursePrice
     * is given.
     */
    private fun getCoursePriceParams(primaryCourseId: String, courseIds: HashSet<Int>?): JsonObject {
        val jsonObject = JsonObject()
        jsonObject.addProperty("query", coursePriceQuery)
        jsonObject.add("variables", setCourseVariables(primaryCourseId, courseIds))

        return jsonObject
    }


    /**
     * Puts the primary course first, then each extra id as a string to fit the [String] type in
     * the query. For example, primary "12" with {5, 7} gives ["12", "5", "7"], with the extras in
     * set iteration order, and a null set leaves just ["12"]. An extra id equal to the primary
     * appears twice.
     */
    private fun setCourseVariables(primaryCourseId: String, courseIds: HashSet<Int>?): JsonObject {
        val jsonObject = JsonObject()
        jsonObject.addProperty("token", dataManager.accessToken)
        jsonObject.addProperty("primaryCourseId", primaryCourseId)
        jsonObject.addProperty("isBundlingCourse", true)
        val list = JsonArray()
        list.add(primaryCourseId)
        courseIds?.forEach {
            list.add("$it")
        }
        jsonObject.add("courseIds", list)
        return jsonObject
    }

    /**
     * Synchronous, with no network call or loading indicator: the overview states come straight
     * from dataManager.
     */
    override fun fetchUserState() {
        view.showOverviewState(dataManager.getOverviewStates())
    }

    /**
     * Drops null entries and keeps ids numeric, unlike the string ids in the GraphQL variables;
     * for example, {3, null, 8} gives [3, 8] in set order.
     */
    private fun getCourseIds(courseIds: HashSet<Int?>): JsonArray {
        val courseArray = JsonArray()
        courseIds.forEach {
            if (it != null)
                courseArray.add(it)
        }
        return courseArray
    }

    /**
     * The transaction id goes under paymentTransactionId and the coupon flag is sent as the given
     * Int; null strings become JSON nulls through Gson's addProperty.
     */
    private fun recordCoursePurchaseParams(
            orderId: String?,
            paymentTransactionId: String,
            totalAmount: Long,
            state: String?,
            couponApplied: Int,
            redeemId: String?,
            couponCode: String?): JsonObject {
        val params = JsonObject()

        with(params) {
            addProperty("orderId", orderId)
            addProperty("state", state)
            addProperty("paymentTransactionId", paymentTransactionId)
            addProperty("totalAmount", totalAmount)
            addProperty("isCouponApplied", couponApplied)
            addProperty("redemptionId", redeemId)
            addProperty("couponCode", couponCode)
        }
        return params
    }

    /**
     * Replays a failed call by the id handed to handleError. API_PURCHASE_COURSE rebuilds the
     * recordPurchase arguments from the keys its error branch wrote, and FETCH_BUNDLE_COURSE
     * refetches the bundle; any other id gets only the base handling.
     */
    override fun restoreState(bundle: Bundle?, id: String?) {
        super.restoreState(bundle, id)
        if (id == "API_PURCHASE_COURSE")
            bundle?.let {
                // Bundle.getString with a default also returns the default for an explicitly
                // stored null, so a null orderId, state, redeemId or couponCode comes back as an
                // empty string; the amount and coupon flag fall back to 0 if absent.
                recordPurchase(it.getString("PARAM_ORDER_ID", ""),
                        it.getString("PARAM_TRANSACTION_ID", ""),
                        it.getLong("PARAM_AMOUNT"),
                        it.getString("PARAM_SELECTED_STATE_NAME", ""),
                        it.getInt("PARAM_IS_COUPON_APPLIED"),
                        it.getString("PARAM_REDEMPTION_ID", ""),
                        it.getString("PARAM_COUPON_CODE", ""))
            }
        else if(id == "FETCH_BUNDLE_COURSE")
            // A null bundle or a missing key gives a null courseId, which is fetched as is.
            fetchBundleCourses(bundle?.getSerializable("FETCH_BUNDLE_COURSE") as String?)
    }

    /**
     * On success only the loaders are hidden; nothing from the response reaches the view.
     */
    override fun recordPurchase(orderId: String?,
                                razorpayTransactionId: String,
                                totalAmount: Long,
                                state: String?,
                                couponApplied: Int,
                                redeemId: String?,
                                couponCode: String?) {
        view.showLoading()

        compositeDisposable.add(dataManager.purchaseCourse(dataManager.accessToken,
                recordCoursePurchaseParams(orderId, razorpayTransactionId,
                        totalAmount, state, couponApplied, redeemId, couponCode))
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({
                    if (!isViewAttached)
                        return@subscribe

                    view.hideLoading()
                    view.hideCouponLoader()
                }, {
                    if (!isViewAttached)
                        return@subscribe
                    view.hideLoading()

                    // Saved so the purchase call can be retried via restoreState
                    val bundle = Bundle()
                    // These keys must match the ones restoreState reads, or a replay would use
                    // empty or zero values.
                    bundle.putString("PARAM_ORDER_ID", orderId)
                    bundle.putString("PARAM_TRANSACTION_ID", razorpayTransactionId)
                    bundle.putLong("PARAM_AMOUNT", totalAmount)
                    bundle.putString("PARAM_SELECTED_STATE_NAME", state)
                    bundle.putInt("PARAM_IS_COUPON_APPLIED", couponApplied)
                    bundle.putString("PARAM_REDEMPTION_ID", redeemId)
                    bundle.putString("PARAM_COUPON_CODE", couponCode)
                    handleError(it as RetrofitException, bundle, "API_PURCHASE_COURSE")
                }))
    }

    /**
     * Cart body: the non-null course ids as numbers plus orderId, which becomes a JSON null when
     * it is null.
     */
    private fun getCartData(courseList: HashSet<Int?>, orderId: String?): JsonObject {
        val params = JsonObject()
        params.add("courseList", getCourseIds(courseList))
        params.addProperty("orderId", orderId)
        return params
    }

    /**
     * Puts the primary id first, then every set member, all as strings; for example, 12 with {4,
     * 9} gives ["12", "4", "9"] in set order. The cartId here is the orderId that applyCoupon
     * passes through getQuery.
     */
    private fun getCouponData(courseIds: HashSet<Int>, code: String, redeemId: String, cartId: String, primaryCourseId: Int?): JsonObject {
        val jsonObject = JsonObject()
        jsonObject.addProperty("token", dataManager.accessToken)
        val list = JsonArray()
        list.add(primaryCourseId.toString())
        courseIds.forEach {
            list.add(it.toString())
        }
        jsonObject.add("courseIds", list)
        jsonObject.addProperty("code", code)
        jsonObject.addProperty("redeemId", redeemId)
        jsonObject.addProperty("cartId", cartId)

        return jsonObject
    }

    /**
     * On success, the returned data.orderId and status go to showOrderSuccess.
     */
    override fun addCourseToCart(courseId: HashSet<Int?>, orderId: String?) {

        compositeDisposable.add(dataManager.addCourseToCart(dataManager.accessToken, getCartData(courseId,orderId))
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({
                    if (!isViewAttached)
                        return@subscribe
                    view.showOrderSuccess(it.data.orderId, it.status)
                }, {
                    if (!isViewAttached)
                        return@subscribe

                    view.hideLoading()
                    handleError(it as RetrofitException, null, null)
                }))
    }

    /**
     * The orderId argument is sent as the mutation's cartId. On success the view gets the first
     * error message if there is one, and otherwise the redeemed id, which is null when the mapper
     * returned null.
     */
    override fun applyCoupon(code: String, courseIds: HashSet<Int>, redeemId: String, orderId: String, primaryCourseId: Int?) {
        if (!isViewAttached)
            return

        view.showLoading()

        compositeDisposable.add(dataManager.applyCourseCoupon(getQuery(courseIds, code, redeemId, orderId, primaryCourseId))
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({
                    if (!isViewAttached)
                        return@subscribe

                    view.hideLoading()
                    if(it?.errors != null) view.showError(it.errors[0].message)
                    else view.showAppliedCoupon(it?.data?.id)
                }, {
                    if (!isViewAttached)
                        return@subscribe
                    view.hideLoading()
                    handleError(it as RetrofitException, null, null)
                }))
    }

    /**
     * Same query/variables envelope as getCoursePriceParams, wrapped around the redeem mutation.
     */
    private fun getQuery(courseIds: HashSet<Int>, code: String, redeemId: String, cartId: String, primaryCourseId: Int?): JsonObject {
        val jsonObject = JsonObject()
        jsonObject.addProperty("query", redeemCouponMutation)
        jsonObject.add("variables", getCouponData(courseIds, code, redeemId, cartId, primaryCourseId))
        return jsonObject
    }

}
