/*
 * Turns a click into a callable object that starts a coroutine in the caller's scope and passes
 * the input and success-flag states to saveCustomSuCommand.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class LaunchSaveCustomSuCommand(
    private val scope: CoroutineScope,
    private val customSuCommandInput: MutableState<String>,
    private val showSaveSuccessMessage: MutableState<Boolean>,
) : Function0<Unit> {
    override fun invoke() {
        // launch returns at once, so the click handler does not wait for the save.
        scope.launch {
            saveCustomSuCommand(customSuCommandInput, showSaveSuccessMessage)
        }
    }
}
