/*
 * Composable label for a voice button that shows the voice name followed by its locale.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.ai.assistance.operit.api.voice.VoiceService

class VoiceButtonLabel(private val voice: VoiceService.Voice) {
    @Composable
    operator fun invoke(scope: RowScope) {
        // For example, name Alice with locale en-US is shown as "Alice (en-US)".
        Text(
            text = "${voice.name} (${voice.locale})"
        )
    }
}
