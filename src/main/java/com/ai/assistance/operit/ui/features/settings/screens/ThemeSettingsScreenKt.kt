/*
 * Saves the current theme to the active character card by passing only that card's id to the
 * preferences manager.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import com.ai.assistance.operit.data.model.CharacterCard
import com.ai.assistance.operit.data.preferences.UserPreferencesManager

internal suspend fun saveThemeToActiveCharacterCard(
    preferencesManager: UserPreferencesManager,
    activeCharacterCard: CharacterCard
) {
    preferencesManager.saveCurrentThemeToCharacterCard(activeCharacterCard.id)
}
