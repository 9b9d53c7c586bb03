/*
 * Acts as a text-change callback that replaces the shared input state's value with every string it
 * receives.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import androidx.compose.runtime.MutableState

internal class CustomSuCommandInputUpdate(
    private val customSuCommandInput: MutableState<String>,
) : Function1<String, Unit> {
    override fun invoke(it: String) {
        customSuCommandInput.value = it
    }
}
