/*
 * A bare platform activity with no behaviour of its own.
 */
package co.classplus.app.ui.common.aboutus

import android.app.Activity

class CommonWebViewActivity : Activity()
