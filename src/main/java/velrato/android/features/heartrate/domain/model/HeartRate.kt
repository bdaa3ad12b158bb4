/*
 * Holds a heart rate in beats per minute.
 */
package velrato.android.features.heartrate.domain.model

class HeartRate(val beatsPerMinute: Int)
