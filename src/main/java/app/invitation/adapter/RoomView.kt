/*
 * View side of the room screen; it receives the user name the presenter loads.
 */
package app.invitation.adapter

import app.ui.mvp.MvpView

interface RoomView: MvpView {
    fun showUserName(names: String)
}
