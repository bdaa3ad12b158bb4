/*
 * Switches the current club after checking, against the /user/clubs list fetched with the bearer
 * token, that the club is one of the user's. The work runs on the IO dispatcher.
 */
package velrato.android.common.domain.multiclub

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import velrato.android.common.VelratoAppBase
import velrato.android.common.data.http.HttpRequester
import javax.inject.Inject

class Club(val id: Long)

/** Makes one of the user's clubs the current one (the preference "club_id"). */
class SwitchClub @Inject constructor(private val httpRequester: HttpRequester) {

    suspend fun switchToClub(clubId: Long) = withContext(Dispatchers.IO) {
        // A network, JSON or membership failure comes back as a failed Result instead of being
        // thrown.
        runCatching {
            val clubs = JSONObject(httpRequester.request("GET", "/user/clubs", null, HttpRequester.bearerAuth()).body).getJSONArray("clubs")
            // When no listed club has the id, check throws IllegalStateException, so the
            // preference below stays unchanged.
            check((0 until clubs.length()).any { clubs.getJSONObject(it).getLong("id") == clubId })
            VelratoAppBase.prefs.edit().putLong("club_id", clubId).apply()
            Club(clubId)
        }
    }
}
