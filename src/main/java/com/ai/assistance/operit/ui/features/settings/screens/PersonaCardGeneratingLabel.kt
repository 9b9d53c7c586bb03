/*
 * Supplies a composable label that reads the shared generating flag and shows one of two string
 * resources, recomposing whenever that flag changes.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.ai.assistance.operit.R
import androidx.compose.material3.Text

internal class PersonaCardGeneratingLabel(
        private val context: Context,
        private val isGenerating: MutableState<Boolean>
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Reading the flag's value here subscribes this composable to it.
        val text =
            if (isGenerating.value) context.getString(R.string.currently_generating)
            else context.getString(R.string.describe_character_hint)
        Text(text)
    }
}
