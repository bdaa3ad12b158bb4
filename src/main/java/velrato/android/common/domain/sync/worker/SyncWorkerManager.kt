package velrato.android.common.domain.sync.worker

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import androidx.work.ExistingWorkPolicy
import androidx.work.Data
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import velrato.android.logging.Logger
import velrato.android.virtuagym.domain.sync.worker.FitnessSyncWorker
import javax.inject.Inject

class SyncWorkerManager @Inject constructor(private val context: Context) {

    /**
     * Enqueues one sync of the given type; a sync of the same type that is still queued is replaced.
     */
    fun startSync(owner: LifecycleOwner, type: String) {
        val request = OneTimeWorkRequest.Builder(FitnessSyncWorker::class.java)
            .setInputData(Data.Builder().putString(FitnessSyncWorker.KEY_TYPE, type).build())
            .build()
        val workManager = WorkManager.getInstance(context)
        workManager.enqueueUniqueWork(type, ExistingWorkPolicy.REPLACE, request)
        workManager.getWorkInfoByIdLiveData(request.id).observe(owner) { info ->
            if (info != null && info.state.isFinished) Logger.logInfo("sync $type ${info.state}")
        }
    }
}
