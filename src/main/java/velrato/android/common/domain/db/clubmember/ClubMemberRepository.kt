/*
 * Keeps the club members of each app id in the club_members table. save replaces an app id's rows,
 * and findByAppId reads back one of them.
 */
package velrato.android.common.domain.db.clubmember

import android.content.ContentValues
import velrato.android.virtuagym.domain.db.FitnessDatabase
import javax.inject.Inject

class ClubMember(val id: Long, val clubId: Long)

class ClubMemberRepository @Inject constructor(private val database: FitnessDatabase) {

    fun findByAppId(appId: Long): ClubMember? =
        database.readableDatabase.rawQuery("SELECT id, club_id FROM club_members WHERE app_id = ? LIMIT 1", arrayOf(appId.toString())).use {
            // When no row matches, the result is null; use closes the cursor either way.
            if (it.moveToFirst()) ClubMember(it.getLong(0), it.getLong(1)) else null
        }

    fun save(appId: Long, members: List<ClubMember>) {
        val db = database.writableDatabase
        // Deleting first makes save a full replacement: rows left out of the list are gone, and an
        // empty list clears the app id.
        db.delete("club_members", "app_id = ?", arrayOf(appId.toString()))
        members.forEach {
            db.insert("club_members", null, ContentValues().apply { put("id", it.id); put("app_id", appId); put("club_id", it.clubId) })
        }
    }
}
