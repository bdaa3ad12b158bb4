package velrato.android.features.connections.domain.model.googlefit

import android.app.Activity
import velrato.android.common.VelratoAppBase
import javax.inject.Inject

/** Stand-in for Google Fit, a sign-in service not part of this project: it keeps whether the user connected it. */
class GoogleFit @Inject constructor() {

    /**
     * Read on every access, so it reflects connect and disconnect at once.
     */
    val isConnected get() = VelratoAppBase.prefs.getBoolean("google_fit.connected", false)

    fun connect() = VelratoAppBase.prefs.edit().putBoolean("google_fit.connected", true).apply()

    fun disconnect() = VelratoAppBase.prefs.edit().putBoolean("google_fit.connected", false).apply()
}

class GoogleFitInteractor @Inject constructor(val googleFit: GoogleFit) {

    /** A confirmed Google sign-in (request 37) connects Google Fit; other results are not its own. */
    fun handleActivityResult(requestCode: Int, resultCode: Int) {
        // Any other code or result leaves the stored flag unchanged.
        if (requestCode == 37 && resultCode == Activity.RESULT_OK) googleFit.connect()
    }
}
