/*
 * Puts the localized auto-approve title and description into the shared info popup state and then
 * hides the menu.
 */
package com.ai.assistance.operit.ui.features.chat.components.style.input.classic

import android.content.Context
import androidx.compose.runtime.MutableState
import com.ai.assistance.operit.R

internal class AutoApproveInfoAction(
    private val context: Context,
    private val infoPopupContent: MutableState<Pair<String, String>?>,
    private val showMenu: MutableState<Boolean>
) {
    operator fun invoke() {
        val title = context.getString(R.string.auto_approve)
        val description = context.getString(R.string.auto_approve_desc)
        infoPopupContent.value = title to description
        // The menu is hidden only after the popup content is set, so one call makes both changes.
        showMenu.value = false
    }
}
