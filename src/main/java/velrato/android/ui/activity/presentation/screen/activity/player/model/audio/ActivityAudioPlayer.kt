package velrato.android.ui.activity.presentation.screen.activity.player.model.audio

import android.media.AudioAttributes
import android.media.SoundPool
import javax.inject.Inject

/**
 * Plays the workout's sound cues; it holds its sound pool from init until shutdown.
 */
class ActivityAudioPlayer @Inject constructor() {

    var soundPool: SoundPool? = null
        private set

    fun init() {
        if (soundPool == null) {
            val attributes = AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION).build()
            soundPool = SoundPool.Builder().setMaxStreams(2).setAudioAttributes(attributes).build()
        }
    }

    fun pause() {
        soundPool?.autoPause()
    }

    fun shutdown() {
        soundPool?.release()
        soundPool = null
    }
}
