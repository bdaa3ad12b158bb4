/*
 * displayGpsMap stores the path and markers and asks for a redraw. onDraw then maps the path's
 * bounding box into the view with a 32-pixel margin, drawing a line between each pair of
 * consecutive points and a circle for each marker.
 */
package velrato.android.gps_tracking.presentation.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.google.android.gms.maps.model.LatLng
import velrato.android.gps_tracking.domain.model.gpspoint.GpsPathPoint

/**
 * Map tiles are not part of this project: the view draws the path, fitted to its size, and the
 * distance markers on a plain background.
 */
class GpsShareMapView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    var pathPoints = listOf<GpsPathPoint>()
    var markers = listOf<LatLng>()
    private val paint = Paint().apply { strokeWidth = 8f }

    fun displayGpsMap(pathPoints: List<GpsPathPoint>, markers: List<LatLng>) {
        this.pathPoints = pathPoints
        this.markers = markers
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        canvas.drawColor(Color.rgb(224, 236, 222))
        // With no points there is no box to fit, so the markers are not drawn either.
        if (pathPoints.isEmpty()) return
        val lat = pathPoints.minOf { it.latitude }
        val lng = pathPoints.minOf { it.longitude }
        // One scale for both axes keeps the shape, with the larger span filling min(width, height)
        // − 64. A 400×600 view with a 0.01° span gives 336 / 0.01 = 33600 pixels per degree. The
        // 1e-6 floor avoids dividing by zero for a single point.
        val scale = (minOf(width, height) - 64) / maxOf(pathPoints.maxOf { it.latitude } - lat, pathPoints.maxOf { it.longitude } - lng, 1e-6)
        fun x(longitude: Double) = (32 + (longitude - lng) * scale).toFloat()
        // Screen y grows downward, so latitude is measured up from the bottom edge, which puts
        // north at the top.
        fun y(latitude: Double) = (height - 32 - (latitude - lat) * scale).toFloat()
        paint.color = Color.rgb(230, 81, 0)
        pathPoints.zipWithNext { a, b -> canvas.drawLine(x(a.longitude), y(a.latitude), x(b.longitude), y(b.latitude), paint) }
        paint.color = Color.BLUE
        // Markers use the path's box for their positions.
        markers.forEach { canvas.drawCircle(x(it.longitude), y(it.latitude), 12f, paint) }
    }
}
