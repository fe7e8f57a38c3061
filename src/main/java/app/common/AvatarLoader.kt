package app.common

import android.graphics.BitmapFactory
import android.widget.ImageView
import co.april2019.scde.R
import java.net.URL

object AvatarLoader {
    /**
     * Shows the picture at url, fetched off the main thread; the placeholder while it loads, when
     * there is none ("NOT_AVAILABLE" or empty) or when it can't be loaded.
     */
    fun load(imageView: ImageView, url: String?, name: String?) {
        imageView.contentDescription = name
        // The placeholder is set before any fetch starts.
        imageView.setImageResource(R.drawable.avatar_placeholder)
        if (url.isNullOrEmpty() || url == "NOT_AVAILABLE") return
        Thread {
            try {
                val bitmap = URL(url).openStream().use { BitmapFactory.decodeStream(it) }
                // Undecodable data gives a null bitmap and leaves the placeholder. Posting sets
                // the bitmap on the view's thread.
                if (bitmap != null) imageView.post { imageView.setImageBitmap(bitmap) }
            } catch (e: Exception) {
                // Network and decode failures are only logged; the placeholder stays.
                ErrorLogger.log(e)
            }
        }.start()
    }
}
