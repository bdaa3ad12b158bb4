/*
 * Runs the Health Connect onboarding fragment in a Robolectric activity and flips its card's
 * switch through toggle. One test grants the permission, then checks that the card turns connected
 * and that the button advances the breadcrumb listener. The other denies twice, follows the
 * settings prompt to the permission screen, then switches off.
 */
package velrato.android.virtuagym

import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import velrato.android.common.VelratoAppBase
import velrato.android.common.presentation.screen.breadcrumbfragment.BreadCrumbFragment
import velrato.android.virtuagym.presentation.screen.onboarding.healthconnect.view.HealthConnectIntakeFragment

class HealthConnectIntakeFragmentTest : AppTest() {
    private val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    /**
     * commitNow attaches the fragment synchronously, so its binding and presenter exist before any
     * test touches them.
     */
    private val fragment = HealthConnectIntakeFragment().also { activity.supportFragmentManager.beginTransaction().add(android.R.id.content, it).commitNow() }
    private val card get() = fragment.binding.viewHolderConnectionsHealthConnectItem

    /**
     * A null granted only clicks and idles, with no permission answer, which is how switching off
     * is exercised.
     */
    private fun toggle(granted: Boolean?) {
        card.healthConnectSwitch.performClick()
        idle()
        granted?.let { answerPermissions(activity, it) }
    }

    @Test
    fun aGrantConnectsAndTheButtonGoesToTheNextStep() {
        var steps = 0
        fragment.listener = object : BreadCrumbFragment.Listener {
            override fun goToNextStep() {
                steps++
            }
        }
        // The texts are turned into Strings so that CharSequence values from the views compare
        // equal to the literals.
        assertEquals(listOf("Connect Health Connect", "Continue", "Not connected"), listOf(fragment.titleView.text, fragment.button.text, card.status.text).map { "$it" })
        toggle(true)
        assertEquals("Connected", card.status.text)
        fragment.button.performClick()
        assertEquals(1, steps)
    }

    @Test
    fun theSecondDenialPromptsForTheSettingsAndSwitchingOffDisconnects() {
        toggle(false)
        toggle(false)
        val prompt = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(activity.getString(2131953115), prompt.findViewById<TextView>(android.R.id.message)!!.text)
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals("android.health.connect.action.MANAGE_HEALTH_PERMISSIONS", shadowOf(activity).nextStartedActivity.action)

        // The enabled flag is written with commit, so it is stored before refresh runs, and the
        // following toggle(null) then acts as switching off.
        VelratoAppBase.prefs.edit().putBoolean("health_connect.enabled", true).commit()
        fragment.presenter.refresh()
        toggle(null)
        assertEquals("Not connected", card.status.text)
    }
}
