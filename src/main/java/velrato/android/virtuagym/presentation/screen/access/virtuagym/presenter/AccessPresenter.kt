/*
 * Logs in against the API. It shows a loading dialog and requests an access token with basic auth.
 * It then stores the token in shared preferences and the returned club members per app id, and
 * runs afterLoginAction before hiding the dialog. A failed request hides the dialog and shows the
 * offline dialog instead.
 */
package velrato.android.virtuagym.presentation.screen.access.virtuagym.presenter

import kotlinx.coroutines.launch
import org.json.JSONObject
import rx.Observable
import velrato.android.common.VelratoAppBase
import velrato.android.common.data.http.HttpRequester
import velrato.android.common.domain.db.clubmember.ClubMember
import velrato.android.common.domain.db.clubmember.ClubMemberRepository
import velrato.android.common.extensions.applySchedulers
import velrato.android.common.presentation.base.Presenter
import velrato.android.virtuagym.presentation.screen.access.virtuagym.view.AccessView
import javax.inject.Inject

class AccessPresenter @Inject constructor(
    private val httpRequester: HttpRequester,
    private val clubMemberRepository: ClubMemberRepository,
    private val accessView: AccessView,
) : Presenter() {

    /** Runs after a login; answers the id of the club the user is in then. */
    var afterLoginAction: (suspend () -> Long)? = null

    /** Gets an access token, stores it with the user's club members, then runs [afterLoginAction]. */
    fun login(email: String, password: String) {
        accessView.showLoadingDialog()
        Observable.fromCallable { httpRequester.request("POST", "/access_token", null, HttpRequester.basicAuth(email, password)) }
            .applySchedulers()
            .subscribe({ response ->
                val body = JSONObject(response.body)
                VelratoAppBase.prefs.edit().putString("access_token", body.getString("access_token")).apply()
                // Example: members with app_id 5, 5 and 6 give two save calls, one with the two
                // app 5 members and one with the app 6 member; an empty array saves nothing.
                val members = body.getJSONArray("club_members").let { a -> (0 until a.length()).map { a.getJSONObject(it) } }
                members.groupBy { it.getLong("app_id") }.forEach { (appId, list) ->
                    clubMemberRepository.save(appId, list.map { ClubMember(it.getLong("id"), it.getLong("club_id")) })
                }
                // The dialog stays up until afterLoginAction returns, and goes at once when the
                // action is null; the Long it returns is not read here.
                scope.launch {
                    afterLoginAction?.invoke()
                    accessView.hideLoadingDialog()
                }
            }, {
                accessView.hideLoadingDialog()
                accessView.showOfflineDialog()
            })
    }
}
