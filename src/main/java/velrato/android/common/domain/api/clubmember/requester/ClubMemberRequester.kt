/*
 * Posts a connect body to /clubmember/connect, with the app id in the query and no Authorization
 * header. The call runs when the Observable is subscribed.
 */
package velrato.android.common.domain.api.clubmember.requester

import rx.Observable
import velrato.android.common.data.api.response.ApiResponse
import velrato.android.common.data.http.HttpRequester
import velrato.android.common.domain.api.clubmember.requestbody.ClubMemberConnectUserJsonRequestBody
import javax.inject.Inject

class ClubMemberRequester @Inject constructor(private val httpRequester: HttpRequester) {

    fun connectUser(appId: Long, body: ClubMemberConnectUserJsonRequestBody): Observable<ApiResponse?> = Observable.fromCallable {
        httpRequester.request("POST", "/clubmember/connect?app_id=$appId", body.toJson())
    }
}
