/*
 * Turns the navigation callback into a no-argument action that opens the TextToSpeech screen.
 */
package com.ai.assistance.operit.ui.main.screens

internal class TextToSpeechNavigation(
    private val navigateTo: (Screen) -> Unit
) : () -> Unit {
    override fun invoke() {
        navigateTo(Screen.TextToSpeech)
    }
}
