/*
 * Returned from a Compose DisposableEffect, it stops the player, clears its media items and
 * releases it when the effect leaves, logging any exception instead of rethrowing.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import androidx.compose.runtime.DisposableEffectResult

import com.ai.assistance.operit.util.AppLogger
import com.google.android.exoplayer2.ExoPlayer

internal class ExoPlayerDisposable(private val exoPlayer: ExoPlayer) : DisposableEffectResult {
    override fun dispose() {
        try {
            exoPlayer.stop()
            exoPlayer.clearMediaItems()
            exoPlayer.release()
        } catch (e: Exception) {
            AppLogger.e("ThemeSettings", "ExoPlayer release error", e)
        }
    }
}
