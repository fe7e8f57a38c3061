/*
 * Presenter for the room screen that reads the current user and login mode from DataManager. It
 * passes the user name to the view only while a view is attached.
 */
package app.invitation.adapter

import co.classplus.app.ui.base.BasePresenter
import app.data.DataManager
import co.tutor.app.utils.common.LoginMode
import app.common.rx.SchedulerProvider
import javax.inject.Inject
import io.reactivex.disposables.CompositeDisposable

class RoomPresenterImpl<V : RoomView> @Inject constructor(
        dataManager: DataManager,
        schedulerProvider: SchedulerProvider,
        compositeDisposable: CompositeDisposable
) : BasePresenter<V>(dataManager, schedulerProvider, compositeDisposable), RoomPresenter<V> {


    override fun loadCurrentUser() {
        // With no view attached, the name is neither shown nor kept for later.
        if (isViewAttached)
            mvpView!!.showUserName(dataManager.currentUserName)
    }

    override fun isLoggedIn(): Boolean = dataManager.loginMode == LoginMode.MODE_LOGGED_IN.type
}
