package app.invitation.adapter

import co.tutor.app.ui.base.MvpView

interface RoomView: MvpView {
    /**
     * Receives the current user's name as one string.
     */
    fun showUserName(names: String)
}
