/*
 * Builds its view in code as a single TextView showing the zone info, white on the overlay colour.
 */
package velrato.android.features.heartrate.presentation.widget

import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import velrato.virtuagym.client.android.R

/** The heart rate zones, in a sheet at the bottom of the screen; a tap closes it. */
class HeartRateZoneInfoBottomSheetFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) = TextView(inflater.context).apply {
        setText(R.string.heart_rate_zone_info)
        // The gravity places the text at the bottom of the view.
        gravity = Gravity.BOTTOM
        setTextColor(Color.WHITE)
        setBackgroundResource(R.color.overlay)
        // This padding is in pixels, not dp.
        setPadding(48, 48, 48, 48)
        // Removes this fragment through its parent's manager. Since showBottomSheet only adds a
        // fragment that is not added, it can be shown again afterwards.
        setOnClickListener { parentFragmentManager.beginTransaction().remove(this@HeartRateZoneInfoBottomSheetFragment).commit() }
    }
}
