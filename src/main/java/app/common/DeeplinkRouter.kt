/*
 * Turns a DeeplinkModel, a screen key plus up to three string parameters, into an action. The
 * action is one of a support or FAQ screen, a toast, a dialog, a call on the current home screen's
 * presenter, or an Activity launch. handleDeeplink is the entry point: it drops blank keys, posts
 * the model on the application event bus, and handles the keys that need the live context itself.
 * Every other key goes to resolveIntent, which maps it to an Intent and falls back to
 * CheckUserActivity for unknown or incomplete links. User type and tutor premium status are read
 * from shared preferences on each call, and the object-wide hash is substituted into web links.
 */
package app.common

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.util.Log
import android.widget.Toast

import app.event.model.DeeplinkEvent
import app.ui.base.dialog.DeeplinkDialog
import co.classplus.app.ClassplusApplication
import co.classplus.app.data.model.common.deeplink.DeeplinkModel
import co.classplus.app.data.model.jwplayer.HelpVideoData
import co.classplus.app.ui.common.aboutus.CommonWebViewActivity
import co.classplus.app.ui.common.chat.chatwindow.ChatWindowActivity
import co.classplus.app.ui.common.checkUser.CheckUserActivity
import co.classplus.app.ui.common.counselling.CounsellingActivity
import co.classplus.app.ui.common.creditmanagement.CreditManagementActivity
import co.classplus.app.ui.common.dynamicscreen.DynamicScreenActivity
import co.classplus.app.ui.common.freeresources.FreeResourcesActivity
import co.classplus.app.ui.common.fullscreen.FullScreenActivity
import co.classplus.app.ui.common.jwplayer.JWPlayerActivity
import co.classplus.app.ui.common.liveClasses.AgoraLiveClassesActivity
import co.classplus.app.ui.common.notifications.create.CreateNotificationsActivity
import co.classplus.app.ui.common.offline.download.OfflineDownloadActivity
import co.classplus.app.ui.common.settings.SettingsActivity
import co.classplus.app.ui.common.userprofile.UserProfileActivity
import co.classplus.app.ui.common.videostore.batchdetail.ContentActivity
import co.classplus.app.ui.common.videostore.batchdetail.OnlineBatchDetailActivity
import co.classplus.app.ui.common.videostore.categoryListing.CategoryListingActivity
import co.classplus.app.ui.common.videostore.courseListing.CourseListingActivity
import co.classplus.app.ui.live.GoLiveActivity
import co.classplus.app.ui.parent.home.ParentHomeActivity
import co.classplus.app.ui.parent.linkstudent.SearchStudentActivity
import co.classplus.app.ui.student.batchdetails.StudentBatchDetailsActivity
import co.classplus.app.ui.student.cms.web.CMSWebviewActivity
import co.classplus.app.ui.student.home.StudentHomeActivity
import co.classplus.app.ui.tutor.batchdetails.BatchDetailsActivity
import co.classplus.app.ui.tutor.batchdetails.resources.playvideo.PlayVideoActivity
import co.classplus.app.ui.tutor.composemessage.CreateMessageActivity
import co.classplus.app.ui.tutor.couponManagement.couponCreationDiscountType.CouponCreateDiscountType
import co.classplus.app.ui.tutor.couponManagement.couponListing.CouponListing
import co.classplus.app.ui.tutor.couponManagement.coupondetails.CouponDetails
import co.classplus.app.ui.tutor.createbatch.CreateBatchActivity
import co.classplus.app.ui.tutor.enquiry.create.AddEnquiryActivity
import co.classplus.app.ui.tutor.enquiry.list.EnquiriesActivity
import co.classplus.app.ui.tutor.feemanagement.PaymentsActivity
import co.classplus.app.ui.tutor.feemanagement.feerecord.FeeRecordActivity
import co.classplus.app.ui.tutor.home.HomeActivity
import co.classplus.app.ui.tutor.home.batcheslist.allbatches.AllBatchesActivity
import co.classplus.app.ui.tutor.referearn.ReferEarnActivity
import co.classplus.app.ui.tutor.signups.SignUpsActivity
import co.classplus.app.ui.tutor.smsrecharge.SmsRechargeActivity

import com.freshchat.consumer.sdk.ConversationOptions
import com.freshchat.consumer.sdk.FaqOptions
import com.freshchat.consumer.sdk.Freshchat
import com.google.gson.Gson
import co.april2019.scde.R

import io.intercom.android.sdk.Intercom

import java.net.URLEncoder
import java.util.ArrayList
import java.util.Calendar

object DeeplinkRouter {

    @JvmField
    var hash: String = ""

    /**
     * Overwrites the shared hash. Links resolved afterwards use the new value, and links resolved
     * earlier keep whatever was substituted then.
     */
    fun setHash(hash: String){
        this.hash = hash
    }

    /**
     * The order of steps matters here. The blank check comes first so nothing is posted for an
     * empty key. The event is sent before any routing so listeners see every non-blank link, even
     * when a branch later does nothing. Keys matched in the when below act on the context directly
     * and return. Everything else is launched from the Intent that resolveIntent builds.
     */
    fun handleDeeplink(context: Context, deeplinkModel: DeeplinkModel, currentUserType: Int? = null) {

        // A null, empty or whitespace-only screen key ends the call with no event, no navigation
        // and no error.
        if (deeplinkModel.screen.isNullOrBlank()) {
            return
        }
        // The application context is cast to the app's own Application subclass. This only works
        // inside this app; any other Application type throws ClassCastException here.
        val classplusApplication = (context.applicationContext as ClassplusApplication)
        classplusApplication.getEventBus().send(DeeplinkEvent(deeplinkModel))

        // Read once and handed to the support, FAQ and help helpers and to resolveIntent. Some
        // branches call getCurrentUserType again, which reads the same preference key.
        val userType: Int? = getCurrentUserType(context)
        // Each key listed here ends with return. A key not listed drops out of the when to the
        // resolveIntent launch at the bottom.
        when (deeplinkModel.screen) {
            "SCREEN_HELP_CHAT" -> {
                // Help chat and the generic help key both lead to a chat screen. This path skips
                // the analytics event that openHelp records for tutors.
                showSupport(context, userType)
                return
            }

            "AGORA_SCHEDULED" -> {
                // paramOne is compared as a millisecond timestamp against the current time. For
                // example, if curTime is 1,000,000 and paramOne is "1,060,000", the difference
                // 60,000 is positive, so only the toast with paramThree is shown. A null paramOne
                // becomes "0", which is always in the past, so the live screen opens.
                try {
                    val curTime = Calendar.getInstance().timeInMillis
                    if ((deeplinkModel.paramOne ?: "0").toLong() - curTime > 0L) {
                        Toast.makeText(context, deeplinkModel.paramThree, Toast.LENGTH_SHORT).show()
                    } else {
                        // A null paramTwo passes a null code to GoLiveActivity. A non-numeric
                        // paramOne or paramTwo throws NumberFormatException, which the catch below
                        // logs, and nothing opens.
                        val code = deeplinkModel.paramTwo?.toInt()
                        context.startActivity(GoLiveActivity.createIntent(context,
                                code,
                                true,
                                null,
                                getCurrentUserType(context) == AppUtils.UserType.TUTOR.value))
                    }
                } catch (e: java.lang.Exception) {
                    // A parse failure or a launch failure is only logged, and the method still
                    // returns without falling back to resolveIntent.
                    ErrorLogger.logException(e)
                }
                return
            }

            "SCREEN_BATCH_DETAILS" -> {
                // This branch takes SCREEN_BATCH_DETAILS before resolveIntent can see it. With an
                // empty paramOne nothing happens here, whereas resolveIntent's own branch would
                // open CheckUserActivity.
                if (deeplinkModel.paramOne.isNullOrEmpty()) return
                // Tutors get the tutor batch screen and every other user type gets the student
                // one, with identical extras. The tab and third parameter are put only when
                // non-empty, so otherwise those extras are absent rather than empty.
                if (getCurrentUserType(context) == AppUtils.UserType.TUTOR.value) {
                    val intent = Intent(context, BatchDetailsActivity::class.java)
                    intent.putExtra("PARAM_BATCH_CODE", deeplinkModel.paramOne)
                    if (!deeplinkModel.paramTwo.isNullOrEmpty()) {
                        intent.putExtra("param_open_tab", deeplinkModel.paramTwo)
                    }
                    if (!deeplinkModel.paramThree.isNullOrEmpty()) {
                        intent.putExtra("PARAM_THREE", deeplinkModel.paramThree)
                    }
                    context.startActivity(intent)
                } else {
                    val intent = Intent(context, StudentBatchDetailsActivity::class.java)
                    intent.putExtra("PARAM_BATCH_CODE", deeplinkModel.paramOne)
                    if (!deeplinkModel.paramTwo.isNullOrEmpty()) {
                        intent.putExtra("param_open_tab",
                                deeplinkModel.paramTwo)
                    }
                    if (!deeplinkModel.paramThree.isNullOrEmpty()) {
                        intent.putExtra("PARAM_THREE", deeplinkModel.paramThree)
                    }
                    context.startActivity(intent)
                }
                return
            }

            "BATCH_REQUEST" -> {
                // If the student home is already the context, its batch-request view is opened in
                // place with a null argument, so paramOne is not used. From any other context a
                // new StudentHomeActivity is started and receives paramOne in OPEN_BATCH_REQUEST.
                if (context is StudentHomeActivity) {
                    context.openBatchRequests(null)
                } else {
                    context.startActivity(Intent(context,
                            StudentHomeActivity::class.java)
                            .putExtra("OPEN_BATCH_REQUEST",
                                    deeplinkModel.paramOne))
                }
                return
            }

            "CREATE_BATCH" -> {
                // Only a stored status of exactly 1 opens CreateBatchActivity directly. Any other
                // value, including the -1 default when nothing is stored, is handed to
                // HomeActivity.onCreateBatchRequested. From a non-home context that case does
                // nothing.
                if (getTutorPremiumStatus(context) == 1) {
                    context.startActivity(Intent(context, CreateBatchActivity::class.java))
                } else if (context is HomeActivity) {
                    context.onCreateBatchRequested()
                }
                return
            }

            "CREATE_LEAD" -> {
                // The work is delegated to the presenter of whichever home screen is the current
                // context. The tutor home calls createLead, while the student and parent homes
                // call processDeeplink with null. From any other context the link is silently
                // ignored.
                when (context) {
                    is HomeActivity -> {
                        context.getPresenter().createLead(null)
                    }

                    is StudentHomeActivity -> {
                        context.getPresenter().processDeeplink(null)
                    }

                    is ParentHomeActivity -> {
                        context.getPresenter().processDeeplink(null)
                    }
                    else -> {

                    }
                }
                return
            }

            "EXECUTE_QUERY" -> {
                // Both paramOne and paramTwo must be present. The whole model is then passed to
                // the current home screen's presenter, and from any other context nothing happens.
                if (deeplinkModel.paramOne.isNullOrEmpty() || deeplinkModel.paramTwo.isNullOrEmpty()) {
                    return
                }
                when (context) {
                    is HomeActivity -> {
                        context.getPresenter().processDeeplink(deeplinkModel)
                    }

                    is StudentHomeActivity -> {
                        context.getPresenter().processDeeplink(deeplinkModel)
                    }

                    is ParentHomeActivity -> {
                        context.getPresenter().processDeeplink(deeplinkModel)
                    }
                    else -> {

                    }
                }
                return
            }

            "SCREEN_FAQ" -> {
                // SCREEN_FAQ and SCREEN_HOW lead to the same FAQ list, filtered by user type.
                showFaq(context, userType)
                return
            }

            "SCREEN_HOW"-> {
                showFaq(context, userType)
                return
            }

            "SCREEN_HELP" -> {
                // Unlike SCREEN_HELP_CHAT, this goes through openHelp. For tutors, openHelp
                // records an analytics event and opens the full messenger instead of the composer.
                openHelp(context, userType)
                return
            }

            "UTIL_EMAIL" -> {
                // The email is sent only when paramOne holds something. An empty paramOne gives no
                // feedback.
                if (!deeplinkModel.paramOne.isNullOrEmpty()) {
                    ErrorLogger.sendEmail(context, deeplinkModel.paramOne)
                }
                return
            }

            "UTIL_SMALL_SCREEN" -> {
                // The dialog receives the whole model and renders it itself. paramOne is required
                // before the dialog is shown.
                if (deeplinkModel.paramOne.isNullOrEmpty()) return
                DeeplinkDialog(context, deeplinkModel).show()
                return
            }

            "UTIL_COPY" -> {
                // The toast is shown before the copy and regardless of paramOne, so it also
                // appears when paramOne is null.
                Toast.makeText(context, "Copied to clipboard", Toast.LENGTH_SHORT).show()
                copyToClipboard(deeplinkModel.paramOne, context)
                return
            }

        }
        // Reached only by keys not matched above. The resolved Intent is launched from the given
        // context.
        context.startActivity(resolveIntent(context, deeplinkModel, userType))
        return
    }

    /**
     * Maps a screen key to an Intent without launching it, so callers can use it on its own. Each
     * branch assigns and returns at once. The UTIL_WEBVIEW, UTIL_BROWSER and UTIL_APP_LINK
     * branches also write the hash-substituted URL back into deeplinkModel.paramOne, so the
     * caller's model changes.
     */
    fun resolveIntent(context: Context, deeplinkModel: DeeplinkModel, currentUserType: Int? = null): Intent? {
        var intent: Intent?
        Log.d("DEEP_LINK_DATA", "check: $deeplinkModel")
        when (deeplinkModel.screen) {
            "SCREEN_HOME" -> {
                // SCREEN_HOME, SCREEN_CHATS and SCREEN_REPORTS all open CheckUserActivity with the
                // key itself as PARAM_TAB_NAME, leaving that activity to pick the tab.
                intent = Intent(context, CheckUserActivity::class.java).putExtra("PARAM_TAB_NAME", "SCREEN_HOME")
                return intent
            }

            "SCREEN_REFER" -> {
                intent = Intent(context, ReferEarnActivity::class.java)
                return intent
            }

            "SCREEN_DOUBTS" -> {
                // Opens CheckUserActivity with no tab name, which gives the same Intent as the
                // unknown-key fallback. The same applies to SCREEN_BATCH_RESOURCES.
                intent = Intent(context, CheckUserActivity::class.java)
                return intent
            }

            "SCREEN_BATCHES_ARCHIVE" -> {
                // A missing paramOne gives tab 1, and paramOne "3" gives createIntent(context, 3).
                // A non-numeric value such as "abc" throws NumberFormatException in toInt, which
                // is caught and also gives tab 1.
                intent = if (deeplinkModel.paramOne.isNullOrEmpty()){
                    AllBatchesActivity.createIntent(context, 1)
                }else {
                    try {
                        deeplinkModel.paramOne?.toInt()?.let { AllBatchesActivity.createIntent(context, it) }
                    } catch (e: Exception) {
                        AllBatchesActivity.createIntent(context, 1)
                    }
                }
                return intent
            }

            "SCREEN_BATCH_RESOURCES" -> {
                intent = Intent(context, CheckUserActivity::class.java)
                return intent
            }

            "SCREEN_STORE_LISTING" -> {
                // All three parameters are passed as they are, so absent ones arrive as null
                // extras.
                intent = Intent(context, CourseListingActivity::class.java)
                        .putExtra("PARAM_QUERY_PARAM", deeplinkModel.paramOne)
                        .putExtra("PARAM_TAB_CATEGORY_ID", deeplinkModel.paramTwo)
                        .putExtra("PARAM_TAB_CATEGORY_NAME", deeplinkModel.paramThree)
                return intent
            }

            "SCREEN_STORE" -> {
                // A null paramOne is sent as an empty PARAM_TAB_ID rather than null.
                intent = Intent(context, CheckUserActivity::class.java)
                        .putExtra("PARAM_TAB_NAME", "SCREEN_STORE")
                        .putExtra("PARAM_TAB_ID", deeplinkModel.paramOne ?: "")
                return intent
            }

            "SCREEN_PAYMENTS" -> {
                // paramOne is forwarded unchecked as the tab name, and may be null.
                intent = Intent(context, PaymentsActivity::class.java)
                        .putExtra("EXTRA_TAB_NAME", deeplinkModel.paramOne)
                return intent
            }

            "SCREEN_ENQUIRY" -> {
                // The enquiry id extra is put only when paramOne is non-empty; otherwise the plain
                // enquiry list opens.
                intent = Intent(context, EnquiriesActivity::class.java)
                if (!deeplinkModel.paramOne.isNullOrEmpty()) {
                    intent.putExtra("PARAM_ENQUIRY_ID", deeplinkModel.paramOne)
                }
                return intent
            }

            "SCREEN_CHATS" -> {
                intent = Intent(context, CheckUserActivity::class.java).putExtra("PARAM_TAB_NAME", "SCREEN_CHATS")
                return intent
            }

            "SCREEN_CHAMPIONS" -> {
                intent = Intent(context, CounsellingActivity::class.java)
                return intent
            }

            "SCREEN_APP_DOWNLOADS" -> {
                intent = Intent(context, SignUpsActivity::class.java)
                return intent
            }

            "SCREEN_BATCH_DETAILS" -> {
                // Reached only when resolveIntent is called directly, because handleDeeplink
                // handles this key itself. Here an empty paramOne falls back to CheckUserActivity,
                // and otherwise the same tutor/student split and optional extras apply.
                intent = if (deeplinkModel.paramOne.isNullOrEmpty()){
                    Intent(context, CheckUserActivity::class.java)
                }else {
                    if (getCurrentUserType(context) == AppUtils.UserType.TUTOR.value) {
                        Intent(context, BatchDetailsActivity::class.java)
                                .putExtra("PARAM_BATCH_CODE", deeplinkModel.paramOne).apply {
                                    if (!deeplinkModel.paramTwo.isNullOrEmpty()) {
                                        putExtra("param_open_tab", deeplinkModel.paramTwo)
                                    }

                                    if (!deeplinkModel.paramThree.isNullOrEmpty()) {
                                        putExtra("PARAM_THREE", deeplinkModel.paramThree)
                                    }
                                }
                    } else {
                        Intent(context, StudentBatchDetailsActivity::class.java)
                                .apply {
                                    putExtra("PARAM_BATCH_CODE", deeplinkModel.paramOne)
                                    if (!deeplinkModel.paramTwo.isNullOrEmpty()) {
                                        putExtra("param_open_tab", deeplinkModel.paramTwo)
                                    }

                                    if (!deeplinkModel.paramThree.isNullOrEmpty()) {
                                        putExtra("PARAM_THREE", deeplinkModel.paramThree)
                                    }
                                }
                    }
                }
                return intent
            }

            "COURSE_DETAILS" -> {
                // COURSE_DETAILS sends no PARAM_TAB, while the COURSE_* keys below add one. Every
                // COURSE_* key parses paramOne with toInt for the course id, and a null paramOne
                // yields a null id.
                intent = Intent(context, OnlineBatchDetailActivity::class.java)
                        .putExtra("PARAM_COURSE_ID", deeplinkModel.paramOne?.toInt())
                        .putExtra("PARAM_COURSE_NAME", deeplinkModel.paramTwo)
                return intent
            }

            "COURSE_CONTENT" -> {
                // The tab is chosen by the text of its string resource rather than by an index, so
                // the value follows the current locale.
                intent = Intent(context, OnlineBatchDetailActivity::class.java)
                        .putExtra("PARAM_COURSE_ID", deeplinkModel.paramOne?.toInt())
                        .putExtra("PARAM_COURSE_NAME", deeplinkModel.paramTwo)
                        .putExtra("PARAM_TAB", context.getString(R.string.view_pager_batch_details_content))
                return intent
            }

            "COURSE_LIVE_CLASSES" -> {
                intent = Intent(context, OnlineBatchDetailActivity::class.java)
                        .putExtra("PARAM_COURSE_ID", deeplinkModel.paramOne?.toInt())
                        .putExtra("PARAM_COURSE_NAME", deeplinkModel.paramTwo)
                        .putExtra("PARAM_TAB", context.getString(R.string.view_pager_batch_details_live))
                return intent
            }

            "COURSE_UPDATES" -> {
                intent = Intent(context, OnlineBatchDetailActivity::class.java)
                        .putExtra("PARAM_COURSE_ID", deeplinkModel.paramOne?.toInt())
                        .putExtra("PARAM_COURSE_NAME", deeplinkModel.paramTwo)
                        .putExtra("PARAM_TAB", context.getString(R.string.view_pager_batch_details_updates))
                return intent
            }

            "COURSE_ANNOUNCEMENTS" -> {
                intent = Intent(context, OnlineBatchDetailActivity::class.java)
                        .putExtra("PARAM_COURSE_ID", deeplinkModel.paramOne?.toInt())
                        .putExtra("PARAM_COURSE_NAME", deeplinkModel.paramTwo)
                        .putExtra("PARAM_TAB", context.getString(R.string.view_pager_batch_details_announcements))
                return intent
            }

            "COURSE_STUDENTS" -> {
                intent = Intent(context, OnlineBatchDetailActivity::class.java)
                        .putExtra("PARAM_COURSE_ID", deeplinkModel.paramOne?.toInt())
                        .putExtra("PARAM_COURSE_NAME", deeplinkModel.paramTwo)
                        .putExtra("PARAM_TAB", context.getString(R.string.view_pager_batch_details_students))
                return intent
            }

            "USER_PROFILE" -> {
                // A user id in paramOne is required to open a profile; otherwise CheckUserActivity
                // opens. The tab name is added only when paramTwo is non-empty.
                intent = if (deeplinkModel.paramOne.isNullOrEmpty()){
                    Intent(context, CheckUserActivity::class.java)
                }else {
                    Intent(context, UserProfileActivity::class.java)
                            .putExtra("EXTRA_USER_ID", deeplinkModel.paramOne)
                            .apply {
                                if (!deeplinkModel.paramTwo.isNullOrEmpty()) {
                                    putExtra("EXTRA_TAB_NAME", deeplinkModel.paramTwo)
                                }
                            }
                }
                return intent
            }

            "SCREEN_LINK_STUDENT" -> {
                intent = Intent(context, SearchStudentActivity::class.java)
                return intent
            }

            "AGORA_NEW" -> {
                // Both parameters go to AgoraLiveClassesActivity unparsed, and either may be null.
                intent = AgoraLiveClassesActivity.createIntent(context, deeplinkModel.paramOne, deeplinkModel.paramTwo)
                return intent
            }

            "MAKE_ANNOUNCEMENT" -> {
                // The message type is always put, even when null. PARAM_TWO is added only when
                // paramTwo is non-empty.
                intent = if (deeplinkModel.paramTwo.isNullOrEmpty()){
                    Intent(context, CreateMessageActivity::class.java)
                            .putExtra("param_message_type", deeplinkModel.paramOne)
                }else{
                    Intent(context, CreateMessageActivity::class.java)
                            .putExtra("param_message_type", deeplinkModel.paramOne)
                            .putExtra("PARAM_TWO", deeplinkModel.paramTwo)
                }
                return intent
            }

            "SCREEN_RECHARGE" -> {
                intent = Intent(context, SmsRechargeActivity::class.java)
                return intent
            }

            "SCREEN_PROFILE" -> {
                intent = Intent(context, UserProfileActivity::class.java)
                return intent
            }

            "SCREEN_SETTINGS" -> {
                intent = Intent(context, SettingsActivity::class.java)
                return intent
            }

            "CREATE_ENQUIRY" -> {
                intent = Intent(context, AddEnquiryActivity::class.java)
                return intent
            }

            "AGORA_LIVE" -> {
                // Unlike AGORA_SCHEDULED, there is no start-time check here: the code comes from
                // paramOne and paramThree is passed through. The last argument is true only for
                // tutors.
                intent = GoLiveActivity.createIntent(context, deeplinkModel.paramOne?.toInt(), true,
                        deeplinkModel.paramThree,
                        getCurrentUserType(context) == AppUtils.UserType.TUTOR.value)
                return intent
            }

            "SCREEN_CREDIT" -> {
                intent = Intent(context, CreditManagementActivity::class.java)
                return intent
            }

            "SCREEN_DYNAMIC" -> {
                // The three raw parameters are forwarded under generic names for
                // DynamicScreenActivity to interpret.
                intent = Intent(context, DynamicScreenActivity::class.java)
                        .putExtra("EXTRA_PARAM_ONE", deeplinkModel.paramOne)
                        .putExtra("EXTRA_PARAM_TWO", deeplinkModel.paramTwo)
                        .putExtra("EXTRA_PARAM_THREE", deeplinkModel.paramThree)
                return intent
            }

            "UTIL_SURVEY_MONKEY" -> {
                // paramOne is carried as the survey hash on CheckUserActivity, with null sent as
                // an empty string.
                intent = Intent(context, CheckUserActivity::class.java).putExtra("PARAM_SURVEY_HASH", deeplinkModel.paramOne
                        ?: "")
                return intent
            }

            "UTIL_WEBVIEW" -> {
                // For example, paramOne "page?h={hash}" with hash "ab12" becomes "page?h=ab12". If
                // hash is empty or there is no placeholder, the URL is used unchanged. An empty
                // paramOne opens CheckUserActivity.
                intent = if (deeplinkModel.paramOne.isNullOrEmpty()) {
                    Intent(context, CheckUserActivity::class.java)
                } else {
                    // Substitute the stored hash into the "{hash}" placeholder of the URL
                    if (deeplinkModel.paramOne!!.indexOf("{hash}") > -1 && hash.isNotEmpty()) {
                        // Writing back into the model means that later uses of the same
                        // DeeplinkModel already hold the substituted URL.
                        deeplinkModel.paramOne = deeplinkModel.paramOne?.replace("{hash}", hash)
                    }
                    Intent(context, CommonWebViewActivity::class.java)
                            .putExtra("PARAM_URL", deeplinkModel.paramOne)
                }
                return intent
            }

            "UTIL_PHONE" -> {
                // An empty number, a null from buildDialIntent, or a device with no activity for
                // ACTION_DIAL each fall back to CheckUserActivity.
                intent = if (deeplinkModel.paramOne.isNullOrEmpty()){
                    Intent(context, CheckUserActivity::class.java)
                } else{
                    buildDialIntent(deeplinkModel.paramOne!!)?.run {
                        // resolveActivity returns null when no installed app handles the dial
                        // Intent. Launching in that case would throw ActivityNotFoundException.
                        if (resolveActivity(context.packageManager) != null) {
                            this
                        } else
                            Intent(context, CheckUserActivity::class.java)
                    } ?: Intent(context, CheckUserActivity::class.java)
                }

                return intent
            }

            "UTIL_STORE" -> {
                intent = Intent(Intent.ACTION_VIEW).apply {
                    // The package id from paramOne is appended to the market details URI, and a
                    // null paramOne becomes an empty id. If no app handles that URI,
                    // CheckUserActivity opens instead.
                    data = Uri.parse("market://details?id=" + (deeplinkModel.paramOne ?: ""))
                }.run {
                    if (resolveActivity(context.packageManager) != null) this
                    else Intent(context, CheckUserActivity::class.java)
                }
                return intent
            }

            "UTIL_TEST" -> {
                intent = Intent(context, CMSWebviewActivity::class.java).putExtra("PARAM_CMS_URL", deeplinkModel.paramOne
                        ?: "")
                return intent
            }

            "UTIL_WHATSAPP" -> {
                // paramTwo is the phone number and is inserted unencoded. paramOne is the message
                // text, encoded with URLEncoder as UTF-8; for example, "hi there" becomes
                // "hi+there".
                intent = Intent(Intent.ACTION_VIEW).apply {
                    data = Uri.parse("https://api.whatsapp.com/send?phone=" + (deeplinkModel.paramTwo
                            ?: "") + "&text=" + URLEncoder.encode(deeplinkModel.paramOne ?: "", "UTF-8"))
                }
                return intent
            }

            "UTIL_BROWSER", "UTIL_APP_LINK" -> {
                // Both keys share one path: hash substitution as in UTIL_WEBVIEW, then ACTION_VIEW
                // on the URL, so the system chooses the handling app rather than the in-app web
                // view.
                intent = if (deeplinkModel.paramOne.isNullOrEmpty()) {
                    Intent(context, CheckUserActivity::class.java)
                } else {
                    // Substitute the stored hash into the "{hash}" placeholder of the URL
                    if (deeplinkModel.paramOne!!.indexOf("{hash}") > -1 && hash.isNotEmpty()) {
                        deeplinkModel.paramOne = deeplinkModel.paramOne!!.replace("{hash}", hash)
                    }
                    Intent(Intent.ACTION_VIEW).apply {
                        data = Uri.parse(deeplinkModel.paramOne)
                    }
                }
                return intent
            }

            "UTIL_VIDEO" -> {
                // paramOne goes through extractVideoId, and the result is sent with the source tag
                // "Deeplink". An empty paramOne opens CheckUserActivity.
                intent = if (deeplinkModel.paramOne.isNullOrEmpty()){
                    Intent(context, CheckUserActivity::class.java)
                }else {
                    val videoId = deeplinkModel.paramOne.extractVideoId()
                    Intent(context, PlayVideoActivity::class.java)
                            .putExtra("PARAM_SOURCE", "Deeplink")
                            .putExtra("PARAM_VIDEO_ID", videoId)
                }
                return intent
            }

            "SCREEN_OFFLINE_DOWNLOAD" -> {
                intent = Intent(context, OfflineDownloadActivity::class.java)
                return intent
            }

            "COUPON_OVERVIEW" -> {
                // The coupon code is read from paramTwo, not paramOne. Without it,
                // CheckUserActivity opens.
                if (deeplinkModel.paramTwo.isNullOrEmpty()) {
                    intent = Intent(context, CheckUserActivity::class.java)
                } else {
                    intent = Intent(context, CouponDetails::class.java)
                    intent.putExtra("PARAM_COUPON_CODE", deeplinkModel.paramTwo)
                }
                return intent
            }

            "JW_PLAYER_VIDEOS" -> {
                // All three parameters are forwarded unparsed. The player always gets
                // PARAM_FROM_COURSE false and portrait orientation for links opened this way.
                intent = Intent(context, JWPlayerActivity::class.java).putExtra(
                        "PARAM_URL", deeplinkModel.paramOne)
                        .putExtra("PARAM_KEY", deeplinkModel.paramTwo)
                        .putExtra("PARAM_CONTINUE_LEARNING_DETAIL", deeplinkModel.paramThree)
                        .putExtra("PARAM_FROM_COURSE", false)
                        .putExtra("PARAM_VIDEO_ORIENTATION", Configuration.ORIENTATION_PORTRAIT)

                return intent
            }
            "SCREEN_CATEGORY_LISTING" -> {
                // A non-empty paramOne is parsed with toInt as the category id. An empty one falls
                // back to CheckUserActivity.
                intent = if (deeplinkModel.paramOne.isNullOrEmpty()){
                    Intent(context, CheckUserActivity::class.java)
                }else {
                    CategoryListingActivity.createIntent(context, deeplinkModel.paramOne?.toInt()!!)
                }
                return intent
            }
            "COUPON_LIST" -> {
                intent = Intent(context, CouponListing::class.java)
                return intent
            }
            "COUPON_CREATE" -> {
                intent = Intent(context, CouponCreateDiscountType::class.java)
                return intent
            }
            "CREATE_NOTIFICATIONS" -> {
                // paramOne and paramTwo prefill the notification title and detail, and either may
                // be null.
                intent = Intent(context, CreateNotificationsActivity::class.java)
                        .putExtra("PARAM_NOTIFICATION_TITLE_TEXT", deeplinkModel.paramOne)
                        .putExtra("PARAM_NOTIFICATION_DETAIL_TEXT", deeplinkModel.paramTwo)
                return intent
            }
            "CREATE_PAYMENT" -> {
                intent = Intent(context, FeeRecordActivity::class.java)
                return intent
            }
            "CHAT_DETAILS" -> {
                // The conversation and user ids are parsed with toInt, and a null parameter gives
                // a null extra. The default text in paramThree is passed as it is.
                intent = Intent(context, ChatWindowActivity::class.java)
                        .putExtra("PARAM_CONVERSATION_ID", deeplinkModel.paramOne?.toInt())
                        .putExtra("PARAM_USER_ID", deeplinkModel.paramTwo?.toInt())
                        .putExtra("PARAM_DEFAULT_TEXT", deeplinkModel.paramThree)
                return intent
            }
            "CONTENT_DETAILS" -> {
                // The folder and course ids come from paramOne and paramTwo. PARAM_AMOUNT is
                // always -1 on this path.
                intent = Intent(context, ContentActivity::class.java)
                        .putExtra("PARAM_FOLDER_ID", deeplinkModel.paramOne?.toInt())
                        .putExtra("PARAM_COURSE_ID", deeplinkModel.paramTwo?.toInt())
                        .putExtra("PARAM_AMOUNT", -1)
                return intent
            }
            "SCREEN_MATERIAL" -> {
                intent = Intent(context, FreeResourcesActivity::class.java)
                return intent
            }
            "SCREEN_REPORTS" -> {
                intent = Intent(context, CheckUserActivity::class.java).putExtra("PARAM_TAB_NAME", "SCREEN_REPORTS")
                return intent
            }
            "UTIL_FULL_SCREEN" -> {
                // The whole model is serialized to JSON with Gson, so FullScreenActivity receives
                // every field rather than selected extras.
                intent = Intent(context, FullScreenActivity::class.java)
                        .putExtra("PARAM_DEEP_LINK", Gson().toJson(deeplinkModel))
                return intent
            }
            "COURSE_LIST" -> {
                // Only the category id is sent here, unlike SCREEN_STORE_LISTING, which also
                // passes a query and a category name.
                intent = Intent(context, CourseListingActivity::class.java)
                        .putExtra("PARAM_TAB_CATEGORY_ID", deeplinkModel.paramOne)
                return intent
            }
            else -> {
                // Unknown keys, including any new key not added above, land on CheckUserActivity.
                intent = Intent(context, CheckUserActivity::class.java)
                return intent
            }
        }
    }

    /**
     * Tutors get the Intercom message composer. Every other user type, including an unset -1, gets
     * the Freshchat conversations filtered to the "support" tag.
     */
    fun showSupport(context: Context, userType: Int?) {
        when (userType) {
            AppUtils.UserType.TUTOR.value -> {
                // The empty string opens the composer with no prefilled message.
                Intercom.client().displayMessageComposer("")
            }
            else -> {
                // The tag list limits the conversation channels shown. The app name from resources
                // is passed as the title for the filtered view.
                val tags: MutableList<String> = ArrayList()
                tags.add("support")
                Freshchat.showConversations(context, ConversationOptions()
                        .filterByTags(tags, context.getString(R.string.app_name)))
            }
        }
    }

    /**
     * Same split as showSupport, but tutors first record the "H&S Side Menu Click" event and then
     * see the full Intercom messenger rather than the composer.
     */
    fun openHelp(context: Context, userType: Int?) {
        when (userType) {
            AppUtils.UserType.TUTOR.value -> {
                AppUtils.trackEvent(context, "H&S Side Menu Click")
                Intercom.client().displayMessenger()
            }
            else -> {
                val tags: MutableList<String> = ArrayList()
                tags.add("support")
                Freshchat.showConversations(context, ConversationOptions()
                        .filterByTags(tags, context.getString(R.string.app_name)))
            }
        }
    }

    /**
     * Picks a FAQ category tag by user type and opens Freshchat's FAQ screens with every
     * contact-us entry hidden. Only the tutor branch also calls recordEvent, and students and
     * parents log the same event name.
     */
    fun showFaq(context: Context, currentUserType: Int?) {
        val tags: MutableList<String> = ArrayList()
        // A user type matching none of the three, such as -1 when nothing is stored, adds no tag
        // and logs no event. The FAQ screen is still opened.
        when (currentUserType) {
            AppUtils.UserType.TUTOR.value -> {
                tags.add("faqandroid")
                AppUtils.recordEvent("FAQ tutor click")
                AppUtils.logEvent(context, "FAQ tutor click")
            }
            AppUtils.UserType.STUDENT.value -> {
                tags.add("faqandroidstudent")
                AppUtils.logEvent(context, "FAQ student/parent click")
            }
            AppUtils.UserType.PARENT.value -> {
                tags.add("faqandroidparent")
                AppUtils.logEvent(context, "FAQ student/parent click")
            }
        }
        // The tags filter by FAQ category, and "FAQ" is given as the title of the filtered list.
        Freshchat.showFAQs(context,
                FaqOptions()
                        .showContactUsOnAppBar(false)
                        .showContactUsOnFaqScreens(false)
                        .showContactUsOnFaqNotHelpful(false)
                        .filterByTags(tags,
                                "FAQ",
                                FaqOptions.FilterType.CATEGORY))
    }

    /**
     * getInt always returns a value, so the result is never null despite the Int? type. It is -1
     * when the key has never been written.
     */
    fun getTutorPremiumStatus(ctx: Context): Int? {
        return ctx.getSharedPreferences("classplus_pref", Context.MODE_PRIVATE)
                .getInt("PREF_KEY_CURRENT_TUTOR_PREMIUM_STATUS", -1)
    }

    /**
     * Not used by the routing above. It opens the player with only the video key and URL, without
     * the orientation and course flags that JW_PLAYER_VIDEOS sets.
     */
    fun openHelpVideo(context: Context, videoData: HelpVideoData) {
        context.startActivity(
                Intent(context, JWPlayerActivity::class.java).putExtra("PARAM_KEY", videoData.id)
                        .putExtra("PARAM_URL", videoData.url))
    }

    /**
     * Returns -1 when no user type has been stored. Every routing decision above compares this
     * value against AppUtils.UserType values, so -1 always takes the non-tutor paths.
     */
    fun getCurrentUserType(ctx: Context): Int? {
        return ctx.getSharedPreferences("classplus_pref", Context.MODE_PRIVATE)
                .getInt("PREF_KEY_CURRENT_USER_TYPE", -1)
    }

    /**
     * Builds an ACTION_DIAL Intent that shows the number in the dialer without placing a call.
     * Whether any app can handle it is checked by the caller.
     */
    fun buildDialIntent(phoneNo: String): Intent? {
        try {
            // On any exception the stack trace is printed and null is returned. UTIL_PHONE turns
            // that null into the CheckUserActivity fallback.
            val u = Uri.parse("tel:$phoneNo")

            // Create the intent and set the data for the
            // intent as the phone number.
            return Intent(Intent.ACTION_DIAL, u)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return null
    }

    /**
     * Delegates to ErrorLogger.copyText and passes a null text through unchanged.
     */
    fun copyToClipboard(text : String?, mContext: Context){
        ErrorLogger.copyText(mContext, text)

    }
}
