/*
 * Callback that resets the active card's chat. It hides the clear-history confirmation, then, in
 * one launched coroutine, deletes the stored history for the active card id on the IO dispatcher.
 * After that it empties the in-memory message list, adds a single assistant welcome message naming
 * the card, and saves the list again. Because these steps run in order inside the same coroutine,
 * the old history is deleted before the welcome message is saved.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import android.content.Context

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList

import com.ai.assistance.operit.R
import com.ai.assistance.operit.data.model.CharacterCard
import com.ai.assistance.operit.data.preferences.PersonaCardChatHistoryManager

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class PersonaCardGenerationScreenLambda15A(
    private val scope: CoroutineScope,
    private val showClearHistoryConfirmState: MutableState<Boolean>,
    private val chatMessages: SnapshotStateList<CharacterChatMessage>,
    private val context: Context,
    private val chatHistoryManager: PersonaCardChatHistoryManager,
    private val activeCardIdState: MutableState<String>,
    private val activeCardState: MutableState<CharacterCard?>
) : () -> Unit {
    override fun invoke() {
            val currentScope = scope
            var showClearHistoryConfirm: Boolean by showClearHistoryConfirmState
            showClearHistoryConfirm = false
            // These local delegates read their states at each use inside the coroutine, not when
            // the callback is invoked.
            val activeCardId: String by activeCardIdState
            val activeCard: CharacterCard? by activeCardState
            currentScope.launch {
                // 清理持久化存储中的聊天历史，避免残留
                withContext(Dispatchers.IO) {
                    chatHistoryManager.clearChatHistory(activeCardId)
                }

                // 清空当前内存中的消息列表并写入初始欢迎语
                chatMessages.clear()
                // If no card is active, the welcome text uses the new_character string as the
                // name.
                val cardName = activeCard?.name ?: context.getString(R.string.new_character)
                val welcomeText = context.getString(R.string.persona_generation_welcome, cardName)

                chatMessages.add(CharacterChatMessage(role = "assistant", content = welcomeText))

                // 持久化初始欢迎语
                saveChatHistory(currentScope, activeCardIdState, chatMessages, chatHistoryManager)
            }
        }
}
