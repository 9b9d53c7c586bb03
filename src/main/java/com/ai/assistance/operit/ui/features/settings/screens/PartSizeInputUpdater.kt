/*
 * Used as a (String) -> Unit, it forwards each new string unchanged, with its held state, to
 * setPartSizeInput.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import androidx.compose.runtime.MutableState

internal class PartSizeInputUpdater(
    private val partSizeInputDelegate: MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) {
        setPartSizeInput(partSizeInputDelegate, it)
    }
}
