package velrato.android.gps_tracking.presentation.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import com.google.android.gms.maps.model.LatLng
import velrato.android.gps_tracking.domain.model.gpspoint.GpsPathPoint

/**
 * Map tiles are not part of this project: the view draws the workout's path, fitted to its size,
 * and the distance markers on a plain background.
 */
class GpsShareMapView(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    var pathPoints = listOf<GpsPathPoint>()
        private set
    var markers = listOf<LatLng>()
        private set

    private val pathPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.rgb(230, 81, 0); strokeWidth = 8f; style = Paint.Style.STROKE }
    private val markerPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.rgb(13, 71, 161) }

    fun displayGpsMap(pathPoints: List<GpsPathPoint>, markers: List<LatLng>) {
        this.pathPoints = pathPoints
        this.markers = markers
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        canvas.drawColor(Color.rgb(224, 236, 222))
        if (pathPoints.isEmpty()) return
        val minLat = pathPoints.minOf { it.latitude }
        val minLng = pathPoints.minOf { it.longitude }
        val span = maxOf(pathPoints.maxOf { it.latitude } - minLat, pathPoints.maxOf { it.longitude } - minLng, 1e-6)
        val scale = (minOf(width, height) - 2 * MARGIN) / span
        fun x(longitude: Double) = (MARGIN + (longitude - minLng) * scale).toFloat()
        fun y(latitude: Double) = (height - MARGIN - (latitude - minLat) * scale).toFloat()
        val path = Path()
        pathPoints.forEachIndexed { i, point ->
            if (i == 0) path.moveTo(x(point.longitude), y(point.latitude)) else path.lineTo(x(point.longitude), y(point.latitude))
        }
        canvas.drawPath(path, pathPaint)
        markers.forEach { canvas.drawCircle(x(it.longitude), y(it.latitude), 12f, markerPaint) }
    }

    private companion object {
        const val MARGIN = 32.0
    }
}
