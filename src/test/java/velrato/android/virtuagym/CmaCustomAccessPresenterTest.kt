/*
 * Tests the custom access presenter against the ApiStub: linking an email, password and member
 * identifiers to a club, then logging in. The presenter comes from the injector for a throwaway
 * activity, and its View only records each error list. The tests therefore check outcomes through
 * the stub's recorded requests, the shared preferences and that error list.
 */
package velrato.android.virtuagym

import androidx.fragment.app.FragmentActivity
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog
import stubs.ApiStub
import velrato.android.common.VelratoAppBase
import velrato.android.common.data.http.HttpRequester
import velrato.android.common.domain.api.ApiError
import velrato.android.common.domain.model.club.member.ClubMemberIdentifier
import velrato.android.virtuagym.data.injection.Injector
import velrato.android.virtuagym.presentation.screen.cma.customaccess.CmaCustomAccessPresenter

/** Also the example of the custom access flow, whose screen is not in this project. */
class CmaCustomAccessPresenterTest : AppTest() {
    /**
     * A bare FragmentActivity is enough to obtain the presenter from the injector.
     */
    private val presenter = Injector.get(Robolectric.buildActivity(FragmentActivity::class.java).setup().get()).cmaCustomAccessPresenter()
    private val errors = mutableListOf<List<ApiError>>()

    init {
        presenter.view = object : CmaCustomAccessPresenter.View {
            override fun showErrors(errors: List<ApiError>) {
                this@CmaCustomAccessPresenterTest.errors += errors
            }
        }
    }

    /**
     * Both identifiers are sent on every attempt, but only the first one's value is checked below.
     */
    private fun connect(password: String) =
        presenter.connectAndLogin(ApiStub.DEMO_EMAIL, password, listOf(ClubMemberIdentifier("member_number", "M-1001"), ClubMemberIdentifier("birthday", "1990-04-01")))

    @Test
    fun linksTheMemberThenLogsInAndSwitchesToItsClub() {
        connect(ApiStub.DEMO_PASSWORD)
        assertEquals(true, ShadowDialog.getLatestDialog()?.isShowing)
        // A dialog is showing right after the call, and the wait ends once it closes.
        idle { !ShadowDialog.getLatestDialog().isShowing }
        // Each recorded request has two space-separated words before its JSON body, and the two
        // substringAfter calls drop them.
        val request = JSONObject(api.requests.single { "connect" in it }.substringAfter(' ').substringAfter(' '))
        assertEquals(listOf(28661, true, "M-1001", true), listOf(request["app_id"], request["force"], request.getJSONArray("identifiers").getJSONObject(0)["value"],
            request.getString("user_agent").startsWith("VelratoFitness/11.3.11")))
        // The password is not sent as it was given.
        assertFalse(request["password"] == ApiStub.DEMO_PASSWORD)
        assertEquals(4512L, VelratoAppBase.prefs.getLong("club_id", 0))
        // After connecting, switching returns the same id that was stored under club_id.
        assertEquals(4512L, runBlocking { presenter.switchToJustConnectedClub() })
        assertEquals(0, errors.size)
    }

    @Test
    fun refusalsAndFailuresShowTheirErrors() {
        assertEquals(28661L, runBlocking { presenter.switchToJustConnectedClub() })
        connect("wrong").also { idle { errors.size == 1 } }
        assertEquals(listOf(ApiError.UNAUTHORIZED), errors[0])
        // A refused login stops the flow before any connect request is sent.
        assertFalse(api.requests.any { "connect" in it })
        // Changing the first member's email makes the stub answer with the email-in-use error. The
        // presenter then keeps the stub's email as suggestedEmail.
        api.members[0].email = "other@velrato.test"
        connect(ApiStub.DEMO_PASSWORD).also { idle { errors.size == 2 } }
        assertEquals(listOf(ApiError.EMAIL_IN_USE_CONNECT_ALLOWED), errors[1])
        assertEquals("other@velrato.test", presenter.suggestedEmail)
        // Destroying the presenter right after the call adds no error. The totals stay at two
        // errors and one connect request.
        connect(ApiStub.DEMO_PASSWORD).also { presenter.onDestroy(); idle() }
        assertEquals(listOf(2, 1), listOf(errors.size, api.requests.count { "connect" in it }))
        // A stub that is created and closed at once leaves a base URL with nothing listening. The
        // next call therefore fails with UNEXPECTED, and its dialog has closed by the time the
        // error arrives.
        VelratoAppBase.prefs.edit().putString(HttpRequester.BASE_URL_KEY, ApiStub().run { close(); baseUrl }).commit()
        connect(ApiStub.DEMO_PASSWORD).also { idle { errors.size == 3 } }
        assertEquals(listOf(listOf(ApiError.UNEXPECTED), false), listOf(errors[2], ShadowDialog.getLatestDialog().isShowing))
    }
}
