/*
 * Runs a chat with the model to fill in the active character card. Each send adds the user's text,
 * builds the history behind a leading instruction turn from personaSystemPrompt, and streams the
 * reply into a placeholder message. When the stream ends, applyPersonaFields reads the tagged
 * fields from the reply. If any are set, the card is saved and the edit states are refreshed; the
 * chat is then stored whether the reply succeeded, failed or was cancelled. The screen loads the
 * cards, tags, active card and its history once, then shows the chat, the input row and the limit
 * and clear-history dialogs.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.ai.assistance.operit.R
import com.ai.assistance.operit.api.chat.EnhancedAIService
import com.ai.assistance.operit.data.model.CharacterCard
import com.ai.assistance.operit.data.model.ChatMessage
import com.ai.assistance.operit.data.model.PromptTag
import com.ai.assistance.operit.data.preferences.CharacterCardManager
import com.ai.assistance.operit.data.preferences.PersonaCardChatHistoryManager
import com.ai.assistance.operit.data.preferences.PromptTagManager
import com.ai.assistance.operit.util.AppLogger
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch

/** The card fields the model may fill, as `<field>value</field>` blocks in its reply. */
private val PERSONA_FIELDS = listOf(
    "name", "description", "character_setting", "opening_statement", "other_content", "advanced_custom_prompt", "marks"
)

/**
 * The instructions list all seven fields. The current card adds only its name, description,
 * setting, opening statement and other content.
 */
private fun personaSystemPrompt(card: CharacterCard?): String = buildString {
    append("You help the user write a character card. When a field is settled, write it as ")
    append(PERSONA_FIELDS.joinToString(", ") { "<$it>...</$it>" })
    append(" in your reply; other text is plain chat.\n")
    // With no active card, only the instructions are sent.
    if (card != null) {
        append("Current card:\n<name>${card.name}</name>\n<description>${card.description}</description>\n")
        append("<character_setting>${card.characterSetting}</character_setting>\n")
        append("<opening_statement>${card.openingStatement}</opening_statement>\n")
        append("<other_content>${card.otherContentChat}</other_content>\n")
    }
}

/** The card with every field the reply sets; null when the reply sets none. */
internal fun applyPersonaFields(card: CharacterCard, reply: String): CharacterCard? {
    // The lazy [\s\S]*? match stops at the first closing tag and can span lines. When a field
    // appears more than once, the last block wins: "<name>A</name> … <name> B </name>" gives name
    // "B".
    val values = PERSONA_FIELDS.mapNotNull { field ->
        Regex("<$field>([\\s\\S]*?)</$field>").findAll(reply).lastOrNull()?.let { field to it.groupValues[1].trim() }
    }.toMap()
    // Null tells sendMessage to skip saving, so a plain chat reply changes nothing.
    if (values.isEmpty()) return null
    // A blank name keeps the old one. Every other field takes the value as given, so
    // "<marks></marks>" clears the marks.
    return card.copy(
        name = values["name"]?.takeIf { it.isNotBlank() } ?: card.name,
        description = values["description"] ?: card.description,
        characterSetting = values["character_setting"] ?: card.characterSetting,
        openingStatement = values["opening_statement"] ?: card.openingStatement,
        otherContentChat = values["other_content"] ?: card.otherContentChat,
        advancedCustomPrompt = values["advanced_custom_prompt"] ?: card.advancedCustomPrompt,
        marks = values["marks"] ?: card.marks
    )
}

/** Stores the chat of the active card. */
internal fun saveChatHistory(
    scope: CoroutineScope,
    activeCardId: MutableState<String>,
    chatMessages: SnapshotStateList<CharacterChatMessage>,
    chatHistoryManager: PersonaCardChatHistoryManager
) {
    // The id and messages are read before launching, so later changes to the chat are not part of
    // this save.
    val cardId = activeCardId.value
    val messages = chatMessages.map { PersonaCardChatHistoryManager.ChatMessage(it.role, it.content, it.timestamp) }
    scope.launch { chatHistoryManager.saveChatHistory(cardId, messages) }
}

/**
 * Sends the user's text with the card's chat to the model; the streamed reply shows as it comes,
 * fields it sets are saved into the active card, and the chat is stored. At [messageLimit]
 * messages the warning shows instead.
 */
internal fun sendMessage(
    chatMessages: SnapshotStateList<CharacterChatMessage>,
    messageLimit: Int,
    scope: CoroutineScope,
    userInput: MutableState<String>,
    isGenerating: MutableState<Boolean>,
    showMessageLimitWarning: MutableState<Boolean>,
    context: Context,
    activeCardId: MutableState<String>,
    chatHistoryManager: PersonaCardChatHistoryManager,
    activeCard: MutableState<CharacterCard?>,
    listState: LazyListState,
    tag: String,
    characterCardManager: CharacterCardManager,
    allCharacterCards: MutableState<List<CharacterCard>>,
    editName: MutableState<String>,
    editDescription: MutableState<String>,
    editCharacterSetting: MutableState<String>,
    editOpeningStatement: MutableState<String>,
    editOtherContent: MutableState<String>,
    editAdvancedCustomPrompt: MutableState<String>,
    editMarks: MutableState<String>
) {
    // Blank or whitespace-only input does nothing and leaves the field as it was.
    val text = userInput.value.trim()
    if (text.isEmpty()) return
    // Replies count toward the limit too. Each send adds two messages, so from an empty chat with
    // a limit of 40, the twenty-first send shows the warning.
    if (chatMessages.size >= messageLimit) {
        showMessageLimitWarning.value = true
        return
    }
    // The instructions and the current card go first, as a user turn (the chat service has no system role).
    val history = listOf(ChatMessage("user", personaSystemPrompt(activeCard.value))) +
        chatMessages.map { ChatMessage(if (it.role == "user") "user" else "ai", it.content) }
    // Added after the history is built, so the history excludes the new text, which goes to the
    // service as its own argument.
    chatMessages.add(CharacterChatMessage(role = "user", content = text))
    userInput.value = ""
    isGenerating.value = true
    scope.launch {
        // The placeholder's index is read just before it is added. Each chunk replaces the message
        // at that index.
        val replyIndex = chatMessages.size
        chatMessages.add(CharacterChatMessage(role = "assistant", content = ""))
        val reply = StringBuilder()
        try {
            // Tools are off, so the reply is text only. Each chunk is appended, and the whole text
            // so far is written through a copy so the list sees a changed element.
            EnhancedAIService(context).sendMessage(text, history, enableTools = false).collect { chunk ->
                reply.append(chunk)
                chatMessages[replyIndex] = chatMessages[replyIndex].copy(content = reply.toString())
            }
            // The card is read after the stream ends, so the fields apply to whichever card is
            // active at that point.
            val card = activeCard.value
            val updated = card?.let { applyPersonaFields(it, reply.toString()) }
            if (updated != null) {
                // The card is stored first. After that come the shared state, a fresh card list
                // and the edit fields, so the screen matches the stored card.
                characterCardManager.updateCharacterCard(updated)
                activeCard.value = updated
                allCharacterCards.value = characterCardManager.getAllCharacterCards()
                editName.value = updated.name
                editDescription.value = updated.description
                editCharacterSetting.value = updated.characterSetting
                editOpeningStatement.value = updated.openingStatement
                editOtherContent.value = updated.otherContentChat
                editAdvancedCustomPrompt.value = updated.advancedCustomPrompt
                editMarks.value = updated.marks
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            AppLogger.e(tag, "Persona generation failed", e)
            // The placeholder, along with any partial text, is replaced by the error message,
            // which is then saved with the chat.
            chatMessages[replyIndex] = chatMessages[replyIndex].copy(
                content = context.getString(R.string.persona_generation_failed, e.message ?: e.toString())
            )
        } finally {
            isGenerating.value = false
            // NonCancellable takes the place of the scope's job, so the save is still launched
            // when the generation was cancelled.
            saveChatHistory(CoroutineScope(scope.coroutineContext + NonCancellable), activeCardId, chatMessages, chatHistoryManager)
            // Scrolls to the end of the list. Any failure, including cancellation, is ignored so
            // the finally block completes.
            runCatching { listState.animateScrollToItem(chatMessages.size) }
        }
    }
}

/** Chat with the model to fill the active character card. */
@Composable
fun PersonaCardGenerationScreen() {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // The log tag passed to sendMessage for failure logs.
    val tag = "PersonaCardGeneration"
    val characterCardManager = remember { CharacterCardManager.getInstance(context) }
    val tagManager = remember { PromptTagManager.getInstance(context) }
    val chatHistoryManager = remember { PersonaCardChatHistoryManager(context) }
    val chatMessages = remember { mutableStateListOf<CharacterChatMessage>() }
    val allCharacterCards = remember { mutableStateOf<List<CharacterCard>>(emptyList()) }
    val allTags = remember { mutableStateOf<List<PromptTag>>(emptyList()) }
    // Empty until the load steps below set the active card.
    val activeCardId = remember { mutableStateOf("") }
    val activeCard = remember { mutableStateOf<CharacterCard?>(null) }
    // Local copies of the card fields, shown on screen. Load fills them, and they are overwritten
    // when a reply updates the card.
    val editName = remember { mutableStateOf("") }
    val editDescription = remember { mutableStateOf("") }
    val editCharacterSetting = remember { mutableStateOf("") }
    val editOpeningStatement = remember { mutableStateOf("") }
    val editOtherContent = remember { mutableStateOf("") }
    val editAdvancedCustomPrompt = remember { mutableStateOf("") }
    val editMarks = remember { mutableStateOf("") }
    val userInput = remember { mutableStateOf("") }
    val isGenerating = remember { mutableStateOf(false) }
    val showMessageLimitWarning = remember { mutableStateOf(false) }
    val showClearHistoryConfirm = remember { mutableStateOf(false) }
    val listState = rememberLazyListState()

    // Runs once per entry into composition. The init step gets the card and tag lists and the
    // active id before the card and its history are loaded and applied, in that order.
    LaunchedEffect(Unit) {
        CharacterCardsReviewApplyInit(CharacterCardsReviewLoadInit(characterCardManager, tagManager), allCharacterCards, allTags, activeCardId)
        val (card, history) = CharacterCardsReviewLoadCard(characterCardManager, chatHistoryManager, activeCardId)
        CharacterCardsReviewApplyCard(
            card, chatMessages, history, context, activeCard, editName, editDescription, editCharacterSetting,
            editOpeningStatement, editOtherContent, editAdvancedCustomPrompt, editMarks
        )
    }

    Column(Modifier.fillMaxSize().padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The title follows editName, so it changes as soon as a reply renames the card.
            Text(editName.value, style = MaterialTheme.typography.titleMedium, modifier = Modifier.weight(1f))
            TextButton(onClick = { showClearHistoryConfirm.value = true }, content = personaCardGenerationScreenLambda15B(context))
        }
        LazyColumn(
            state = listState,
            modifier = Modifier.weight(1f).fillMaxWidth(),
            contentPadding = PaddingValues(4.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp)
        ) {
            // User messages are labelled as the user. Every other message takes the card's current
            // name.
            items(chatMessages) { message ->
                ElevatedCard(Modifier.fillMaxWidth()) {
                    Column(Modifier.padding(10.dp)) {
                        Text(
                            if (message.role == "user") stringResource(R.string.persona_generation_you) else editName.value,
                            style = MaterialTheme.typography.labelSmall
                        )
                        Text(message.content)
                    }
                }
            }
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            OutlinedTextField(
                value = userInput.value,
                onValueChange = PersonaCardUserInputSetter(userInput),
                modifier = Modifier.weight(1f),
                placeholder = { PersonaCardGeneratingLabel(context, isGenerating)() },
                enabled = !isGenerating.value
            )
            IconButton(
                onClick = PersonaCardSendAction(
                    isGenerating, chatMessages, 40, scope, userInput, showMessageLimitWarning, context, activeCardId,
                    chatHistoryManager, activeCard, listState, tag, characterCardManager, allCharacterCards, editName,
                    editDescription, editCharacterSetting, editOpeningStatement, editOtherContent, editAdvancedCustomPrompt, editMarks
                ),
                content = { PersonaCardSendIcon(context, isGenerating)() }
            )
        }
    }

    // The confirm action gets the clear-confirm flag as well as its own flag.
    if (showMessageLimitWarning.value) {
        AlertDialog(
            onDismissRequest = PersonaCardGenerationScreenLambda11A(showMessageLimitWarning),
            text = { Text(stringResource(R.string.persona_generation_message_limit)) },
            confirmButton = {
                TextButton(
                    onClick = PersonaCardGenerationScreenLambda10A(showMessageLimitWarning, showClearHistoryConfirm),
                    content = personaCardGenerationScreenLambda10B(context)
                )
            },
            dismissButton = {
                TextButton(onClick = PersonaCardGenerationScreenLambda11A(showMessageLimitWarning), content = personaCardGenerationScreenLambda11B(context))
            }
        )
    }
    // Confirming gets the chat, the history manager and the active card id and card.
    if (showClearHistoryConfirm.value) {
        AlertDialog(
            onDismissRequest = PersonaCardGenerationScreenLambda16A(showClearHistoryConfirm),
            text = { Text(stringResource(R.string.persona_generation_clear_confirm)) },
            confirmButton = {
                TextButton(
                    onClick = PersonaCardGenerationScreenLambda15A(
                        scope, showClearHistoryConfirm, chatMessages, context, chatHistoryManager, activeCardId, activeCard
                    ),
                    content = personaCardGenerationScreenLambda15B(context)
                )
            },
            dismissButton = {
                TextButton(onClick = PersonaCardGenerationScreenLambda16A(showClearHistoryConfirm), content = personaCardGenerationScreenLambda16B(context))
            }
        )
    }
}
