/*
 * Fetches /user/current with a Basic header built from the email and password. The request runs
 * only when the Observable is subscribed, on the subscriber's thread.
 */
package velrato.android.common.domain.api.access

import rx.Observable
import velrato.android.common.data.api.response.ApiResponse
import velrato.android.common.data.http.HttpRequester
import javax.inject.Inject

class AccessRequester @Inject constructor(private val httpRequester: HttpRequester) {

    fun getUserCurrentWithBasicAuth(email: String, password: String): Observable<ApiResponse> = Observable.fromCallable {
        httpRequester.request("GET", "/user/current", null, HttpRequester.basicAuth(email, password))
    }
}
