/*
 * An empty activity; the router tests expect SCREEN_LINK_STUDENT to open it.
 */
package co.classplus.app.ui.parent.linkstudent

import android.app.Activity

class SearchStudentActivity : Activity()
