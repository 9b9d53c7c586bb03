/*
 * Used as a (String) -> Unit, it passes each incoming string unchanged, with its held state, to
 * setMaxMediaHistoryUserTurnsInput.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import androidx.compose.runtime.MutableState

internal class MaxMediaHistoryUserTurnsInputUpdater(
    private val maxMediaHistoryUserTurnsInputDelegate: MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) {
        setMaxMediaHistoryUserTurnsInput(maxMediaHistoryUserTurnsInputDelegate, it)
    }
}
