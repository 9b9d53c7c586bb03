/*
 * Fills the info popup with the localized memory auto-update title and a detail text from the
 * suspend builder, set only once the builder returns.
 */
package com.ai.assistance.operit.ui.features.chat.components.style.input.agent

import android.content.Context
import androidx.compose.runtime.MutableState
import com.ai.assistance.operit.R

internal suspend fun loadMemoryAutoSaveInfo(
        context: Context,
        buildMemoryAutoSaveDetail: suspend () -> String,
        infoPopupContent: MutableState<Pair<String, String>?>
) {
    infoPopupContent.value =
            context.getString(R.string.memory_auto_update) to buildMemoryAutoSaveDetail()
}
