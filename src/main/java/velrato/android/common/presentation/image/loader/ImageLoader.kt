/*
 * load returns a Request whose options are set first. into then shows the placeholder, downloads
 * and decodes the image on the IO scheduler, and sets the bitmap on the main thread.
 */
package velrato.android.common.presentation.image.loader

import android.graphics.BitmapFactory
import android.widget.ImageView
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory
import rx.Observable
import velrato.android.common.extensions.applySchedulers
import velrato.android.common.extensions.fadeIn
import velrato.android.logging.Logger
import java.net.URL
import javax.inject.Inject

/** Loads an image from its URL into an ImageView, which shows the placeholder until then. */
class ImageLoader @Inject constructor() {

    fun load(url: String) = Request(url)

    class Request(private val url: String) {
        private var placeHolder = 0
        private var fadeIn = false
        private var circular = false

        fun placeHolder(resId: Int) {
            placeHolder = resId
        }

        fun fadeIn() {
            fadeIn = true
        }

        fun circular() {
            circular = true
        }

        fun into(view: ImageView) {
            // The placeholder is set before the download starts, so it stays until the bitmap
            // arrives.
            view.setImageResource(placeHolder)
            // A stream that cannot be decoded gives null; the !! turns it into an error, which
            // reaches the logging handler instead of the view.
            Observable.fromCallable { URL(url).openStream().use { BitmapFactory.decodeStream(it)!! } }.applySchedulers().subscribe({
                // The bitmap is wrapped so that the circular option only changes how it is drawn.
                view.setImageDrawable(RoundedBitmapDrawableFactory.create(view.resources, it).apply { isCircular = circular })
                if (fadeIn) view.fadeIn(300)
            }, { Logger.logException(it) })
        }
    }
}
