/*
 * Logs throwables at error level under one tag, with a fixed message or the throwable's own.
 */
package velrato.android.logging

import android.util.Log

object Logger {
    private const val TAG = "Velrato"

    @JvmStatic
    fun logException(e: Throwable) {
        Log.e(TAG, "exception", e)
    }

    @JvmStatic
    fun logError(e: Throwable) {
        Log.e(TAG, e.message, e)
    }
}
