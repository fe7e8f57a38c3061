/*
 * An empty activity; the router tests expect CREATE_NOTIFICATIONS to open it.
 */
package co.classplus.app.ui.common.notifications.create

import android.app.Activity

class CreateNotificationsActivity : Activity()
