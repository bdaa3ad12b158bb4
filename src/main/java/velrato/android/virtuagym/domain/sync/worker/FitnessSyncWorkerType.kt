/*
 * Posts every workout row with synced = 0 to the API as JSON, one request per row, and sets synced
 * = 1 after each accepted post. Any failure makes the worker ask for a retry. Rows already marked
 * stay marked, so the retry sends only the rest.
 */
package velrato.android.virtuagym.domain.sync.worker

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import org.json.JSONObject
import velrato.android.common.data.http.HttpRequester
import velrato.android.virtuagym.Virtuagym

enum class FitnessSyncWorkerType(val type: String) {
    TO_BACKGROUND_SYNC("to_background_sync"),
}

/** Sends the workouts not synced yet to the API and marks each one it took. */
class FitnessSyncWorker(context: Context, params: WorkerParameters) : Worker(context, params) {

    override fun doWork(): Result = runCatching {
        val database = Virtuagym.instance.fitnessDatabase
        database.readableDatabase.rawQuery("SELECT guid, duration, calories, distance, fitpoints FROM workouts WHERE synced = 0", null).use {
            while (it.moveToNext()) {
                val workout = JSONObject().put("guid", it.getString(0)).put("duration", it.getLong(1))
                    .put("calories", it.getInt(2)).put("distance", it.getDouble(3)).put("fitpoints", it.getInt(4))
                // check throws on an unsuccessful response, and runCatching turns that into
                // Result.retry before this row is marked.
                check(HttpRequester(applicationContext).request("POST", "/workouts", workout, HttpRequester.bearerAuth()).isSuccessful())
                database.writableDatabase.execSQL("UPDATE workouts SET synced = 1 WHERE guid = ?", arrayOf(it.getString(0)))
            }
        }
        Result.success()
    }.getOrElse { Result.retry() }

    companion object {
        const val KEY_TYPE = "type"
    }
}
