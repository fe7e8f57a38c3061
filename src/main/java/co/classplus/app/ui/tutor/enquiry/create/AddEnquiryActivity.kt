/*
 * An empty activity; the router tests expect CREATE_ENQUIRY to open it.
 */
package co.classplus.app.ui.tutor.enquiry.create

import android.app.Activity

class AddEnquiryActivity : Activity()
