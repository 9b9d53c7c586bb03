/*
 * Wraps a send handler as a plain no-argument function, so it can be passed wherever a click
 * callback is expected. When called, it reads the shared generating flag at that moment. Only if
 * no generation is running does it forward every held state holder, manager and UI handle,
 * unchanged, to sendMessage. All of these are held by reference, so anything sendMessage writes
 * into them, or into the message list, is seen by the rest of the screen.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.foundation.lazy.LazyListState
import com.ai.assistance.operit.data.model.CharacterCard
import com.ai.assistance.operit.data.preferences.CharacterCardManager
import com.ai.assistance.operit.data.preferences.PersonaCardChatHistoryManager
import kotlinx.coroutines.CoroutineScope

/**
 * Each constructor argument is stored only so it can be passed on. The instance keeps no state of
 * its own beyond these references.
 */
internal class PersonaCardSendAction(
        private val isGenerating: MutableState<Boolean>,
        private val chatMessages: SnapshotStateList<CharacterChatMessage>,
        private val messageLimit: Int,
        private val scope: CoroutineScope,
        private val userInput: MutableState<String>,
        private val showMessageLimitWarning: MutableState<Boolean>,
        private val context: Context,
        private val activeCardId: MutableState<String>,
        private val chatHistoryManager: PersonaCardChatHistoryManager,
        private val activeCard: MutableState<CharacterCard?>,
        private val listState: LazyListState,
        private val tag: String,
        private val characterCardManager: CharacterCardManager,
        private val allCharacterCards: MutableState<List<CharacterCard>>,
        private val editName: MutableState<String>,
        private val editDescription: MutableState<String>,
        private val editCharacterSetting: MutableState<String>,
        private val editOpeningStatement: MutableState<String>,
        private val editOtherContent: MutableState<String>,
        private val editAdvancedCustomPrompt: MutableState<String>,
        private val editMarks: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        // While the flag is true the call is dropped entirely, not queued, so a tap during
        // generation does nothing.
        if (!isGenerating.value) {
            // Arguments are passed by position in sendMessage's own order, where isGenerating
            // comes after userInput rather than first as in the constructor. Reordering the
            // constructor does not change this call.
            sendMessage(
                chatMessages,
                messageLimit,
                scope,
                userInput,
                isGenerating,
                showMessageLimitWarning,
                context,
                activeCardId,
                chatHistoryManager,
                activeCard,
                listState,
                tag,
                characterCardManager,
                allCharacterCards,
                editName,
                editDescription,
                editCharacterSetting,
                editOpeningStatement,
                editOtherContent,
                editAdvancedCustomPrompt,
                editMarks
            )
        }
    }
}
