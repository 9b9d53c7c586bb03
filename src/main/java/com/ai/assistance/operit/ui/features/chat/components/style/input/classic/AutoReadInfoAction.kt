/*
 * Shows the auto-read message explanation by writing its localized title and description to the
 * shared popup state, then hides the menu.
 */
package com.ai.assistance.operit.ui.features.chat.components.style.input.classic

import android.content.Context
import androidx.compose.runtime.MutableState
import com.ai.assistance.operit.R

class AutoReadInfoAction(
    private val context: Context,
    private val infoPopupContent: MutableState<Pair<String, String>?>,
    private val showMenu: MutableState<Boolean>
) {
    operator fun invoke() {
        val title = context.getString(R.string.auto_read_message)
        val description = context.getString(R.string.auto_read_desc)
        // Overwrites any popup content already held.
        infoPopupContent.value = title to description
        showMenu.value = false
    }
}
