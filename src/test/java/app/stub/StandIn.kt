package app.stub

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import app.data.AppDataManager
import co.april2019.scde.R
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.net.BindException

/** Shared test steps: the stand-in server on port 8080, a stored login, a screen, waiting. */
object StandIn {
    /** Starts the stand-in server, waiting while another test run holds the port. */
    fun start(): ApiStandInServer {
        // Waits up to two minutes, retrying every 200 ms while another run still holds port 8080.
        // After the deadline the last BindException is rethrown.
        val until = System.currentTimeMillis() + 120_000
        while (true) {
            try {
                return ApiStandInServer().apply { start(8080) }
            } catch (e: BindException) {
                if (System.currentTimeMillis() > until) throw e
                Thread.sleep(200)
            }
        }
    }

    /** Logs a user of the given type in by writing the stored-user preferences. */
    fun login(userType: Int, name: String = "Asha") {
        // commit() writes synchronously, so the stored user is in place before the next step reads
        // it.
        RuntimeEnvironment.getApplication().getSharedPreferences(AppDataManager.PREF_NAME, Context.MODE_PRIVATE).edit()
                .putString(AppDataManager.PREF_KEY_ACCESS_TOKEN, "token-$userType")
                .putInt(AppDataManager.PREF_KEY_USER_LOGGED_IN_MODE, 1)
                .putInt(AppDataManager.PREF_KEY_CURRENT_USER_TYPE, userType)
                .putString(AppDataManager.PREF_KEY_CURRENT_USER_NAME, name)
                .commit()
    }

    fun <T : Activity> open(screen: Class<T>, courseId: Int): T =
            Robolectric.buildActivity(screen, Intent(RuntimeEnvironment.getApplication(), screen).putExtra("PARAM_COURSE_ID", courseId)).setup().get()

    /** Runs the main looper until the condition holds, failing after five seconds. */
    fun waitFor(condition: () -> Boolean) {
        val until = System.currentTimeMillis() + 5_000
        // The condition is checked before each idle, so a condition that already holds returns
        // without running the looper.
        while (!condition() && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        // The condition is evaluated once more after the deadline, so a condition met on the last
        // pass still succeeds.
        assertTrue("condition not met in time", condition())
    }

    fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

    fun Activity.text(id: Int): String = findViewById<android.widget.TextView>(id).text.toString()

    /**
     * Every screen checked with this must contain an R.id.progress view.
     */
    fun Activity.loading(): Boolean = findViewById<View>(R.id.progress).visibility == View.VISIBLE
}
