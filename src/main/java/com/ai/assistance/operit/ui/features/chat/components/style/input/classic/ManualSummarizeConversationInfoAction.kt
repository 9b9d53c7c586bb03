/*
 * Explains manual conversation summary by placing its localized title and description in the
 * shared info popup state and hiding the menu, without running the summary itself as
 * ManualSummarizeConversationAction does.
 */
package com.ai.assistance.operit.ui.features.chat.components.style.input.classic

import android.content.Context
import androidx.compose.runtime.MutableState
import com.ai.assistance.operit.R

internal class ManualSummarizeConversationInfoAction(
    private val context: Context,
    private val infoPopupContent: MutableState<Pair<String, String>?>,
    private val showMenu: MutableState<Boolean>
) {
    operator fun invoke() {
        val title = context.getString(R.string.manual_conversation_summary)
        val description = context.getString(R.string.manual_conversation_summary_desc)
        infoPopupContent.value = title to description
        showMenu.value = false
    }
}
