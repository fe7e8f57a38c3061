/*
 * Retrofit turns each method into an HTTP call relative to the base URL, made when the returned
 * Single is subscribed, with the reply parsed by the converter into the declared model. Calls made
 * for a user pass the token in the x-access-token header; Retrofit leaves a null header or query
 * value out of the request.
 */
package app.data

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
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url

/**
 * The app's API: GraphQL operations all post {query, variables} to one endpoint; the rest are REST.
 */
interface ApiService {
    /**
     * The three graphql methods hit the same endpoint and differ only in the model the reply is
     * read into; executeQuery keeps the raw JsonObject.
     */
    @POST("graphql")
    fun courseCoupons(@Body query: JsonObject): Single<CourseCouponsModel>

    @POST("graphql")
    fun couponMutation(@Body query: JsonObject): Single<CouponMutationModel>

    @POST("graphql")
    fun executeQuery(@Body query: JsonObject): Single<JsonObject>

    @GET("course/bundle")
    fun bundleCourses(@Header(TOKEN) token: String?, @Query("courseId") courseId: String?): Single<BaseBundleModel>

    @POST("course/purchase")
    fun purchaseCourse(@Header(TOKEN) token: String?, @Body params: JsonObject): Single<BaseResponseModel>

    @POST("course/cart")
    fun addToCart(@Header(TOKEN) token: String?, @Body params: JsonObject): Single<CartModel>

    @POST("live/student/session")
    fun studentLiveSession(@Header(TOKEN) token: String?, @Body params: JsonObject): Single<LiveSessionModel>

    @POST("live/session")
    fun liveSession(@Header(TOKEN) token: String?, @Body params: JsonObject): Single<LiveSessionModel>

    @POST("course/like")
    fun like(@Header(TOKEN) token: String?, @Body params: JsonObject): Single<LikeModel>

    @GET
    fun courseList(@Header(TOKEN) token: String?, @Url url: String): Single<CourseListModel>

    /**
     * courseId fills {courseId} in the path and toStoreEvent is sent as true or false, for example
     * course/12/overview?toStoreEvent=true.
     */
    @GET("course/{courseId}/overview")
    fun overview(@Header(TOKEN) token: String?, @Path("courseId") courseId: Int, @Query("toStoreEvent") toStoreEvent: Boolean): Single<GetOverviewModel>

    @POST("course/library")
    fun addToLibrary(@Header(TOKEN) token: String?, @Body params: JsonObject): Single<BaseResponseModel>

    @POST("lead")
    fun createLead(@Header(TOKEN) token: String?): Single<BaseResponseModel>

    companion object {
        const val TOKEN = "x-access-token"
    }
}
