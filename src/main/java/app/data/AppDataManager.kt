/*
 * Implements DataManager by reading each user value from shared preferences on every access, so a
 * value written elsewhere shows at the next read. Each API method forwards to the Retrofit service
 * and passes the Single through asApiCall, which turns any failure into a RetrofitException;
 * nullable request bodies are sent as an empty JSON object. Download calls go straight to the
 * injected store on the caller's thread.
 */
package app.data

import android.content.Context
import app.data.download.DownloadContent
import app.data.download.DownloadStore
import co.april2019.scde.R
import co.classplus.app.data.model.videostore.overview.GetOverviewModel
import co.classplus.app.data.network.retrofit.RetrofitException
import com.google.gson.JsonObject
import io.reactivex.Single
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The app's data layer: the stored user in the "classplus_pref" preferences (the file
 * DeeplinkRouter reads), the API through Retrofit at the base URL of the api_base_url setting, and
 * the download store.
 */
class AppDataManager(context: Context, private val downloadStore: DownloadStore) : DataManager {
    private val prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
    /**
     * Built once per instance; Retrofit rejects a base URL that does not end in a slash, so
     * api_base_url must end with one or construction throws.
     */
    private val api = Retrofit.Builder()
            .baseUrl(context.getString(R.string.api_base_url))
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
            .create(ApiService::class.java)

    override val accessToken: String? get() = prefs.getString(PREF_KEY_ACCESS_TOKEN, null)
    /**
     * Login mode reads 0 when nothing is stored, user type and id read -1, and the name an empty
     * string.
     */
    override val loginMode: Int get() = prefs.getInt(PREF_KEY_USER_LOGGED_IN_MODE, 0)
    override val currentUserType: Int get() = prefs.getInt(PREF_KEY_CURRENT_USER_TYPE, -1)
    override val currentUserId: Int get() = prefs.getInt(PREF_KEY_CURRENT_USER_ID, -1)
    override val currentUserName: String get() = prefs.getString(PREF_KEY_CURRENT_USER_NAME, null) ?: ""
    /**
     * Null unless a state code is stored; the name is read separately and may be null even when
     * the code is present.
     */
    override val defaultState: GetOverviewModel.States?
        get() = prefs.getString(PREF_KEY_DEFAULT_STATE_CODE, null)?.let {
            GetOverviewModel.States(it, prefs.getString(PREF_KEY_DEFAULT_STATE_NAME, null))
        }

    override fun setDefaultState(code: String?, name: String?) {
        // Putting a null string removes that key, so setDefaultState(null, ...) makes defaultState
        // null again; apply updates memory at once and writes to disk later.
        prefs.edit().putString(PREF_KEY_DEFAULT_STATE_CODE, code).putString(PREF_KEY_DEFAULT_STATE_NAME, name).apply()
    }

    override fun getOverviewStates() = defaultState

    override fun fetchBundleCourses(token: String?, courseId: String?) = api.bundleCourses(token, courseId).asApiCall()
    /**
     * Price and coupons use the same graphql call, and only the query built by the caller tells
     * them apart; the same holds for the two coupon mutations and the two cart calls.
     */
    override fun getCoursePrice(query: JsonObject) = api.courseCoupons(query).asApiCall()
    override fun getCourseCoupons(query: JsonObject) = api.courseCoupons(query).asApiCall()
    override fun applyCourseCoupon(query: JsonObject) = api.couponMutation(query).asApiCall()
    override fun updateCourseCoupon(query: JsonObject) = api.couponMutation(query).asApiCall()
    override fun executeQuery(query: JsonObject) = api.executeQuery(query).asApiCall()
    /**
     * A null body is replaced by an empty object, so the server receives {}.
     */
    override fun purchaseCourse(token: String?, params: JsonObject?) = api.purchaseCourse(token, params ?: JsonObject()).asApiCall()
    override fun addCourseToCart(token: String?, params: JsonObject?) = api.addToCart(token, params ?: JsonObject()).asApiCall()
    override fun addCoursesToCart(token: String?, params: JsonObject?) = api.addToCart(token, params ?: JsonObject()).asApiCall()
    override fun getStudentLiveSession(token: String?, params: JsonObject?) = api.studentLiveSession(token, params ?: JsonObject()).asApiCall()
    override fun getLiveSession(token: String?, params: JsonObject?) = api.liveSession(token, params ?: JsonObject()).asApiCall()
    override fun updateLikeStatus(token: String?, params: JsonObject?) = api.like(token, params ?: JsonObject()).asApiCall()
    override fun getCourseListByUrl(token: String?, url: String) = api.courseList(token, url).asApiCall()
    override fun getCourseOverview(token: String?, courseId: Int, toStoreEvent: Boolean) = api.overview(token, courseId, toStoreEvent).asApiCall()
    override fun addCourseToLibrary(token: String?, params: JsonObject?) = api.addToLibrary(token, params ?: JsonObject()).asApiCall()
    override fun createLead(token: String?) = api.createLead(token).asApiCall()

    override fun saveContent(content: DownloadContent) = downloadStore.saveItem(content)
    override fun deleteContent(id: String) = downloadStore.deleteItem(id)
    /**
     * With the SqliteDownloadStore the application passes in, this counts items rows with this id,
     * which is 0 or 1 since id is their primary key.
     */
    override fun countCoupons(id: String) = downloadStore.countItems(id)

    /**
     * Successful values pass untouched; any error is replaced with RetrofitException.from(e), so
     * subscribers see that type.
     */
    private fun <T> Single<T>.asApiCall(): Single<T> = onErrorResumeNext { e: Throwable -> Single.error(RetrofitException.from(e)) }

    companion object {
        const val PREF_NAME = "classplus_pref"
        const val PREF_KEY_ACCESS_TOKEN = "PREF_KEY_ACCESS_TOKEN"
        const val PREF_KEY_USER_LOGGED_IN_MODE = "PREF_KEY_USER_LOGGED_IN_MODE"
        const val PREF_KEY_CURRENT_USER_TYPE = "PREF_KEY_CURRENT_USER_TYPE"
        const val PREF_KEY_CURRENT_USER_ID = "PREF_KEY_CURRENT_USER_ID"
        const val PREF_KEY_CURRENT_USER_NAME = "PREF_KEY_CURRENT_USER_NAME"
        const val PREF_KEY_DEFAULT_STATE_CODE = "PREF_KEY_DEFAULT_STATE_CODE"
        const val PREF_KEY_DEFAULT_STATE_NAME = "PREF_KEY_DEFAULT_STATE_NAME"
    }
}
