package velrato.android.common.domain.sync.worker

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import velrato.android.virtuagym.domain.sync.worker.FitnessSyncWorker
import javax.inject.Inject

class SyncWorkerManager @Inject constructor(private val context: Context) {

    /** Queues one sync of the type, in place of one of the same type still queued; the owner sees it end. */
    fun startSync(owner: LifecycleOwner, type: String) {
        val request = OneTimeWorkRequest.Builder(FitnessSyncWorker::class.java)
            .setInputData(Data.Builder().putString(FitnessSyncWorker.KEY_TYPE, type).build()).build()
        WorkManager.getInstance(context).run {
            // The type is also the unique work name, so REPLACE cancels a pending or running sync
            // of that type.
            enqueueUniqueWork(type, ExistingWorkPolicy.REPLACE, request)
            // Observed by this request's id, so only its end is logged. Observation stops with the
            // owner.
            getWorkInfoByIdLiveData(request.id).observe(owner) { if (it?.state?.isFinished == true) android.util.Log.i("Sync", "$type ${it.state}") }
        }
    }
}
