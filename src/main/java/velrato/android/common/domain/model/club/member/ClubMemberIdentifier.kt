/*
 * A type/value pair; the connect body sends each one as a JSON object.
 */
package velrato.android.common.domain.model.club.member

data class ClubMemberIdentifier(val type: String, val value: String)
