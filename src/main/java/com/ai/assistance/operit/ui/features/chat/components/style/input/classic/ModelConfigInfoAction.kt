/*
 * Writes the localized model configuration title and description into the shared info popup state
 * and then closes the menu.
 */
package com.ai.assistance.operit.ui.features.chat.components.style.input.classic

import android.content.Context
import androidx.compose.runtime.MutableState
import com.ai.assistance.operit.R

class ModelConfigInfoAction(
    private val context: Context,
    private val infoPopupContent: MutableState<Pair<String, String>?>,
    private val showMenu: MutableState<Boolean>
) {
    operator fun invoke() {
        // Both strings are resolved through the given context, so they follow that context's
        // locale.
        val title = context.getString(R.string.model_config)
        val description = context.getString(R.string.model_config_desc)
        infoPopupContent.value = title to description
        showMenu.value = false
    }
}
