/*
 * Base for the app's activities. Setting systemUI switches the window to edge-to-edge drawing with
 * fixed bar colours, and the toolbar helpers make the navigation icon finish the activity.
 */
package velrato.android.common.presentation.base

import android.graphics.Color
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.view.WindowCompat

abstract class BaseActivity : AppCompatActivity() {

    enum class SystemUiDisplayOptions { WHITE_STATUSBAR_LIGHT_TRANSPARENT_NAV }

    /** Draws the screen behind a transparent navigation bar, with dark icons on a white status bar. */
    var systemUI: SystemUiDisplayOptions? = null
        set(value) {
            field = value
            // Once the window no longer fits the system bars, content runs under them, so views
            // must add inset padding themselves.
            WindowCompat.setDecorFitsSystemWindows(window, false)
            window.statusBarColor = Color.WHITE
            window.navigationBarColor = Color.TRANSPARENT
            WindowCompat.getInsetsController(window, window.decorView).isAppearanceLightStatusBars = true
        }

    fun displayBackArrow(toolbar: Toolbar) {
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        toolbar.setNavigationOnClickListener { finish() }
    }

    /**
     * Behaves exactly like displayBackArrow: the icon finishes the activity.
     */
    fun displayCancel(toolbar: Toolbar) = displayBackArrow(toolbar)
}
