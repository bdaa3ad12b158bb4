package velrato.android.virtuagym.domain.db

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * The app's database: the workouts (their summary figures, GPS points as "lat,lng;lat,lng",
 * heart rates and muscle groups as comma lists), the reminders and the user's club members.
 */
class FitnessDatabase(context: Context) : SQLiteOpenHelper(context, "fitness.db", null, 1) {

    /**
     * Runs only when fitness.db does not exist yet; at version 1 no upgrade step applies.
     */
    override fun onCreate(db: SQLiteDatabase) {
        // The list columns default to empty so a workout can be saved without them; synced starts
        // at 0, which FitnessSyncWorker looks for.
        db.execSQL(
            "CREATE TABLE workouts (guid TEXT PRIMARY KEY, duration INTEGER NOT NULL, calories INTEGER NOT NULL, " +
                "distance REAL NOT NULL, fitpoints INTEGER NOT NULL, gps_points TEXT NOT NULL DEFAULT '', " +
                "heart_rates TEXT NOT NULL DEFAULT '', muscle_groups TEXT NOT NULL DEFAULT '', " +
                "club_logo_url TEXT NOT NULL DEFAULT '', synced INTEGER NOT NULL DEFAULT 0)",
        )
        db.execSQL("CREATE TABLE reminders (id INTEGER PRIMARY KEY, time INTEGER NOT NULL, title TEXT NOT NULL)")
        db.execSQL("CREATE TABLE club_members (id INTEGER PRIMARY KEY, app_id INTEGER NOT NULL, club_id INTEGER NOT NULL)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
}
