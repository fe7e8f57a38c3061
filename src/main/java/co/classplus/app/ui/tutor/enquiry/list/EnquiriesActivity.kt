/*
 * An empty activity; the router tests expect SCREEN_ENQUIRY to open it.
 */
package co.classplus.app.ui.tutor.enquiry.list

import android.app.Activity

class EnquiriesActivity : Activity()
