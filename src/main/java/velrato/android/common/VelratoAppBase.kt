/*
 * Base Application that opens the private "velrato" preferences in attachBaseContext, which runs
 * before onCreate, and shares them through the companion.
 */
package velrato.android.common

import android.app.Application
import android.content.Context
import android.content.SharedPreferences

abstract class VelratoAppBase : Application() {

    abstract val versionName: String

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        prefs = getSharedPreferences("velrato", MODE_PRIVATE)
    }

    companion object {
        @JvmField
        var VIRTUAGYM_APP_ID = 0

        /**
         * Reading this before attachBaseContext has run throws
         * UninitializedPropertyAccessException.
         */
        lateinit var prefs: SharedPreferences
    }
}
