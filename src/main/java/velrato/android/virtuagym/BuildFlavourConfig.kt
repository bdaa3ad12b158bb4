/*
 * Mutable process-wide settings that stay empty, false and zero until something assigns them.
 */
package velrato.android.virtuagym

object BuildFlavourConfig {
    var flavour = ""
    var shouldUseAccessTokenAuth = false
    var virtuagymAppId = 0
}
