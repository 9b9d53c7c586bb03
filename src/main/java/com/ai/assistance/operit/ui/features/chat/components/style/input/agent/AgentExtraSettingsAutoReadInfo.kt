/*
 * Supplies the info-click callback for the auto-read row: each call publishes that row's title and
 * description as one pair to the shared popup state.
 */
package com.ai.assistance.operit.ui.features.chat.components.style.input.agent

import android.content.Context
import androidx.compose.runtime.MutableState
import com.ai.assistance.operit.R

internal class AgentExtraSettingsAutoReadInfo(
    private val context: Context,
    private val infoPopupContent: MutableState<Pair<String, String>?>
) : () -> Unit {
    override fun invoke() {
        // Both strings are resolved from the context on every call, not at construction.
        infoPopupContent.value =
            Pair(
                context.getString(R.string.auto_read_message),
                context.getString(R.string.auto_read_desc)
            )
    }

}
