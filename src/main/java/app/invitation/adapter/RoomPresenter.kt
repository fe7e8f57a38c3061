/*
 * Contract for the room screen's presenter: show the current user's name and report login state.
 */
package app.invitation.adapter

import app.ui.mvp.MvpPresenter

interface RoomPresenter<V : RoomView> : MvpPresenter<V> {
    fun loadCurrentUser()
    fun isLoggedIn(): Boolean
}
