/*
 * Runs summaries of a chat either on request or after a turn, and reports the turn's non-fatal
 * errors. Init hooks onTurnFinished, so every finished turn checks the active config's token and
 * message-count thresholds and may start a background summary for that chat. Both kinds of summary
 * go through runSummary, which streams the summary text from a fresh EnhancedAIService, inserts it
 * as a "summary" message through ChatHistoryDelegate.insertMessageAt, and passes the call's token
 * counts to a recorder supplied by the caller. isSummarizing is set for the duration of each run.
 */
package com.ai.assistance.operit.services.core

import android.content.Context
import com.ai.assistance.operit.api.chat.EnhancedAIService
import com.ai.assistance.operit.data.model.ChatMessage
import com.ai.assistance.operit.data.repository.loadMessagesAfterLatestSummaryInRange
import com.ai.assistance.operit.util.AppLogger
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Coordinates what follows a turn: summaries of the conversation (asked for by the user, or
 * started when the chat passes the config's summary thresholds) with their token counts, and the
 * turn's non-fatal errors shown as toasts.
 */
class MessageCoordinationDelegate(
    private val context: Context,
    private val coroutineScope: CoroutineScope,
    private val chatHistoryDelegate: ChatHistoryDelegate,
    private val apiConfigDelegate: ApiConfigDelegate,
    private val messageProcessingDelegate: MessageProcessingDelegate,
    val tokenStatsDelegate: TokenStatsDelegate,
    val uiStateDelegate: UiStateDelegate
) {
    /**
     * One job per chat id; an active entry blocks a second background summary of that chat, and
     * starting a new one overwrites the entry.
     */
    private val asyncSummaryJobs = ConcurrentHashMap<String, Job>()
    /**
     * One flag for all chats, set at the start of each run and cleared in its finally block.
     */
    private val _isSummarizing = MutableStateFlow(false)
    val isSummarizing: StateFlow<Boolean> = _isSummarizing.asStateFlow()

    init {
        coroutineScope.launch { messageProcessingDelegate.nonFatalErrorEvent.collect(NonFatalErrorCollector(this@MessageCoordinationDelegate)) }
        // Plain assignment, so this replaces any earlier onTurnFinished hook.
        messageProcessingDelegate.onTurnFinished = { chatId -> maybeStartAsyncSummary(chatId) }
    }

    /**
     * Summarizes the current chat's messages up to [upToIndex] (all when null) and puts the
     * summary message after them; the summary call's token counts are stored with the chat.
     */
    fun summarizeHistory(upToIndex: Int? = null): Job? {
        // With no current chat nothing is launched, and null is returned.
        val chatId = chatHistoryDelegate.currentChatId.value ?: return null
        // The shown list is read before the launch, so messages added during the summary call are
        // not included.
        val messages = chatHistoryDelegate.chatHistory.value
        // With 10 messages, upToIndex 4 gives end 5 (messages 0 to 4 summarized, summary placed at
        // index 5); upToIndex 20 is capped at 10, and null also gives 10.
        val end = (upToIndex?.plus(1) ?: messages.size).coerceAtMost(messages.size)
        return coroutineScope.launch {
            runSummary(chatId, messages.take(end), end) { input, output, window ->
                recordSummarizeHistoryTokenCounts(this@MessageCoordinationDelegate, chatId, input, output, window)
            }
        }
    }

    /** After a turn: starts a summary of [chatId] when the active config's thresholds are passed. */
    private fun maybeStartAsyncSummary(originalChatId: String) {
        val config = apiConfigDelegate.activeChatModelConfig.value ?: return
        if (!config.enableSummary) return
        if (asyncSummaryJobs[originalChatId]?.isActive == true) return
        asyncSummaryJobs[originalChatId] = coroutineScope.launch {
            // Reads the stored messages rather than the shown list, since the chat may no longer
            // be the current one.
            val messages = chatHistoryDelegate.chatHistoryManager.getChatHistory(originalChatId)?.messages ?: return@launch
            val sinceSummary = withContext(Dispatchers.IO) { chatHistoryDelegate.chatHistoryManager.loadMessagesAfterLatestSummaryInRange(originalChatId) }
            // contextLength is scaled by 1000 here: threshold 0.7 with contextLength 48 needs
            // 33600 estimated tokens, about 134400 characters.
            val byTokens = estimateTokens(sinceSummary) >= config.summaryTokenThreshold * config.contextLength * 1000
            // The message-count test counts only when the config enables it.
            val byCount = config.enableSummaryByMessageCount && sinceSummary.size >= config.summaryMessageCountThreshold
            if (!byTokens && !byCount) return@launch
            // Summarizes the whole stored list and appends the summary at its end.
            runSummary(originalChatId, messages, messages.size) { input, output, window ->
                recordAsyncSummaryTokenCounts(this@MessageCoordinationDelegate, originalChatId, input, output, window)
            }
        }
    }

    private suspend fun runSummary(
        chatId: String,
        messages: List<ChatMessage>,
        insertAt: Int,
        recordCounts: (Int, Int, Int) -> Unit
    ) {
        // Starts at the latest earlier summary, so the previous summary is fed into the new one.
        val toSummarize = messagesSinceLastSummary(messages)
        // Returns before the flag is set when only summaries or other senders would be sent.
        if (toSummarize.none { it.sender == "user" || it.sender == "ai" }) {
            uiStateDelegate.showToast(NOTHING_TO_SUMMARIZE)
            return
        }
        _isSummarizing.value = true
        try {
            // Set to the global active config id, not to a config that a character card binds to
            // the chat.
            val service = EnhancedAIService(context).apply { onConfigChanged(apiConfigDelegate.activeConfigId.value) }
            val summary = StringBuilder()
            // Tools are off for this call; the config's custom rules, if any, are added to the
            // prompt.
            service.sendMessage(summaryPrompt(apiConfigDelegate.activeChatModelConfig.value?.summaryCustomRules.orEmpty()), toSummarize, enableTools = false)
                .collect { summary.append(it) }
            val text = summary.toString().trim()
            // Returning here still runs the finally block and clears the flag.
            if (text.isEmpty()) {
                uiStateDelegate.showToast(SUMMARY_FAILED)
                return
            }
            val previous = messages.getOrNull(insertAt - 1)?.timestamp ?: 0L
            // Keeps the timestamp above the one before it: previous 1000 with a clock reading of
            // 900 gives 1001. Messages are matched by timestamp when they are updated or deleted.
            val summaryMessage = ChatMessage(sender = "summary", content = text, timestamp = maxOf(previous + 1, System.currentTimeMillis()))
            chatHistoryDelegate.insertMessageAt(chatId, insertAt, summaryMessage)
            // After the insert, so the window estimate counts from the latest summary onward.
            val remaining = chatHistoryDelegate.chatHistoryManager.getChatHistory(chatId)?.messages ?: emptyList()
            recordCounts(service.inputTokenCount, service.outputTokenCount, estimateTokens(messagesSinceLastSummary(remaining)))
        } catch (e: CancellationException) {
            // Rethrown so that cancelling the job is not shown as a failed summary.
            throw e
        } catch (e: Exception) {
            AppLogger.e(TAG, "Summary of chat $chatId failed", e)
            uiStateDelegate.showToast("$SUMMARY_FAILED: ${e.message}")
        } finally {
            _isSummarizing.value = false
        }
    }

    companion object {
        private const val TAG = "MessageCoordinationDelegate"
        private const val NOTHING_TO_SUMMARIZE = "Nothing to summarize"
        private const val SUMMARY_FAILED = "Summary failed"

        /** The last summary and the messages after it (all messages when there is none). */
        fun messagesSinceLastSummary(messages: List<ChatMessage>): List<ChatMessage> {
            // Example: [user, ai, summary, user] gives last = 2, so the result is [summary, user].
            val last = messages.indexOfLast { it.sender == "summary" }
            return if (last < 0) messages else messages.drop(last)
        }

        /** Rough token count of messages: about four characters a token. */
        fun estimateTokens(messages: List<ChatMessage>): Int = messages.sumOf { it.content.length } / 4

        /**
         * Blank rules add nothing; otherwise the rules go on a new line after the fixed
         * instruction.
         */
        private fun summaryPrompt(customRules: String): String =
            "Summarize the conversation so far in a few short paragraphs, keeping names, decisions and open tasks." +
                if (customRules.isBlank()) "" else "\n$customRules"
    }
}
