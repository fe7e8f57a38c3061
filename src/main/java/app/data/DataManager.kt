/*
 * Gives presenters one entry point: stored-user values as properties, the saved default state,
 * network calls as Singles that run when subscribed and take the token explicitly, and blocking
 * download-store calls. AppDataManager is the implementation the application builds.
 */
package app.data

import app.data.download.DownloadContent
import co.classplus.app.data.model.base.BaseResponseModel
import co.classplus.app.data.model.base.CartModel
import co.classplus.app.data.model.base.CouponMutationModel
import co.classplus.app.data.model.base.CourseListModel
import co.classplus.app.data.model.base.LikeModel
import co.classplus.app.data.model.base.LiveSessionModel
import co.classplus.app.data.model.bundlerecommendation.BaseBundleModel
import co.classplus.app.data.model.videostore.overview.CourseCouponsModel
import co.classplus.app.data.model.videostore.overview.GetOverviewModel
import com.google.gson.JsonObject
import io.reactivex.Single

/**
 * The stored user, the API and the download store, as the presenters see them.
 */
interface DataManager {
    /**
     * Null when no token is stored; every token parameter below is nullable too, and in
     * AppDataManager a null token sends no header.
     */
    val accessToken: String?
    val loginMode: Int
    val currentUserType: Int
    val currentUserId: Int
    val currentUserName: String
    val defaultState: GetOverviewModel.States?

    fun setDefaultState(code: String?, name: String?)
    /**
     * AppDataManager returns the same value as defaultState.
     */
    fun getOverviewStates(): GetOverviewModel.States?

    fun fetchBundleCourses(token: String?, courseId: String?): Single<BaseBundleModel>
    fun getCoursePrice(query: JsonObject): Single<CourseCouponsModel>
    fun getCourseCoupons(query: JsonObject): Single<CourseCouponsModel>
    fun applyCourseCoupon(query: JsonObject): Single<CouponMutationModel>
    fun updateCourseCoupon(query: JsonObject): Single<CouponMutationModel>
    /**
     * Returns the raw JSON reply rather than a parsed model.
     */
    fun executeQuery(query: JsonObject): Single<JsonObject>
    /**
     * AppDataManager sends a null params object as an empty JSON body.
     */
    fun purchaseCourse(token: String?, params: JsonObject?): Single<BaseResponseModel>
    fun addCourseToCart(token: String?, params: JsonObject?): Single<CartModel>
    fun addCoursesToCart(token: String?, params: JsonObject?): Single<CartModel>
    fun getStudentLiveSession(token: String?, params: JsonObject?): Single<LiveSessionModel>
    fun getLiveSession(token: String?, params: JsonObject?): Single<LiveSessionModel>
    fun updateLikeStatus(token: String?, params: JsonObject?): Single<LikeModel>
    fun getCourseListByUrl(token: String?, url: String): Single<CourseListModel>
    fun getCourseOverview(token: String?, courseId: Int, toStoreEvent: Boolean): Single<GetOverviewModel>
    fun addCourseToLibrary(token: String?, params: JsonObject?): Single<BaseResponseModel>
    fun createLead(token: String?): Single<BaseResponseModel>

    /**
     * These three run synchronously on the calling thread; with SQLite behind them they touch the
     * disk, unlike the Singles above.
     */
    fun saveContent(content: DownloadContent)
    fun deleteContent(id: String)
    fun countCoupons(id: String): Int
}
