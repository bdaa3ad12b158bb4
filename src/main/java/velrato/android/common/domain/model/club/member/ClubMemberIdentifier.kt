package velrato.android.common.domain.model.club.member

/**
 * One thing that identifies a club member, such as "member_number" and its value.
 */
data class ClubMemberIdentifier(val type: String, val value: String)
