/*
 * A speed in km/h, printed with one decimal, so 12.34 prints as "12.3 km/h".
 */
package velrato.android.common.data.unit

import java.util.Locale

class Speed(val kilometersPerHour: Double) {
    override fun toString() = String.format(Locale.ENGLISH, "%.1f km/h", kilometersPerHour)
}
