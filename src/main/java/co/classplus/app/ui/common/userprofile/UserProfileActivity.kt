/*
 * An empty activity, expected to open for USER_PROFILE and SCREEN_PROFILE.
 */
package co.classplus.app.ui.common.userprofile

import android.app.Activity

class UserProfileActivity : Activity()
