/*
 * An empty activity; the router tests expect SCREEN_SETTINGS to open it.
 */
package co.classplus.app.ui.common.settings

import android.app.Activity

class SettingsActivity : Activity()
