/*
 * Checks a user's credentials, connects the user to a club membership and then logs them in,
 * reporting failures back to the screen. connectAndLogin verifies the credentials with basic auth;
 * only on success does connectUserToMember send a connect request built with cryptLib, and a
 * successful connect passes the stored email and password to AccessPresenter.login. Every failure
 * goes through handleConnectError, which turns the server's error JSON into ApiError values for
 * View.showErrors. All Rx subscriptions share one CompositeSubscription.
 */
package velrato.android.virtuagym.presentation.screen.cma.customaccess

import velrato.android.common.data.api.errorhandling.HttpError
import velrato.android.common.data.api.response.ApiResponse
import velrato.android.common.data.http.HttpRequester
import velrato.android.common.domain.api.ApiError
import velrato.android.common.domain.api.access.AccessRequester
import velrato.android.common.domain.api.clubmember.requestbody.ClubMemberConnectUserJsonRequestBody
import velrato.android.common.domain.api.clubmember.requester.ClubMemberRequester
import velrato.android.common.domain.db.clubmember.ClubMemberRepository
import velrato.android.common.domain.encryption.CryptLib
import velrato.android.common.domain.model.club.member.ClubMemberIdentifier
import velrato.android.common.domain.multiclub.SwitchClub
import velrato.android.common.extensions.applySchedulers
import velrato.android.common.presentation.base.Presenter
import velrato.android.common.presentation.resource.ResourceRetriever
import velrato.android.networking.api.auth.UserCredentials
import velrato.virtuagym.client.android.R
import velrato.android.virtuagym.presentation.screen.access.virtuagym.presenter.AccessPresenter
import velrato.android.virtuagym.presentation.screen.access.virtuagym.view.AccessView
import javax.inject.Inject
import org.json.JSONObject
import rx.subscriptions.CompositeSubscription

class CmaCustomAccessPresenter @Inject constructor() : Presenter() {

    @Inject
    lateinit var resourceRetriever: ResourceRetriever

    @Inject
    lateinit var switchClub: SwitchClub

    @Inject
    lateinit var clubMemberRepository: ClubMemberRepository

    @Inject
    lateinit var accessRequester: AccessRequester

    @Inject
    lateinit var httpRequester: HttpRequester

    @Inject
    @JvmField
    var cryptLib: CryptLib? = null

    interface View {
        fun showErrors(errors: List<ApiError>)
    }

    /**
     * The screen must set this before any error is reported, because handleConnectError calls it
     * and reading it unset throws.
     */
    lateinit var view: View

    @Inject
    lateinit var accessView: AccessView

    @Inject
    lateinit var accessPresenter: AccessPresenter

    @Inject
    lateinit var clubMemberRequester: ClubMemberRequester

    private val subscriptions = CompositeSubscription()

    /**
     * Set by handleConnectError from an email_in_use_connect_allowed error; nothing here resets it
     * between attempts.
     */
    var suggestedEmail: String = ""

    /**
     * Saved so the success callback of connectUserToMember logs in with the credentials sent in
     * the connect request.
     */
    private var email = ""
    private var password = ""

    /** Called by the screen when it is destroyed, so no callback reaches it afterwards. */
    fun onDestroy() = subscriptions.clear()

    /**
     * Returns 28661 when the lookup throws or finds no member, or when switching club fails;
     * otherwise it returns the ID of the club switched to.
     */
    suspend fun switchToJustConnectedClub(): Long {
        val clubMember = try {
            clubMemberRepository.findByAppId(28661L)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        } ?: return 28661L
        val result = switchClub.switchToClub(clubMember.clubId)
        return result.getOrNull()?.id ?: 28661L
    }

    fun connectAndLogin(email: String, password: String, identifiers: List<ClubMemberIdentifier>) {
        accessView.showLoadingDialog()
        // Assigned before any request starts, so it is already in place when the later login call
        // is made.
        accessPresenter.afterLoginAction = this::switchToJustConnectedClub

        subscriptions.add(
            accessRequester.getUserCurrentWithBasicAuth(email, password)
                .applySchedulers()
                .subscribe(
                    { response ->
                        // Only connect when the credentials are accepted, otherwise show the error
                        if (response.isSuccessful()) {
                            // This flow always passes force as true.
                            connectUserToMember(email, password, identifiers, true)
                        } else {
                            handleConnectError(HttpError(response))
                        }
                    },
                    { handleConnectError(null) }
                )
        )
    }

    private fun connectUserToMember(
        email: String,
        password: String,
        identifiers: List<ClubMemberIdentifier>,
        force: Boolean,
    ) {
        this.email = email
        this.password = password

        subscriptions.add(
            httpRequester.getUserAgent(resourceRetriever.getString(R.string.user_agent_long))
                .flatMap {
                    val credentials = UserCredentials(email, password)
                    // cryptLib is a nullable injected field, so the !! throws if it was never
                    // injected; the user agent from the previous step goes into the body.
                    val body = ClubMemberConnectUserJsonRequestBody(
                        appId = 28661L,
                        cryptLib = cryptLib!!,
                        username = credentials.username,
                        password = credentials.password,
                        identifiers = identifiers,
                        force = force,
                        userAgent = it
                    )
                    clubMemberRequester.connectUser(28661L, body).applySchedulers()
                }
                .subscribe(
                    { response: ApiResponse? ->
                        accessView.hideLoadingDialog()

                        // A null response is treated as having no connection and shows the offline
                        // dialog instead of an error list.
                        if (response == null) {
                            accessView.showOfflineDialog()
                        } else if (response.isSuccessful()) {
                            accessPresenter.login(this.email, this.password)
                        } else {
                            handleConnectError(HttpError(response))
                        }
                    },
                    { handleConnectError(null) }
                )
        )
    }

    private fun handleConnectError(e: HttpError?) {
        accessView.hideLoadingDialog()

        val errors = mutableListOf<String>()

        if (e != null) {
            val response = e.response

            // A body that is not valid JSON becomes an empty object with no errors array, so
            // control falls through to the message fallback below.
            val responseBody = runCatching { JSONObject(response.body.toString()) }.getOrDefault(JSONObject())
            responseBody.optJSONArray("errors")?.let { errorArray ->
                (0 until errorArray.length()).forEach {
                    val error = errorArray.getJSONObject(it).getString("type")
                    // Example:
                    // {"errors":[{"type":"email_in_use_connect_allowed","information":[{"value":"x"}]}]}
                    // adds that type to errors and sets suggestedEmail to "x"; any other type is
                    // only added.
                    if (error == "email_in_use_connect_allowed") {
                        errorArray.getJSONObject(it).optJSONArray("information")?.let { values ->
                            suggestedEmail = values.optJSONObject(0).optString("value")
                        }
                    }
                    errors.add(error)
                }
            }

            // The response's own error message is used only when the body listed no error types.
            if (errors.isEmpty()) {
                response.getErrorMessage()
                    ?.let {
                        errors.add(it)
                    }
            }
        }

        var apiErrors = ApiError.getListOfApiErrors(errors)
        // When e is null, as after a transport failure, or when no string maps to an ApiError, the
        // screen still receives UNEXPECTED.
        if (apiErrors.isEmpty()) {
            apiErrors = listOf(ApiError.UNEXPECTED)
        }

        accessView.hideLoadingDialog()

        view.showErrors(apiErrors)
    }


}
