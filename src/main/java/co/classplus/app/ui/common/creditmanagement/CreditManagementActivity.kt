/*
 * An empty activity; the router tests expect SCREEN_CREDIT to open it.
 */
package co.classplus.app.ui.common.creditmanagement

import android.app.Activity

class CreditManagementActivity : Activity()
