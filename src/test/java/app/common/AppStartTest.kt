package app.common

import co.classplus.app.ClassplusApplication
import co.classplus.app.data.model.common.deeplink.DeeplinkModel
import co.classplus.app.ui.tutor.referearn.ReferEarnActivity
import co.classplus.app.ui.tutor.home.HomeActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @Test
    fun appStartsAndDeeplinkOpensItsScreen() {
        val app = RuntimeEnvironment.getApplication()
        assertEquals(app, ClassplusApplication.z)
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        DeeplinkRouter.handleDeeplink(home, DeeplinkModel("SCREEN_REFER"))
        assertEquals(ReferEarnActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
    }
}
