package velrato.android.virtuagym

import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import velrato.android.common.VelratoAppBase
import velrato.android.common.presentation.screen.breadcrumbfragment.BreadCrumbFragment
import velrato.android.virtuagym.presentation.screen.onboarding.healthconnect.view.HealthConnectIntakeFragment

class HealthConnectIntakeFragmentTest : AppTest() {
    private val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    private val fragment = HealthConnectIntakeFragment().also {
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, it).commitNow()
    }
    private val card get() = fragment.binding.viewHolderConnectionsHealthConnectItem

    @Test
    fun grantedPermissionsConnectAndTheButtonGoesToTheNextStep() {
        var steps = 0
        fragment.listener = object : BreadCrumbFragment.Listener {
            override fun goToNextStep() {
                steps++
            }
        }
        assertEquals("Connect Health Connect", fragment.titleView.text)
        assertEquals("Continue", fragment.button.text)
        assertFalse(card.healthConnectSwitch.isChecked)
        card.healthConnectSwitch.performClick()
        idle()
        answerPermissions(activity, true)
        assertTrue(card.healthConnectSwitch.isChecked)
        assertEquals("Connected", card.status.text)
        fragment.button.performClick()
        assertEquals(1, steps)
    }

    @Test
    fun secondDenialPromptsForSettingsAndSwitchingOffDisconnects() {
        repeat(2) {
            card.healthConnectSwitch.performClick()
            idle()
            answerPermissions(activity, false)
        }
        assertEquals(2, VelratoAppBase.prefs.getInt("health_connect.permission_denied_amount", 0))
        assertFalse(card.healthConnectSwitch.isChecked)
        val prompt = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(activity.getString(2131953115), prompt.findViewById<TextView>(android.R.id.message)!!.text)
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals("android.health.connect.action.MANAGE_HEALTH_PERMISSIONS", shadowOf(activity).nextStartedActivity.action)

        VelratoAppBase.prefs.edit().putBoolean("health_connect.enabled", true).commit()
        fragment.presenter.refresh()
        card.healthConnectSwitch.performClick()
        idle()
        assertFalse(VelratoAppBase.prefs.getBoolean("health_connect.enabled", true))
        assertEquals("Not connected", card.status.text)
    }
}
