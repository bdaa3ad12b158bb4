/*
 * Holds the latitude and longitude of a single path point.
 */
package velrato.android.gps_tracking.domain.model.gpspoint

class GpsPathPoint(val latitude: Double, val longitude: Double)
