/*
 * Exposes a paused download's stored progress as a no-argument Float function, returning the same
 * captured state each call.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import com.ai.assistance.operit.data.mnn.DownloadState

internal class PausedProgressProvider(
    private val state: DownloadState.Paused
) : () -> Float {
    override fun invoke(): Float {
        return state.progress
    }
}
