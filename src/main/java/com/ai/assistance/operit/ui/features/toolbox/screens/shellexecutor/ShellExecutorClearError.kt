/*
 * Callable with no arguments that passes the shared showError state and false to
 * shellExecutorScreenLambda18.
 */
package com.ai.assistance.operit.ui.features.toolbox.screens.shellexecutor

import androidx.compose.runtime.MutableState

/** Hides the error dialog. */
internal class ShellExecutorClearError(
    private val showError: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        shellExecutorScreenLambda18(showError, false)
    }
}
