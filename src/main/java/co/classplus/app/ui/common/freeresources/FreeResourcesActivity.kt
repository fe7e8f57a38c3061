/*
 * An empty activity; the router tests expect SCREEN_MATERIAL to open it.
 */
package co.classplus.app.ui.common.freeresources

import android.app.Activity

class FreeResourcesActivity : Activity()
