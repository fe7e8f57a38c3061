/*
 * An empty activity; the router tests expect SCREEN_DYNAMIC to open it.
 */
package co.classplus.app.ui.common.dynamicscreen

import android.app.Activity

class DynamicScreenActivity : Activity()
