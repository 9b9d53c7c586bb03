/*
 * Saves the active memory space in preferences, then updates the screen's selected profile.
 */
package com.ai.assistance.operit.ui.features.memory.screens

import androidx.compose.runtime.MutableState
import com.ai.assistance.operit.data.preferences.preferencesManager

/** 激活指定配置作用域，并同步页面选择状态。 */
internal suspend fun activateProfileSpace(id: String, selectedProfileId: MutableState<String>) {
    // If this suspend call throws, the selection state is left unchanged.
    preferencesManager.setActiveMemorySpace(id)
    selectedProfileId.value = id
}
