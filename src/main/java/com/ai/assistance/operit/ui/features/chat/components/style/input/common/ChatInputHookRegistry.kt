package com.ai.assistance.operit.ui.features.chat.components.style.input.common

import java.util.concurrent.CopyOnWriteArrayList

/** What the input was doing when a hook runs; handed to every registered hook. */
data class ChatInputHookContext(
    val stage: String,
    val inputStyle: String,
    val chatId: String?,
    val targetChatId: String?,
    val isMessageProcessing: Boolean,
    val text: String,
    val selectionStart: Int,
    val selectionEnd: Int,
    val attachmentNames: List<String>,
    val inputSource: String,
    val sendAction: String
)

/**
 * A hook's answer to "submit requested": "block" (keep the text, send nothing), "consume" (the
 * hook handled it), anything else sends, with [text] replacing the typed text when set.
 */
data class ChatInputHookDecision(
    val action: String = "continue",
    val message: String? = null,
    val clearInput: Boolean = false,
    val noticeMessage: String? = null,
    val text: String? = null
)

/** Hooks (of tool packages or the app) around sending from the chat input. */
object ChatInputHookRegistry {
    fun interface Hook {
        /** Null: no opinion. Notifications ignore the answer. */
        fun onEvent(context: ChatInputHookContext): ChatInputHookDecision?
    }

    private val hooks = CopyOnWriteArrayList<Hook>()

    fun register(hook: Hook) {
        hooks += hook
    }

    fun unregister(hook: Hook) {
        hooks -= hook
    }

    /** The first hook that blocks or consumes wins; otherwise text rewrites chain through the hooks. */
    fun dispatchSubmitRequested(context: ChatInputHookContext): ChatInputHookDecision {
        var current = context
        var notice: String? = null
        var rewritten: String? = null
        for (hook in hooks) {
            val decision = runCatching { hook.onEvent(current) }.getOrNull() ?: continue
            if (decision.action == "block" || decision.action == "consume") return decision
            notice = decision.noticeMessage ?: notice
            decision.text?.let {
                rewritten = it
                current = current.copy(text = it, selectionStart = it.length, selectionEnd = it.length)
            }
        }
        return ChatInputHookDecision(noticeMessage = notice, text = rewritten)
    }

    fun dispatchNotification(context: ChatInputHookContext) {
        hooks.forEach { hook -> runCatching { hook.onEvent(context) } }
    }
}
