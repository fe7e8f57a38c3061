package app.ui.mvp

import android.os.Bundle

interface MvpPresenter<V : MvpView> {
    /**
     * onAttach before any call that reports to the view; onDetach when the view goes.
     */
    fun onAttach(mvpView: V)
    fun onDetach()

    /**
     * Replays the failed call kept under requestId with the bundle it was saved with.
     */
    fun retryFailedRequest(bundle: Bundle?, requestId: String?)
}
