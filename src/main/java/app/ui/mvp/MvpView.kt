package app.ui.mvp

/**
 * What every screen driven by a presenter shows: loading, errors and short messages.
 */
interface MvpView {
    fun showLoading()
    fun hideLoading()
    /**
     * message may be null; each screen decides what then shows.
     */
    fun showError(message: String?)
    fun showToast(message: String?)
}
