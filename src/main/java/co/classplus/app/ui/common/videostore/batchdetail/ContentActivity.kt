/*
 * An empty activity; the router tests expect CONTENT_DETAILS to open it.
 */
package co.classplus.app.ui.common.videostore.batchdetail

import android.app.Activity

class ContentActivity : Activity()
