/*
 * Resets the stored truncation settings, then refills the five text-field states from the stored
 * values, all inside one coroutine on the given scope. The reset call and every read are
 * suspending and run in sequence, so the fields are written only after the reset returns, and the
 * success flag comes last. Because the work is launched, invoke returns at once and the fields
 * change later.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import androidx.compose.runtime.MutableState

import com.ai.assistance.operit.data.preferences.ApiPreferences

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

internal class ResetTruncationSettingsAction(
    private val scope: CoroutineScope,
    private val apiPreferences: ApiPreferences,
    private val maxFileSizeBytesInputDelegate: MutableState<String>,
    private val partSizeInputDelegate: MutableState<String>,
    private val maxTextResultLengthInputDelegate: MutableState<String>,
    private val maxImageHistoryUserTurnsInputDelegate: MutableState<String>,
    private val maxMediaHistoryUserTurnsInputDelegate: MutableState<String>,
    private val showSaveSuccessMessageDelegate: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // Nothing here waits for this job, so a second tap can start a second overlapping reset.
        scope.launch {
            apiPreferences.resetTruncationSettings()
            // File size and text result length are shown in thousands
            setMaxFileSizeBytesInput(
                maxFileSizeBytesInputDelegate,
                (apiPreferences.maxFileSizeBytesFlow.first() / 1000).toString()
            )
            setPartSizeInput(partSizeInputDelegate, apiPreferences.partSizeFlow.first().toString())
            // As with file size, integer division drops any remainder: a stored 12500 shows as
            // "12".
            setMaxTextResultLengthInput(
                maxTextResultLengthInputDelegate,
                (apiPreferences.maxTextResultLengthFlow.first() / 1000).toString()
            )
            setMaxImageHistoryUserTurnsInput(
                maxImageHistoryUserTurnsInputDelegate,
                apiPreferences.maxImageHistoryUserTurnsFlow.first().toString()
            )
            setMaxMediaHistoryUserTurnsInput(
                maxMediaHistoryUserTurnsInputDelegate,
                apiPreferences.maxMediaHistoryUserTurnsFlow.first().toString()
            )
            // Reached only if the reset and all five reads complete; an exception thrown earlier
            // ends the coroutine before this flag is set.
            setShowSaveSuccessMessage(showSaveSuccessMessageDelegate, true)
        }
    }
}
