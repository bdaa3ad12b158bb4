package velrato.android.features.heartrate.presentation.widget

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import velrato.virtuagym.client.android.R

/**
 * Explains the heart rate zones in a sheet at the bottom of the screen; a tap closes it.
 */
class HeartRateZoneInfoBottomSheetFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) = FrameLayout(inflater.context).apply {
        val sheet = TextView(context).apply {
            setText(R.string.heart_rate_zone_info)
            setBackgroundColor(context.getColor(R.color.white))
            setPadding(48, 48, 48, 48)
        }
        addView(sheet, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM))
        setOnClickListener { parentFragmentManager.beginTransaction().remove(this@HeartRateZoneInfoBottomSheetFragment).commit() }
    }
}
