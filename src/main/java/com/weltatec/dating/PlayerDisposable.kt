/*
 * Releases the held ExoPlayer when the Compose effect ends, so the player cannot be used
 * afterwards.
 */
package com.weltatec.dating

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.exoplayer.ExoPlayer

class PlayerDisposable(
    private val player: ExoPlayer,
) : DisposableEffectResult {
    override fun dispose() {
        player.release()
    }
}
