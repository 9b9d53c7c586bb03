/*
 * Fetches the avatar URI stored for the currently selected export character card, taking only the
 * flow's first emission; any thrown exception yields null instead.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import androidx.compose.runtime.MutableState

import com.ai.assistance.operit.data.preferences.UserPreferencesManager

import kotlinx.coroutines.flow.first

internal suspend fun loadAvatarUri(manager: UserPreferencesManager, exportCharacterCardId: MutableState<String>): String? =
            runCatching {
                    manager.getAiAvatarForCharacterCardFlow(exportCharacterCardId.value).first()
                }
                .getOrNull()
