/*
 * Runs a plugin's chat message menu item action and, when its result carries a dialog and dialogs
 * are enabled, stores that dialog in shared Compose state for observers to show. Failures other
 * than cancellation are handled here.
 */
package com.ai.assistance.operit.ui.features.chat.components

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableState
import kotlin.coroutines.cancellation.CancellationException

import com.ai.assistance.operit.R
import com.ai.assistance.operit.plugins.chatmessage.ChatMessageMenuDialogRequest
import com.ai.assistance.operit.plugins.chatmessage.ChatMessageMenuItemDefinition
import com.ai.assistance.operit.plugins.chatmessage.ChatMessageMenuItemParams
import com.ai.assistance.operit.util.AppLogger

internal suspend fun runPluginMenuItem(
    pluginMenuItem: ChatMessageMenuItemDefinition,
    clickParams: ChatMessageMenuItemParams,
    enableDialogs: Boolean,
    context: Context,
    toolPkgDialogRequest: MutableState<ChatMessageMenuDialogRequest?>
) {
    try {
        val result = pluginMenuItem.onClick(clickParams)
        // A null result, a result with no dialog, or disabled dialogs leave any earlier request in
        // place instead of clearing it.
        result?.dialog?.takeIf { enableDialogs }?.let { dialogSpec ->
            toolPkgDialogRequest.value = dialogSpec
        }
    } catch (error: CancellationException) {
        // Rethrown so that coroutine cancellation keeps propagating instead of being caught by the
        // generic handler below.
        throw error
    } catch (error: Exception) {
        // Any other exception from the plugin is logged with the item id and shown as a generic short
        // toast, instead of propagating to the caller.
        AppLogger.e("ChatArea", "chat message menu item failed: ${pluginMenuItem.id}", error)
        Toast.makeText(
            context,
            context.getString(R.string.operation_failed),
            Toast.LENGTH_SHORT
        ).show()
    }
}
