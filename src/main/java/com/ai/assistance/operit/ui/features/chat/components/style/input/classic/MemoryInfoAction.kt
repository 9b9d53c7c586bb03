/*
 * Shows the memory feature explanation by writing its localized title and description to the
 * shared info popup state, then closes the menu.
 */
package com.ai.assistance.operit.ui.features.chat.components.style.input.classic

import android.content.Context
import androidx.compose.runtime.MutableState
import com.ai.assistance.operit.R

class MemoryInfoAction(
    private val context: Context,
    private val infoPopupContent: MutableState<Pair<String, String>?>,
    private val showMenu: MutableState<Boolean>
) {
    operator fun invoke() {
        val title = context.getString(R.string.memory)
        val description = context.getString(R.string.memory_desc)
        // Replaces whatever popup content was there.
        infoPopupContent.value = title to description
        showMenu.value = false
    }
}
