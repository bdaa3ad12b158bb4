/*
 * Stores a new random UUID as "install_id"; each call replaces the stored one.
 */
package velrato.android.common.domain.prefs

import velrato.android.common.VelratoAppBase
import java.util.UUID

class InstallIdPrefsInteractor {

    fun generateInstallId() {
        VelratoAppBase.prefs.edit().putString("install_id", UUID.randomUUID().toString()).apply()
    }
}
