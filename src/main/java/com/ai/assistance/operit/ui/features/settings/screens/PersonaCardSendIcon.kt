/*
 * Supplies a composable icon that switches between an hourglass and a send glyph, with a matching
 * accessibility description, based on the shared generating flag.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import android.content.Context
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.HourglassBottom
import androidx.compose.material.icons.filled.Send
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.ai.assistance.operit.R

internal class PersonaCardSendIcon(
        private val context: Context,
        private val isGenerating: MutableState<Boolean>
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        val icon =
            if (isGenerating.value) Icons.Filled.HourglassBottom
            else Icons.Filled.Send
        // The description follows the same flag as the icon, so screen readers announce the state
        // that is shown on screen.
        val contentDescription =
            if (isGenerating.value) context.getString(R.string.generating)
            else context.getString(R.string.send)
        Icon(icon, contentDescription)
    }
}
