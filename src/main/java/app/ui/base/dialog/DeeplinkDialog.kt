/*
 * Shows the deeplink's paramOne in a dialog whose whole content is one TextView built in code.
 */
package app.ui.base.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.TextView
import co.classplus.app.data.model.common.deeplink.DeeplinkModel

/**
 * A small dialog showing the deeplink's content (paramOne).
 */
class DeeplinkDialog(context: Context, private val deeplinkModel: DeeplinkModel) : Dialog(context) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(TextView(context).apply {
            text = deeplinkModel.paramOne
            // setPadding takes pixels, so this is 48 px on every side at any screen density.
            setPadding(48, 48, 48, 48)
        })
    }
}
