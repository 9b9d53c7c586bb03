/*
 * Writes the localized manual memory update title and description into the shared info popup state
 * and hides the menu; it only explains the feature, unlike ManualMemoryUpdateAction, which runs
 * it.
 */
package com.ai.assistance.operit.ui.features.chat.components.style.input.classic

import android.content.Context
import androidx.compose.runtime.MutableState
import com.ai.assistance.operit.R

internal class ManualMemoryUpdateInfoAction(
    private val context: Context,
    private val infoPopupContent: MutableState<Pair<String, String>?>,
    private val showMenu: MutableState<Boolean>
) {
    operator fun invoke() {
        val title = context.getString(R.string.manual_memory_update)
        val description = context.getString(R.string.manual_memory_update_desc)
        infoPopupContent.value = title to description
        showMenu.value = false
    }
}
