package velrato.android.virtuagym

import androidx.fragment.app.FragmentActivity
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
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
    private val presenter = Injector.get(Robolectric.buildActivity(FragmentActivity::class.java).setup().get()).cmaCustomAccessPresenter()
    private val errors = mutableListOf<List<ApiError>>()
    private val member = listOf(ClubMemberIdentifier("member_number", "M-1001"), ClubMemberIdentifier("birthday", "1990-04-01"))

    init {
        presenter.view = object : CmaCustomAccessPresenter.View {
            override fun showErrors(errors: List<ApiError>) {
                this@CmaCustomAccessPresenterTest.errors.add(errors)
            }
        }
    }

    private fun connect(password: String) = presenter.connectAndLogin(ApiStub.DEMO_EMAIL, password, member).also { idle { errors.isNotEmpty() } }

    @Test
    fun linksTheMemberThenLogsInAndSwitchesToItsClub() {
        presenter.connectAndLogin(ApiStub.DEMO_EMAIL, ApiStub.DEMO_PASSWORD, member)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        idle { VelratoAppBase.prefs.contains("club_id") }
        val request = JSONObject(api.requests.single { it.startsWith("POST /clubmember/connect") }.substringAfter("connect "))
        assertEquals(28661, request.getInt("app_id"))
        assertNotEquals(ApiStub.DEMO_PASSWORD, request.getString("password"))
        assertEquals("M-1001", request.getJSONArray("identifiers").getJSONObject(0).getString("value"))
        assertTrue(request.getBoolean("force"))
        assertTrue(request.getString("user_agent").startsWith("VelratoFitness/11.3.11"))
        assertEquals(ApiStub.DEMO_EMAIL, api.members[0].email)
        assertEquals(4512L, VelratoAppBase.prefs.getLong("club_id", 0))
        assertEquals(4512L, runBlocking { presenter.switchToJustConnectedClub() })
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertTrue(errors.isEmpty())
    }

    @Test
    fun refusalsAndFailuresShowTheirErrors() {
        assertEquals(28661L, runBlocking { presenter.switchToJustConnectedClub() })
        connect("wrong")
        assertEquals(listOf(ApiError.UNAUTHORIZED), errors.removeAt(0))
        assertTrue(api.requests.none { "connect" in it })

        api.members[0].email = "other@velrato.test"
        connect(ApiStub.DEMO_PASSWORD)
        assertEquals(listOf(ApiError.EMAIL_IN_USE_CONNECT_ALLOWED), errors.removeAt(0))
        assertEquals("other@velrato.test", presenter.suggestedEmail)

        val down = ApiStub().run { close(); baseUrl }
        VelratoAppBase.prefs.edit().putString(HttpRequester.BASE_URL_KEY, down).commit()
        connect(ApiStub.DEMO_PASSWORD)
        assertEquals(listOf(ApiError.UNEXPECTED), errors.single())
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }
}
