package velrato.android.ui.activity.presentation.screen.activity.player.model.audio

import android.media.SoundPool
import javax.inject.Inject

/** Plays the workout's sound cues from a sound pool it holds from init until shutdown. */
class ActivityAudioPlayer @Inject constructor() {
    var soundPool: SoundPool? = null

    fun init() {
        // Keeps a pool built earlier, so repeated init calls never build a second one; at most two
        // streams play at once.
        soundPool = soundPool ?: SoundPool.Builder().setMaxStreams(2).build()
    }

    fun pause() = soundPool?.autoPause()

    fun shutdown() {
        soundPool?.release()
        soundPool = null
    }
}
