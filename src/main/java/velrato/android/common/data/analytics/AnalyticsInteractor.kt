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

enum class AnalyticsParameterEvent(val parameterName: String) {
    SOURCE("source"),
}

class AnalyticsParameterBuilder(parameters: Map<String, String>?) {
    val parameters = LinkedHashMap(parameters.orEmpty())

    fun add(parameter: AnalyticsParameterEvent, value: String) {
        parameters[parameter.parameterName] = value
    }
}

/**
 * The analytics back end is not part of this project: every event and screen goes to the Android
 * log under the tag "Analytics".
 */
class AnalyticsInteractor @Inject constructor() {

    fun logEvent(event: AnalyticsEvent) {
        Log.i(TAG, "event ${event.eventName}")
    }

    fun onScreenVisible(screen: AnalyticsScreen, parameters: AnalyticsParameterBuilder? = null) {
        Log.i(TAG, "screen ${screen.screenName} ${parameters?.parameters.orEmpty()}")
    }

    companion object {
        const val TAG = "Analytics"
    }
}
