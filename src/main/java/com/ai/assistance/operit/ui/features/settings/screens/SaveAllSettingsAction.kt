/*
 * Packs everything saveAllSettings needs into a () -> Unit, so a button can call it with no
 * arguments. It holds the coroutine scope, preferences, context, five label strings, five input
 * states and three feedback states: a success flag, an error flag and an error message. On each
 * invoke it passes all of them by name to saveAllSettings. The states go in as MutableState
 * holders rather than their current values, so saveAllSettings receives the same holders the
 * screen uses, not snapshots taken at construction.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import android.content.Context

import androidx.compose.runtime.MutableState

import com.ai.assistance.operit.data.preferences.ApiPreferences

import kotlinx.coroutines.CoroutineScope

internal class SaveAllSettingsAction(
    private val scope: CoroutineScope,
    private val apiPreferences: ApiPreferences,
    private val context: Context,
    private val maxFileSizeLabel: String,
    private val partSizeLabel: String,
    private val maxTextResultLengthLabel: String,
    private val maxImageHistoryTurnsLabel: String,
    private val maxMediaHistoryTurnsLabel: String,
    private val maxFileSizeBytesInputDelegate: MutableState<String>,
    private val partSizeInputDelegate: MutableState<String>,
    private val maxTextResultLengthInputDelegate: MutableState<String>,
    private val maxImageHistoryUserTurnsInputDelegate: MutableState<String>,
    private val maxMediaHistoryUserTurnsInputDelegate: MutableState<String>,
    private val showSaveSuccessMessageDelegate: MutableState<Boolean>,
    private val showValidationErrorDelegate: MutableState<Boolean>,
    private val validationErrorMessageDelegate: MutableState<String>
) : () -> Unit {
    /**
     * No value is captured when this object is built, so text edited after construction is still
     * what gets passed on.
     */
    override fun invoke() {
        // Arguments are matched by name, not by position, so their order here can differ from the
        // constructor's. For example, partSizeInputDelegate goes to partSizeInput, and
        // showValidationErrorDelegate goes to showValidationError.
        saveAllSettings(
            scope = scope,
            maxFileSizeLabel = maxFileSizeLabel,
            partSizeLabel = partSizeLabel,
            maxTextResultLengthLabel = maxTextResultLengthLabel,
            maxImageHistoryTurnsLabel = maxImageHistoryTurnsLabel,
            maxMediaHistoryTurnsLabel = maxMediaHistoryTurnsLabel,
            maxFileSizeBytesInput = maxFileSizeBytesInputDelegate,
            context = context,
            validationErrorMessage = validationErrorMessageDelegate,
            partSizeInput = partSizeInputDelegate,
            maxTextResultLengthInput = maxTextResultLengthInputDelegate,
            maxImageHistoryUserTurnsInput = maxImageHistoryUserTurnsInputDelegate,
            maxMediaHistoryUserTurnsInput = maxMediaHistoryUserTurnsInputDelegate,
            showValidationError = showValidationErrorDelegate,
            apiPreferences = apiPreferences,
            showSaveSuccessMessage = showSaveSuccessMessageDelegate
        )
    }
}
