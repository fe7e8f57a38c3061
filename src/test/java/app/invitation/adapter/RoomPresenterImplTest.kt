/*
 * Checks RoomPresenterImpl against a RoomView that records each name it is shown. The login
 * written by StandIn.login must turn isLoggedIn true, and the stored name must reach showUserName
 * only while a view is attached.
 */
package app.invitation.adapter

import app.common.AppUtils.UserType
import app.stub.StandIn
import co.classplus.app.ClassplusApplication
import io.reactivex.disposables.CompositeDisposable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RoomPresenterImplTest {
    /**
     * Collects each showUserName argument, so the test can count how many calls reached the view.
     */
    private val names = ArrayList<String>()
    private val view = object : RoomView {
        override fun showUserName(names: String) { this@RoomPresenterImplTest.names.add(names) }
        override fun showLoading() {}
        override fun hideLoading() {}
        override fun showError(message: String?) {}
        override fun showToast(message: String?) {}
    }

    private fun presenter() = ClassplusApplication.instance.let { RoomPresenterImpl<RoomView>(it.dataManager, it.schedulerProvider, CompositeDisposable()) }

    @Test
    fun showsStoredNameOnlyToAttachedViewAndTellsLoggedIn() {
        val presenter = presenter()
        assertFalse(presenter.isLoggedIn())
        StandIn.login(UserType.STUDENT.value, "Ravi Kumar")
        // Called before onAttach, so it must not reach the view. The list ends with a single name
        // even though the user is loaded twice.
        presenter.loadCurrentUser()
        presenter.onAttach(view)
        presenter.loadCurrentUser()
        assertEquals(listOf("Ravi Kumar"), names)
        assertTrue(presenter.isLoggedIn())
    }
}
