/*
 * Used as a (String) -> Unit, it passes each incoming string unchanged, with its held state, to
 * setMaxImageHistoryUserTurnsInput.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import androidx.compose.runtime.MutableState

internal class MaxImageHistoryUserTurnsInputUpdater(
    private val maxImageHistoryUserTurnsInputDelegate: MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) {
        setMaxImageHistoryUserTurnsInput(maxImageHistoryUserTurnsInputDelegate, it)
    }
}
