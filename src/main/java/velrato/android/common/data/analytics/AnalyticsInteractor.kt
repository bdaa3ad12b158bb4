/*
 * Names the analytics events and screens by the strings they log. AnalyticsParameterBuilder
 * collects string parameters, and onScreenVisible prints them beside the screen name.
 */
package velrato.android.common.data.analytics

import android.util.Log
import javax.inject.Inject

enum class AnalyticsEvent(val eventName: String) {
    ACTION_APP_OPENED("app_opened"),
    ACTION_APP_FIRST_LAUNCH("app_first_launch"),
    ACTION_TRAINING_SHARE_IMAGE_CHANGE("training_share_image_change"),
}

enum class AnalyticsScreen(val screenName: String) {
    INTAKE_HEALTH_CONNECTION("intake_health_connection"),
    TRAINING_SUMMARY("training_summary"),
}

enum class AnalyticsParameterEvent { SOURCE }

class AnalyticsParameterBuilder(parameters: Map<String, String>?) {
    /**
     * toMutableMap gives the builder its own map, so add never changes the caller's map; a null
     * start gives an empty map.
     */
    val parameters = parameters.orEmpty().toMutableMap()

    /**
     * Keys are the lowercased enum names, so SOURCE becomes "source"; adding a key again replaces
     * its value.
     */
    fun add(parameter: AnalyticsParameterEvent, value: String) = parameters.put(parameter.name.lowercase(), value)
}

/** The analytics back end is not part of this project: events and screens go to the Android log, tag "Analytics". */
class AnalyticsInteractor @Inject constructor() {

    fun logEvent(event: AnalyticsEvent) = Log.i("Analytics", "event ${event.eventName}")

    /**
     * With no builder, the printed parameters are an empty map, "{}".
     */
    fun onScreenVisible(screen: AnalyticsScreen, parameters: AnalyticsParameterBuilder? = null) =
        Log.i("Analytics", "screen ${screen.screenName} ${parameters?.parameters.orEmpty()}")
}
