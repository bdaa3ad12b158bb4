// The view binding classes that Android's build generates from the layouts, written out for the
// layouts and views that the code binds.
package velrato.virtuagym.client.android.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import velrato.android.common.presentation.widget.slider.SliderView
import velrato.android.gps_tracking.presentation.widget.GpsShareMapView
import velrato.android.ui.activity.presentation.widget.activityusedmusclegroups.view.MuscleGroupsView
import velrato.android.virtuagym.presentation.screen.training.summary.view.SummaryView
import velrato.virtuagym.client.android.R

/**
 * The view type comes from each property's declared type, with no check made here.
 */
private fun <T : View> View.v(id: Int): T = findViewById(id)

/**
 * All four views are looked up once, when the binding is built from an inflated root.
 */
class ActivityConnectionOverviewBinding(val root: View) {
    val toolbar: Toolbar = root.v(R.id.toolbar)
    val connectionList: RecyclerView = root.v(R.id.connectionList)
    val filterBar: View = root.v(R.id.filterBar)
    val filterContainer: LinearLayout = root.v(R.id.filterContainer)

    companion object {
        // Inflates with no parent and without attaching, so the caller must attach root itself,
        // for example through setContentView.
        fun inflate(inflater: LayoutInflater) =
            ActivityConnectionOverviewBinding(inflater.inflate(R.layout.activity_connection_overview, null, false))
    }
}

class FragmentIntakeHealthConnectBinding(val root: View) {
    /**
     * The included item layout is bound through its own binding, rooted at the view with this id.
     */
    val viewHolderConnectionsHealthConnectItem =
        ViewHolderConnectionsHealthConnectItemBinding(root.v(R.id.viewHolderConnectionsHealthConnectItem))

    companion object {
        fun inflate(inflater: LayoutInflater) =
            FragmentIntakeHealthConnectBinding(inflater.inflate(R.layout.fragment_intake_health_connect, null, false))
    }
}

/**
 * Has no inflate or bind of its own and is built only by FragmentIntakeHealthConnectBinding.
 */
class ViewHolderConnectionsHealthConnectItemBinding(val root: View) {
    val status: TextView = root.v(R.id.status)
    val healthConnectSwitch: CompoundButton = root.v(R.id.healthConnectSwitch)
}

class ActivityTrainingSummaryBinding(val root: ConstraintLayout) {
    /**
     * The same object as root, not a separate lookup.
     */
    val screenContainer: ConstraintLayout = root
    val toolbar: Toolbar = root.v(R.id.toolbar)
    val scrollView: NestedScrollView = root.v(R.id.scrollView)
    val shareResultsButton: Button = root.v(R.id.shareResultsButton)
    val changeImageButton: Button = root.v(R.id.changeImageButton)
    val shareButton: Button = root.v(R.id.shareButton)
    val imageSliderView: SliderView = root.v(R.id.imageSliderView)
    val mapMarkerToggleRoot: View = root.v(R.id.mapMarkerToggleRoot)
    val mapMarkerToggle: CompoundButton = root.v(R.id.mapMarkerToggle)
    val muscleOverviewToggleContainer: View = root.v(R.id.muscleOverviewToggleContainer)
    val muscleOverviewToggle: CompoundButton = root.v(R.id.muscleOverviewToggle)
    val workoutCompleteView: SummaryView = root.v(R.id.workoutCompleteView)
    val gpsShareMap: GpsShareMapView = root.v(R.id.gpsShareMap)
    val divider: View = root.v(R.id.divider)
    val image: ImageView = root.v(R.id.image)
    val pictureOverlay: View = root.v(R.id.pictureOverlay)
    val clubLogo: ImageView = root.v(R.id.clubLogo)
    val footerContainer: View = root.v(R.id.footerContainer)
    val imageDataHolder: LinearLayout = root.v(R.id.imageDataHolder)
    val shareCustomizeOptions: LinearLayout = root.v(R.id.shareCustomizeOptions)
    val maxStatisticIndicator: TextView = root.v(R.id.maxStatisticIndicator)
    val div: View = root.v(R.id.div)

    companion object {
        // The cast requires the layout's root to be a ConstraintLayout; any other root makes this
        // throw ClassCastException.
        fun inflate(inflater: LayoutInflater) =
            ActivityTrainingSummaryBinding(inflater.inflate(R.layout.activity_training_summary, null, false) as ConstraintLayout)
    }
}

class TrainingSummaryListCardBinding(val root: View) {
    val valueView: TextView = root.v(R.id.valueView)
    val labelView: TextView = root.v(R.id.labelView)

    companion object {
        // Wraps a view that is already inflated, without inflating anything.
        fun bind(view: View) = TrainingSummaryListCardBinding(view)
    }
}

class TrainingSummaryMuscleCardBinding(val root: View) {
    /**
     * Like the list card binding, this only looks up a view inside the given root.
     */
    val musclesView: MuscleGroupsView = root.v(R.id.musclesView)

    companion object {
        fun bind(view: View) = TrainingSummaryMuscleCardBinding(view)
    }
}
