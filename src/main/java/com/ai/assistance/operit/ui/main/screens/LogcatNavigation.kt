/*
 * Turns the navigation callback into a no-argument action that opens the Logcat screen.
 */
package com.ai.assistance.operit.ui.main.screens

internal class LogcatNavigation(
    private val navigateTo: (Screen) -> Unit
) : () -> Unit {
    override fun invoke() {
        navigateTo(Screen.Logcat)
    }
}
