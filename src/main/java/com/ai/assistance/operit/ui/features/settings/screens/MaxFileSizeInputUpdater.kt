/*
 * Used as a (String) -> Unit, it forwards each new string, unparsed, with its held state to
 * setMaxFileSizeBytesInput.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import androidx.compose.runtime.MutableState

internal class MaxFileSizeInputUpdater(
    private val maxFileSizeBytesInputDelegate: MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) {
        setMaxFileSizeBytesInput(maxFileSizeBytesInputDelegate, it)
    }
}
