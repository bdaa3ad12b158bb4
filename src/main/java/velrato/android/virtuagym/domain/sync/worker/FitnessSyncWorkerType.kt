package velrato.android.virtuagym.domain.sync.worker

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import org.json.JSONObject
import velrato.android.common.data.http.HttpRequester
import velrato.android.virtuagym.Virtuagym
import java.io.IOException

enum class FitnessSyncWorkerType(val type: String) {
    TO_BACKGROUND_SYNC("to_background_sync"),
}

/**
 * Sends the workouts that are not synced yet to the API and marks each one that it accepted.
 */
class FitnessSyncWorker(context: Context, params: WorkerParameters) : Worker(context, params) {

    override fun doWork(): Result {
        val database = Virtuagym.instance.fitnessDatabase
        val httpRequester = HttpRequester(applicationContext)
        val query = "SELECT guid, duration, calories, distance, fitpoints FROM workouts WHERE synced = 0"
        database.readableDatabase.rawQuery(query, null).use { cursor ->
            while (cursor.moveToNext()) {
                val workout = JSONObject()
                    .put("guid", cursor.getString(0))
                    .put("duration", cursor.getLong(1))
                    .put("calories", cursor.getInt(2))
                    .put("distance", cursor.getDouble(3))
                    .put("fitpoints", cursor.getInt(4))
                val response = try {
                    httpRequester.request("POST", "/workouts", workout, HttpRequester.bearerAuth())
                } catch (e: IOException) {
                    return Result.retry()
                }
                if (!response.isSuccessful()) return Result.retry()
                database.writableDatabase.execSQL("UPDATE workouts SET synced = 1 WHERE guid = ?", arrayOf(cursor.getString(0)))
            }
        }
        return Result.success()
    }

    companion object {
        const val KEY_TYPE = "type"
    }
}
