package co.tutor.app.ui.base

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment

/**
 * Sets up its screen once the view exists.
 */
abstract class BaseFragment : Fragment() {
    abstract fun setupUi(view: View)

    /**
     * Runs each time a view is created, so a fragment back from the back stack sets up its new
     * view again.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupUi(view)
    }
}
