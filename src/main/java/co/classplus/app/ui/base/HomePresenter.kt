/*
 * Both entry points hand a Single<String> to run. run shows the loading view, subscribes on the io
 * scheduler and delivers on the ui scheduler. It adds the subscription to the presenter's
 * CompositeDisposable, so onDetach cancels it, and the resulting text becomes a toast.
 * HomeBaseActivity creates one presenter per activity in onCreate and detaches it in onDestroy.
 */
package co.classplus.app.ui.base

import android.os.Bundle
import app.common.rx.SchedulerProvider
import app.data.DataManager
import app.ui.mvp.MvpView
import co.classplus.app.data.model.common.deeplink.DeeplinkModel
import co.classplus.app.data.network.retrofit.RetrofitException
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable

/**
 * The home screens' presenter: creates a lead, or runs a deeplink's GraphQL query (paramOne) with
 * its variables (paramTwo).
 */
class HomePresenter<V : MvpView>(dataManager: DataManager, schedulerProvider: SchedulerProvider, compositeDisposable: CompositeDisposable)
    : BasePresenter<V>(dataManager, schedulerProvider, compositeDisposable) {

    /**
     * A null server message becomes an empty toast text.
     */
    fun createLead(deeplinkModel: DeeplinkModel?) = run(dataManager.createLead(dataManager.accessToken).map { it.message ?: "" })

    /** A null deeplink is the lead that CREATE_LEAD asks for. */
    fun processDeeplink(deeplinkModel: DeeplinkModel?) {
        if (deeplinkModel == null) return createLead(null)
        val query = JsonObject()
        query.addProperty("query", deeplinkModel.paramOne)
        // paramTwo is parsed as JSON, so it must be valid JSON text. For example, paramOne "{ me {
        // name } }" with paramTwo {"id":3} sends {"query":"{ me { name } }","variables":{"id":3}}.
        query.add("variables", JsonParser.parseString(deeplinkModel.paramTwo))
        run(dataManager.executeQuery(query).map { it.toString() })
    }

    private fun run(call: Single<String>) {
        view?.showLoading()
        compositeDisposable.add(call.subscribeOn(schedulerProvider.io()).observeOn(schedulerProvider.ui()).subscribe({
            // A view detached in the meantime gets no callback.
            if (!isViewAttached) return@subscribe
            view.hideLoading()
            view.showToast(it)
        }, {
            if (!isViewAttached) return@subscribe
            view.hideLoading()
            handleApiError(it as RetrofitException, null, null)
        }))
    }
}

/**
 * A home screen: it keeps the home presenter attached while it lives.
 */
open class HomeBaseActivity : BaseActivity() {
    private lateinit var presenter: HomePresenter<HomeBaseActivity>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter = HomePresenter(app.dataManager, app.schedulerProvider, CompositeDisposable())
        presenter.onAttach(this)
    }

    override fun onDestroy() {
        // Detaching disposes this activity's pending calls before the activity goes.
        presenter.onDetach()
        super.onDestroy()
    }

    fun getPresenter() = presenter
}
