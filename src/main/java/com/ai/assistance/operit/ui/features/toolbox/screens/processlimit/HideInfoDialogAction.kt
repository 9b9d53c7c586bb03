/*
 * Hides the info dialog, as a callback with no arguments, by setting the shared Boolean state to
 * false.
 */
package com.ai.assistance.operit.ui.features.toolbox.screens.processlimit

import androidx.compose.runtime.MutableState

internal class HideInfoDialogAction(private val showInfoDialogState: MutableState<Boolean>) : Function0<Unit> {
    override fun invoke(): Unit {
        showInfoDialogState.value = false
    }
}
