/*
 * Known API error types with their wire strings. getListOfApiErrors maps strings to entries,
 * dropping unknown ones while keeping order and duplicates.
 */
package velrato.android.common.domain.api

enum class ApiError(val type: String) {
    UNEXPECTED("unexpected"),
    UNAUTHORIZED("unauthorized"),
    INVALID_CREDENTIALS("invalid_credentials"),
    MEMBER_NOT_FOUND("member_not_found"),
    EMAIL_IN_USE_CONNECT_ALLOWED("email_in_use_connect_allowed"),
    ;

    companion object {
        @JvmStatic
        fun getListOfApiErrors(types: List<String>) = types.mapNotNull { type -> entries.firstOrNull { it.type == type } }
    }
}
