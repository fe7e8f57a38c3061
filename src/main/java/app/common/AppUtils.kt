/*
 * Numeric user types and analytics helpers; all three event functions end in the same logEvent
 * call.
 */
package app.common

import android.content.Context
import co.classplus.app.ClassplusApplication
import com.google.firebase.analytics.FirebaseAnalytics

object AppUtils {
    enum class UserType(val value: Int) {
        STUDENT(1),
        PARENT(2),
        TUTOR(3)
    }

    /** Records an analytics event under name. */
    fun logEvent(context: Context, name: String) {
        // Every character outside letters, digits and underscore becomes an underscore, so "course
        // opened-1" is logged as "course_opened_1".
        FirebaseAnalytics.getInstance(context.applicationContext).logEvent(name.replace(Regex("[^A-Za-z0-9_]"), "_"), null)
    }

    fun trackEvent(context: Context, name: String) = logEvent(context, name)

    fun recordEvent(name: String) = logEvent(ClassplusApplication.instance, name)
}
