/*
 * Confirms a new tag from the dialog. It checks the shared name state and, when that holds text,
 * hands the work to a TagCreateCoroutine launched in the given scope. The same state holders for
 * name, preset, dialog visibility and success highlight are passed on, so the coroutine reads and
 * updates the values the dialog shows.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import android.content.Context

import androidx.compose.runtime.MutableState

import com.ai.assistance.operit.data.preferences.PromptTagManager

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Starts tag creation in the given scope, but only when a non-blank name was entered.
internal class TagMarketCreateAction(
    private val promptTagManager: PromptTagManager,
    private val context: Context,
    private val newTagName: MutableState<String>,
    private val selectedPreset: MutableState<PresetTagBilingual?>,
    private val showCreateDialog: MutableState<Boolean>,
    private val showSaveSuccessHighlight: MutableState<Boolean>,
    private val scope: CoroutineScope
) : () -> Unit {
    override fun invoke() {
        // An empty or whitespace-only name does nothing: no coroutine starts and the dialog flag
        // is left unchanged.
        if (newTagName.value.isNotBlank()) {
            // Returns at once; each confirming call with a name launches its own coroutine.
            scope.launch(block = TagCreateCoroutine(
                
                promptTagManager = promptTagManager,
                context = context,
                newTagName = newTagName,
                selectedPreset = selectedPreset,
                showCreateDialog = showCreateDialog,
                showSaveSuccessHighlight = showSaveSuccessHighlight
            ))
        }
    }
}
