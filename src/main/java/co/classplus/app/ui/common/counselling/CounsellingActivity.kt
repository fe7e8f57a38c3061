/*
 * An empty activity; the router tests expect SCREEN_CHAMPIONS to open it.
 */
package co.classplus.app.ui.common.counselling

import android.app.Activity

class CounsellingActivity : Activity()
