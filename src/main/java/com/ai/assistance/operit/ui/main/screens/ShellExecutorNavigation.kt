/*
 * Turns the navigation callback into a no-argument action that opens the ShellExecutor screen.
 */
package com.ai.assistance.operit.ui.main.screens

internal class ShellExecutorNavigation(
    private val navigateTo: (Screen) -> Unit
) : () -> Unit {
    override fun invoke() {
        navigateTo(Screen.ShellExecutor)
    }
}
