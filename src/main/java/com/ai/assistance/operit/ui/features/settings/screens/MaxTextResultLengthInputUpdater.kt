/*
 * Used as a (String) -> Unit, it forwards each new string unchanged, with its held state, to
 * setMaxTextResultLengthInput.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import androidx.compose.runtime.MutableState

internal class MaxTextResultLengthInputUpdater(
    private val maxTextResultLengthInputDelegate: MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) {
        setMaxTextResultLengthInput(maxTextResultLengthInputDelegate, it)
    }
}
