package velrato.android.common.presentation.base

import android.graphics.Color
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.view.WindowCompat
import velrato.virtuagym.client.android.R

abstract class BaseActivity : AppCompatActivity() {

    enum class SystemUiDisplayOptions(val lightStatusBar: Boolean) {
        WHITE_STATUSBAR_LIGHT_TRANSPARENT_NAV(true),
    }

    /**
     * Draws the screen behind transparent system bars, with dark status bar icons on a light bar.
     */
    var systemUI: SystemUiDisplayOptions? = null
        set(value) {
            field = value
            if (value == null) return
            WindowCompat.setDecorFitsSystemWindows(window, false)
            window.statusBarColor = Color.TRANSPARENT
            window.navigationBarColor = Color.TRANSPARENT
            WindowCompat.getInsetsController(window, window.decorView).isAppearanceLightStatusBars = value.lightStatusBar
        }

    fun displayBackArrow(toolbar: Toolbar) {
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        toolbar.setNavigationOnClickListener { finish() }
    }

    fun displayCancel(toolbar: Toolbar) {
        displayBackArrow(toolbar)
        supportActionBar?.setHomeActionContentDescription(R.string.cancel)
    }
}
