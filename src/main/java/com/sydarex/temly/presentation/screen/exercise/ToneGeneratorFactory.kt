/*
 * Creates a ToneGenerator on the music stream at volume 100, the highest level that ToneGenerator
 * accepts.
 */
package com.sydarex.temly.presentation.screen.exercise

import android.media.AudioManager
import android.media.ToneGenerator

object ToneGeneratorFactory : () -> ToneGenerator {
    override fun invoke(): ToneGenerator =
        ToneGenerator(AudioManager.STREAM_MUSIC, 100)
}
