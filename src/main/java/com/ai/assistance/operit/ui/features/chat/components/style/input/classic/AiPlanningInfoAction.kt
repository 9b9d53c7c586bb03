/*
 * Fills the shared info popup state with the localized AI planning mode title and description,
 * then hides the menu.
 */
package com.ai.assistance.operit.ui.features.chat.components.style.input.classic

import android.content.Context
import androidx.compose.runtime.MutableState
import com.ai.assistance.operit.R

class AiPlanningInfoAction(
    private val context: Context,
    private val infoPopupContent: MutableState<Pair<String, String>?>,
    private val showMenu: MutableState<Boolean>
) {
    operator fun invoke() {
        val title = context.getString(R.string.ai_planning_mode)
        val description = context.getString(R.string.ai_planning_desc)
        // Pair order is title then description, which whoever reads infoPopupContent must follow.
        infoPopupContent.value = title to description
        showMenu.value = false
    }
}
