/*
 * Builds the JSON for connecting a user to a club member: app id, username, the password encrypted
 * by CryptLib, each identifier as a type/value object, the force flag and the user agent.
 */
package velrato.android.common.domain.api.clubmember.requestbody

import org.json.JSONArray
import org.json.JSONObject
import velrato.android.common.domain.encryption.CryptLib
import velrato.android.common.domain.model.club.member.ClubMemberIdentifier

class ClubMemberConnectUserJsonRequestBody(
    private val appId: Long,
    private val cryptLib: CryptLib,
    private val username: String,
    private val password: String,
    private val identifiers: List<ClubMemberIdentifier>,
    private val force: Boolean,
    private val userAgent: String,
) {

    /**
     * CryptLib draws a random IV on each call, so the same password gives a different "password"
     * value every time.
     */
    fun toJson(): JSONObject = JSONObject()
        .put("app_id", appId)
        .put("username", username)
        .put("password", cryptLib.encrypt(password))
        .put("identifiers", JSONArray(identifiers.map { JSONObject().put("type", it.type).put("value", it.value) }))
        .put("force", force)
        .put("user_agent", userAgent)
}
