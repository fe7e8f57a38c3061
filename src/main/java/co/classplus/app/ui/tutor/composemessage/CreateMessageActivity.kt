/*
 * An empty activity; the router tests expect MAKE_ANNOUNCEMENT to open it.
 */
package co.classplus.app.ui.tutor.composemessage

import android.app.Activity

class CreateMessageActivity : Activity()
