/*
 * An empty activity, the router tests' fallback for unknown screens and missing params.
 */
package co.classplus.app.ui.common.checkUser

import android.app.Activity

class CheckUserActivity : Activity()
