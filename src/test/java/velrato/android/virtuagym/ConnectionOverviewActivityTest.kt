package velrato.android.virtuagym

import android.app.Activity
import android.widget.Button
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.ApiStub
import velrato.android.common.VelratoAppBase
import velrato.android.common.presentation.widget.tabbutton.BrandAwareFilledSelectionButton
import velrato.android.virtuagym.presentation.screen.connectionoverview.base.model.ConnectionListFilterItem.ConnectionFilter
import velrato.android.virtuagym.presentation.screen.connectionoverview.base.view.ConnectionOverviewActivity
import velrato.virtuagym.client.android.R

class ConnectionOverviewActivityTest : AppTest() {

    private fun start(): ConnectionOverviewActivity {
        val intent = ConnectionOverviewActivity.createIntent(Robolectric.buildActivity(Activity::class.java).get(), ConnectionFilter.EXTERNAL_CONNECTIONS)
        return Robolectric.buildActivity(ConnectionOverviewActivity::class.java, intent).setup().get().also { idle { rows(it).contains("Polar Flow") } }
    }

    private fun list(activity: Activity) = activity.findViewById<RecyclerView>(R.id.connectionList)

    private fun rows(activity: Activity) = list(activity).children.map { it.findViewById<TextView>(R.id.name).text.toString() }.toList()

    private fun row(activity: Activity, name: String) = list(activity).children.first { it.findViewById<TextView>(R.id.name).text == name }

    @Test
    fun filtersAndConfirmedDeleteReachTheApi() {
        val activity = start()
        val filters = activity.findViewById<LinearLayout>(R.id.filterContainer)
        assertEquals(listOf("Heart rate", "Scales", "Apps"), filters.children.map { (it as TextView).text.toString() }.toList())
        assertTrue((filters.getChildAt(2) as BrandAwareFilledSelectionButton).isActive)
        assertEquals(listOf("Health Connect", "Google Fit", "Fitbit", "Polar Flow", "Garmin Connect", "Manual log"), rows(activity))

        filters.getChildAt(1).performClick()
        idle()
        assertEquals(listOf(false, true, false), filters.children.map { (it as BrandAwareFilledSelectionButton).isActive }.toList())
        assertEquals(listOf("Onyx SE scale", "Body composition scale"), rows(activity))

        filters.getChildAt(2).performClick()
        idle()
        row(activity, "Polar Flow").findViewById<Button>(R.id.action).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        row(activity, "Garmin Connect").findViewById<Button>(R.id.secondAction).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle { "Garmin Connect" !in rows(activity) }
        assertEquals(listOf(1L, 3L), api.connections[ApiStub.DEMO_EMAIL]!!.map { it.id })
        assertEquals(listOf("Health Connect", "Google Fit", "Fitbit", "Polar Flow", "Manual log"), rows(activity))
    }

    @Test
    fun healthConnectSwitchCountsDenialsThenOpensSettingsAndConnectsOnGrant() {
        val activity = start()
        fun toggle() {
            row(activity, "Health Connect").findViewById<CompoundButton>(R.id.toggle).performClick()
            idle()
        }
        repeat(2) {
            toggle()
            answerPermissions(activity, false)
        }
        assertEquals(2, VelratoAppBase.prefs.getInt("health_connect.permission_denied_amount", 0))
        toggle()
        val settings = shadowOf(activity).nextStartedActivity
        assertEquals("android.health.connect.action.MANAGE_HEALTH_PERMISSIONS", settings.action)
        assertEquals("velrato.android.virtuagym.pro.fitnessaction", settings.getStringExtra("android.intent.extra.PACKAGE_NAME"))

        VelratoAppBase.prefs.edit().putInt("health_connect.permission_denied_amount", 0).commit()
        toggle()
        answerPermissions(activity, true)
        assertTrue(row(activity, "Health Connect").findViewById<CompoundButton>(R.id.toggle).isChecked)

        toggle()
        assertFalse(row(activity, "Health Connect").findViewById<CompoundButton>(R.id.toggle).isChecked)
        assertFalse(VelratoAppBase.prefs.getBoolean("health_connect.enabled", true))
    }
}
