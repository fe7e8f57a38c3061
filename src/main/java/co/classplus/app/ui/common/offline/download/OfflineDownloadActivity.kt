/*
 * An empty activity; the router tests expect SCREEN_OFFLINE_DOWNLOAD to open it.
 */
package co.classplus.app.ui.common.offline.download

import android.app.Activity

class OfflineDownloadActivity : Activity()
