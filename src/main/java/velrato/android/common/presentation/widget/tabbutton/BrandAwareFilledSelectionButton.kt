/*
 * A button drawn in the brand colour with white text when active, and in the inactive colours
 * otherwise.
 */
package velrato.android.common.presentation.widget.tabbutton

import android.content.Context
import androidx.appcompat.widget.AppCompatButton
import velrato.virtuagym.client.android.R

class BrandAwareFilledSelectionButton(context: Context) : AppCompatButton(context) {

    var isActive = false

    init {
        updateStyle()
    }

    /**
     * Setting isActive alone does not recolour the button; call this after changing it.
     */
    fun updateStyle() {
        setBackgroundColor(context.getColor(if (isActive) R.color.brand else R.color.button_inactive))
        setTextColor(context.getColor(if (isActive) R.color.white else R.color.black))
    }
}
