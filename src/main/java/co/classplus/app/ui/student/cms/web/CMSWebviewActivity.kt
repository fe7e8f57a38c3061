/*
 * An empty activity; the router tests expect UTIL_TEST to open it.
 */
package co.classplus.app.ui.student.cms.web

import android.app.Activity

class CMSWebviewActivity : Activity()
