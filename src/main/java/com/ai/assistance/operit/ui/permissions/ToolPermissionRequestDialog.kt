/*
 * Turns the permission prompt into a suspend hook on the permission system. The hook publishes a
 * description with a deferred answer into state, this dialog draws it, and a button press or
 * disposal completes the deferred so the waiting call resumes.
 */
package com.ai.assistance.operit.ui.permissions

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import com.ai.assistance.operit.R
import com.ai.assistance.operit.data.model.AITool
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * While shown, this is the prompt of [system]'s permission requester: a dangerous tool call on ASK
 * waits here, one at a time, for allow, always allow or deny.
 */
@Composable
fun ToolPermissionRequestDialog(system: ToolPermissionSystem) {
    // Holds the shown description and the deferred its caller waits on; null means no prompt is
    // shown.
    val pending = remember { mutableStateOf<Pair<String, CompletableDeferred<PermissionRequestResult>>?>(null) }
    DisposableEffect(system) {
        // The lock makes concurrent requests queue, so pending never holds two requests at once
        // and each answer reaches the request that was shown.
        val oneAtATime = Mutex()
        val requester: suspend (AITool, String) -> PermissionRequestResult = { _, description ->
            oneAtATime.withLock {
                val answer = CompletableDeferred<PermissionRequestResult>()
                // The prompt's state changes on the main thread, where the screen reads it.
                withContext(Dispatchers.Main) { pending.value = description to answer }
                try {
                    answer.await()
                } finally {
                    // Runs even if the caller was cancelled; the identity check keeps this cleanup
                    // from clearing a newer request's prompt.
                    withContext(NonCancellable + Dispatchers.Main) { if (pending.value?.second === answer) pending.value = null }
                }
            }
        }
        system.permissionRequester = requester
        onDispose {
            // Removes the hook only if no other dialog has replaced it, and denies the open
            // request so its caller does not wait forever.
            if (system.permissionRequester === requester) system.permissionRequester = null
            pending.value?.second?.complete(PermissionRequestResult.DENY)
        }
    }
    // Returns early when nothing is pending, so no dialog is drawn.
    val (description, answer) = pending.value ?: return
    val reply = { result: PermissionRequestResult -> answer.complete(result); pending.value = null }
    AlertDialog(
        onDismissRequest = { reply(PermissionRequestResult.DENY) },
        title = { Text(stringResource(R.string.tool_permission_request)) },
        text = { Text(description) },
        confirmButton = {
            Row {
                TextButton(onClick = { reply(PermissionRequestResult.ALWAYS_ALLOW) }) { Text(stringResource(R.string.tool_permission_always_allow)) }
                TextButton(onClick = { reply(PermissionRequestResult.ALLOW) }) { Text(stringResource(R.string.tool_permission_level_allow)) }
            }
        },
        dismissButton = {
            TextButton(onClick = { reply(PermissionRequestResult.DENY) }) { Text(stringResource(R.string.tool_permission_deny)) }
        }
    )
}
