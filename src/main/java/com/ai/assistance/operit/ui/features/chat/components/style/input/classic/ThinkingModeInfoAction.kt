/*
 * Puts the localized thinking mode title and description into the shared info popup state and
 * closes the menu.
 */
package com.ai.assistance.operit.ui.features.chat.components.style.input.classic

import android.content.Context
import androidx.compose.runtime.MutableState
import com.ai.assistance.operit.R

class ThinkingModeInfoAction(
    private val context: Context,
    private val infoPopupContent: MutableState<Pair<String, String>?>,
    private val showMenu: MutableState<Boolean>
) {
    operator fun invoke() {
        val title = context.getString(R.string.thinking_mode)
        val description = context.getString(R.string.thinking_mode_desc)
        // Title comes first and description second, and readers of infoPopupContent depend on this
        // pair order.
        infoPopupContent.value = title to description
        showMenu.value = false
    }
}
