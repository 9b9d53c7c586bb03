/*
 * Runs the caller's save, then saves waifu settings for the active character card, then sets the
 * success flag.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import androidx.compose.runtime.MutableState

import com.ai.assistance.operit.data.preferences.CharacterCardManager

suspend fun saveSettingsAndShowSuccess(
    saveAction: suspend () -> Unit,
    characterCardManager: CharacterCardManager,
    showSaveSuccess: MutableState<Boolean>
) {
    saveAction()
    characterCardManager.saveWaifuSettingsForActiveCharacterCard()
    // An exception from either save skips this, so the flag stays unset.
    showSaveSuccess.value = true
}
