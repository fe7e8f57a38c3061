package co.classplus.app.ui.base

import android.view.View
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import app.ui.mvp.MvpView
import co.april2019.scde.R
import co.classplus.app.ClassplusApplication

/**
 * A screen driven by a presenter: loading is the layout's progress view, errors and messages are
 * toasts.
 */
open class BaseActivity : FragmentActivity(), MvpView {
    /**
     * Throws unless the application object is a ClassplusApplication.
     */
    val app: ClassplusApplication get() = application as ClassplusApplication

    /**
     * A layout without a progress view makes both loading calls do nothing.
     */
    override fun showLoading() {
        findViewById<View>(R.id.progress)?.visibility = View.VISIBLE
    }

    override fun hideLoading() {
        findViewById<View>(R.id.progress)?.visibility = View.GONE
    }

    override fun showError(message: String?) = showToast(message)

    override fun showToast(message: String?) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }
}
