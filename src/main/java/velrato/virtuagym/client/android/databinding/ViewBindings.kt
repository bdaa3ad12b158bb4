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

class ActivityConnectionOverviewBinding(val root: View) {
    val toolbar: Toolbar = root.findViewById(R.id.toolbar)
    val connectionList: RecyclerView = root.findViewById(R.id.connectionList)
    val filterBar: View = root.findViewById(R.id.filterBar)
    val filterContainer: LinearLayout = root.findViewById(R.id.filterContainer)

    companion object {
        fun inflate(inflater: LayoutInflater) =
            ActivityConnectionOverviewBinding(inflater.inflate(R.layout.activity_connection_overview, null, false))
    }
}

class FragmentIntakeHealthConnectBinding(val root: View) {
    val viewHolderConnectionsHealthConnectItem =
        ViewHolderConnectionsHealthConnectItemBinding(root.findViewById(R.id.viewHolderConnectionsHealthConnectItem))

    companion object {
        fun inflate(inflater: LayoutInflater) =
            FragmentIntakeHealthConnectBinding(inflater.inflate(R.layout.fragment_intake_health_connect, null, false))
    }
}

class ViewHolderConnectionsHealthConnectItemBinding(val root: View) {
    val status: TextView = root.findViewById(R.id.status)
    val healthConnectSwitch: CompoundButton = root.findViewById(R.id.healthConnectSwitch)
}

class ActivityTrainingSummaryBinding(val root: ConstraintLayout) {
    val screenContainer: ConstraintLayout = root
    val toolbar: Toolbar = root.findViewById(R.id.toolbar)
    val scrollView: NestedScrollView = root.findViewById(R.id.scrollView)
    val shareResultsButton: Button = root.findViewById(R.id.shareResultsButton)
    val changeImageButton: Button = root.findViewById(R.id.changeImageButton)
    val shareButton: Button = root.findViewById(R.id.shareButton)
    val imageSliderView: SliderView = root.findViewById(R.id.imageSliderView)
    val mapMarkerToggleRoot: View = root.findViewById(R.id.mapMarkerToggleRoot)
    val mapMarkerToggle: CompoundButton = root.findViewById(R.id.mapMarkerToggle)
    val muscleOverviewToggleContainer: View = root.findViewById(R.id.muscleOverviewToggleContainer)
    val muscleOverviewToggle: CompoundButton = root.findViewById(R.id.muscleOverviewToggle)
    val workoutCompleteView: SummaryView = root.findViewById(R.id.workoutCompleteView)
    val gpsShareMap: GpsShareMapView = root.findViewById(R.id.gpsShareMap)
    val divider: View = root.findViewById(R.id.divider)
    val image: ImageView = root.findViewById(R.id.image)
    val pictureOverlay: View = root.findViewById(R.id.pictureOverlay)
    val clubLogo: ImageView = root.findViewById(R.id.clubLogo)
    val footerContainer: View = root.findViewById(R.id.footerContainer)
    val imageDataHolder: LinearLayout = root.findViewById(R.id.imageDataHolder)
    val shareCustomizeOptions: LinearLayout = root.findViewById(R.id.shareCustomizeOptions)
    val maxStatisticIndicator: TextView = root.findViewById(R.id.maxStatisticIndicator)
    val div: View = root.findViewById(R.id.div)

    companion object {
        fun inflate(inflater: LayoutInflater) =
            ActivityTrainingSummaryBinding(inflater.inflate(R.layout.activity_training_summary, null, false) as ConstraintLayout)
    }
}

class TrainingSummaryListCardBinding(val root: View) {
    val valueView: TextView = root.findViewById(R.id.valueView)
    val labelView: TextView = root.findViewById(R.id.labelView)

    companion object {
        fun bind(view: View) = TrainingSummaryListCardBinding(view)
    }
}

class TrainingSummaryMuscleCardBinding(val root: View) {
    val musclesView: MuscleGroupsView = root.findViewById(R.id.musclesView)

    companion object {
        fun bind(view: View) = TrainingSummaryMuscleCardBinding(view)
    }
}
