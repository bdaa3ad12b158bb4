/*
 * Drives the connection overview screen, opened on the external connections filter, through its
 * list rows, filter buttons, confirmation dialogs and the Health Connect switch. Each test starts
 * only after the list has loaded. rows() maps each RecyclerView child by its name text, click()
 * presses a view inside a row and lets the app settle, and confirm() presses a button of the
 * latest AlertDialog. Results are checked against the ApiStub's stored connections, the shared
 * preferences and the started activities.
 */
package velrato.android.virtuagym

import android.app.Activity
import android.view.View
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
    /**
     * createIntent needs only a Context, here an activity that is built but not set up.
     */
    private val activity: ConnectionOverviewActivity = Robolectric.buildActivity(ConnectionOverviewActivity::class.java, ConnectionOverviewActivity.createIntent(
        Robolectric.buildActivity(Activity::class.java).get(), ConnectionFilter.EXTERNAL_CONNECTIONS,
    )).setup().get()

    init {
        // Waits until a known row appears, so every test starts on a loaded list.
        idle { "Polar Flow" in rows() }
    }

    /**
     * Only attached children are seen, and when two rows share a name the last one wins.
     */
    private fun rows(): Map<String, View> = activity.findViewById<RecyclerView>(R.id.connectionList).children.associateBy { it.findViewById<TextView>(R.id.name).text.toString() }

    private fun click(row: String, view: Int) = rows()[row]!!.findViewById<View>(view).performClick().also { idle() }

    private fun confirm(button: Int) = (ShadowDialog.getLatestDialog() as AlertDialog).getButton(button).performClick()

    @Test
    fun filtersAndAConfirmedDeleteReachTheApi() {
        val filters = activity.findViewById<LinearLayout>(R.id.filterContainer).children.map { it as BrandAwareFilledSelectionButton }.toList()
        // There are three filter buttons, and only the third is active at the start.
        assertEquals(listOf("Heart rate" to false, "Scales" to false, "Apps" to true), filters.map { it.text.toString() to it.isActive })
        assertEquals(6, rows().size)
        // The second filter narrows the list to two rows, and clicking the third again brings back
        // the full list.
        filters[1].performClick()
        idle()
        assertEquals(listOf("Onyx SE scale", "Body composition scale"), rows().keys.toList())
        activity.findViewById<LinearLayout>(R.id.filterContainer).getChildAt(2).performClick()
        idle()
        click("Polar Flow", R.id.action)
        // Cancelling the first prompt keeps that row. Only the confirmed delete reaches the API,
        // leaving the stub with ids 1 and 3.
        confirm(AlertDialog.BUTTON_NEGATIVE)
        click("Garmin Connect", R.id.secondAction)
        confirm(AlertDialog.BUTTON_POSITIVE)
        idle { "Garmin Connect" !in rows() }
        assertEquals(listOf(1L, 3L), api.connections[ApiStub.DEMO_EMAIL]!!.map { it.id })
        assertEquals(listOf("Health Connect", "Google Fit", "Fitbit", "Polar Flow", "Manual log"), rows().keys.toList())
    }

    @Test
    fun healthConnectSwitchCountsDenialsThenOpensSettingsAndConnectsOnAGrant() {
        // Two denied requests raise the stored denial count to 2. The next toggle then opens the
        // system's Health Connect permission settings for this package instead of asking again.
        repeat(2) {
            click("Health Connect", R.id.toggle)
            answerPermissions(activity, false)
        }
        assertEquals(2, VelratoAppBase.prefs.getInt("health_connect.permission_denied_amount", 0))
        click("Health Connect", R.id.toggle)
        val settings = shadowOf(activity).nextStartedActivity
        assertEquals("android.health.connect.action.MANAGE_HEALTH_PERMISSIONS", settings.action)
        assertEquals(activity.packageName, settings.getStringExtra("android.intent.extra.PACKAGE_NAME"))

        // Resetting the count lets the toggle ask again. A grant checks the switch, and a further
        // toggle unchecks it.
        VelratoAppBase.prefs.edit().putInt("health_connect.permission_denied_amount", 0).commit()
        click("Health Connect", R.id.toggle)
        answerPermissions(activity, true)
        assertTrue(rows()["Health Connect"]!!.findViewById<CompoundButton>(R.id.toggle).isChecked)
        click("Health Connect", R.id.toggle)
        assertFalse(rows()["Health Connect"]!!.findViewById<CompoundButton>(R.id.toggle).isChecked)
    }
}
