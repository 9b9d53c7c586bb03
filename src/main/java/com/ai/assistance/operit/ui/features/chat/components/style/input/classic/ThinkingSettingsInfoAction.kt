/*
 * Loads the localized thinking settings title and description into the shared info popup state,
 * then closes the menu.
 */
package com.ai.assistance.operit.ui.features.chat.components.style.input.classic

import android.content.Context
import androidx.compose.runtime.MutableState
import com.ai.assistance.operit.R

class ThinkingSettingsInfoAction(
    private val context: Context,
    private val infoPopupContent: MutableState<Pair<String, String>?>,
    private val showMenu: MutableState<Boolean>
) {
    operator fun invoke() {
        val title = context.getString(R.string.thinking_settings)
        val description = context.getString(R.string.thinking_settings_desc)
        infoPopupContent.value = title to description
        // Runs after the popup content is set, so the menu closes only once both strings have
        // resolved without error.
        showMenu.value = false
    }
}
