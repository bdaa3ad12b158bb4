package velrato.android.ui.activity.presentation.widget.activityusedmusclegroups.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/**
 * Shows the muscle groups a workout used, one marked line each, in the given colour.
 */
class MuscleGroupsView(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    class MuscleGroupItem(val name: String)

    var items = listOf<MuscleGroupItem>()
        private set

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textSize = 36f }

    init {
        minimumHeight = 120
    }

    fun reset() {
        items = emptyList()
        paint.color = Color.BLACK
        invalidate()
    }

    fun setColor(color: Int) {
        paint.color = color
        invalidate()
    }

    fun setInFront(items: List<MuscleGroupItem>) {
        this.items = items
        minimumHeight = maxOf(120, items.size * 48 + 24)
        requestLayout()
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        items.forEachIndexed { i, item ->
            val y = 48f * (i + 1)
            canvas.drawCircle(24f, y - 12f, 12f, paint)
            canvas.drawText(item.name, 48f, y, paint)
        }
    }
}
