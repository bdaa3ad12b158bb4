package velrato.android.common.domain.multiclub

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import velrato.android.common.VelratoAppBase
import velrato.android.common.data.http.HttpRequester
import javax.inject.Inject

class Club(val id: Long, val name: String)

/** Makes one of the user's clubs the current one (the preference "club_id"). */
class SwitchClub @Inject constructor(private val httpRequester: HttpRequester) {

    suspend fun switchToClub(clubId: Long): Result<Club> = withContext(Dispatchers.IO) {
        runCatching {
            val response = httpRequester.request("GET", "/user/clubs", null, HttpRequester.bearerAuth())
            check(response.isSuccessful()) { "HTTP ${response.code}" }
            val clubs = JSONObject(response.body).getJSONArray("clubs")
            val club = (0 until clubs.length()).map { clubs.getJSONObject(it) }.first { it.getLong("id") == clubId }
            VelratoAppBase.prefs.edit().putLong("club_id", clubId).apply()
            Club(clubId, club.getString("name"))
        }
    }
}
