package velrato.android.features.connections.domain.model.googlefit

import android.app.Activity
import velrato.android.common.VelratoAppBase
import javax.inject.Inject

/**
 * Stand-in for Google Fit, a sign-in and data service that is not part of this project: it keeps
 * whether the user has connected it, in the preferences.
 */
class GoogleFit @Inject constructor() {

    val isConnected get() = VelratoAppBase.prefs.getBoolean(CONNECTED_KEY, false)

    fun connect() = VelratoAppBase.prefs.edit().putBoolean(CONNECTED_KEY, true).apply()

    fun disconnect() = VelratoAppBase.prefs.edit().putBoolean(CONNECTED_KEY, false).apply()

    companion object {
        const val CONNECTED_KEY = "google_fit.connected"
        const val SIGN_IN_REQUEST_CODE = 37
    }
}

class GoogleFitInteractor @Inject constructor(val googleFit: GoogleFit) {

    /**
     * A confirmed Google sign-in connects Google Fit; other results are not Google Fit's.
     */
    fun handleActivityResult(requestCode: Int, resultCode: Int) {
        if (requestCode == GoogleFit.SIGN_IN_REQUEST_CODE && resultCode == Activity.RESULT_OK) googleFit.connect()
    }
}
