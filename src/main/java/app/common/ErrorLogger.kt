/*
 * Small helpers for error logging, mail, the clipboard and duration parsing; logException and log
 * write the same error-level entry.
 */
package app.common

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log

object ErrorLogger {
    fun log(e: Exception) {
        Log.e("ERROR_LOGGER", e.message, e)
    }

    fun logException(e: Exception) = log(e)

    /** Opens the mail app with a message addressed to address. */
    fun sendEmail(context: Context, address: String?) {
        context.startActivity(Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:$address")))
    }

    fun copyText(context: Context, text: String?) {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text))
    }

    /**
     * "HH:MM:SS" or "MM:SS" in milliseconds; any other text throws.
     */
    fun durationToMillis(duration: String?): Long {
        // Null input throws at !!, and a non-numeric part throws NumberFormatException before
        // require runs; fold then reads the parts as base-60 digits, so "01:02:03" gives
        // (1*60+2)*60+3 = 3723 seconds, 3723000 ms, and "02:30" gives 150000 ms.
        val parts = duration!!.split(":").map { it.trim().toLong() }
        require(parts.size in 2..3) { "Not a duration: $duration" }
        return parts.fold(0L) { seconds, part -> seconds * 60 + part } * 1000
    }
}
