/*
 * Wraps a batch-apply click handler as a plain function object: each call launches a coroutine in
 * the given scope that passes the apply callback and the shared selection and target states to
 * applyChatHistoryChanges.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ChatHistoryBatchApplyAction(
        private val canSubmit: Boolean,
        private val scope: CoroutineScope,
        private val onApply: suspend (List<String>, String?, String?, Boolean) -> Boolean,
        private val submitting: MutableState<Boolean>,
        private val targetGroupName: MutableState<String>,
        private val selectedChatIds: MutableState<Set<String>>,
        private val targetIsUnbind: MutableState<Boolean>,
        private val selectedTargetName: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        // canSubmit is fixed when the object is built, so while it is false every click does
        // nothing.
        if (!canSubmit) {
            return
        }
        scope.launch {
            applyChatHistoryChanges(
                    onApply = onApply,
                    submitting = submitting,
                    targetGroupName = targetGroupName,
                    selectedChatIds = selectedChatIds,
                    targetIsUnbind = targetIsUnbind,
                    selectedTargetName = selectedTargetName
            )
        }
    }
}
