/*
 * Hides the result dialog, as a callback with no arguments, by writing false into the Boolean
 * state it was given.
 */
package com.ai.assistance.operit.ui.features.toolbox.screens.processlimit

import androidx.compose.runtime.MutableState

internal class HideResultDialogAction(private val showResultDialogState: MutableState<Boolean>) : Function0<Unit> {
    override fun invoke(): Unit {
        showResultDialogState.value = false
    }
}
