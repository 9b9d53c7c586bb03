/*
 * Wraps a text-change callback that writes each new string straight into the shared user input
 * state.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import androidx.compose.runtime.MutableState

internal class PersonaCardUserInputSetter(
        private val userInput: MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) {
        userInput.value = it
    }
}
