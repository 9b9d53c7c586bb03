/*
 * Stores each edited text into the shared tag name state that the create action checks.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import androidx.compose.runtime.MutableState

internal class TagNameChange(
    private val newTagName: MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) {
        newTagName.value = it
    }
}
