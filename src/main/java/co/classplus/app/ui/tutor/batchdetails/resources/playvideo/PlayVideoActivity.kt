/*
 * An empty activity; the router tests expect UTIL_VIDEO to open it.
 */
package co.classplus.app.ui.tutor.batchdetails.resources.playvideo

import android.app.Activity

class PlayVideoActivity : Activity()
