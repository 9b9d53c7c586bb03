package com.ai.assistance.operit.core.chat

import android.content.Context
import com.ai.assistance.operit.api.chat.EnhancedAIService
import com.ai.assistance.operit.core.tools.AIToolHandler
import com.ai.assistance.operit.data.model.ChatMessage
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Job

/**
 * Message-level helpers of the chat: the running turns of each chat (so they can be stopped and
 * cleared) and the package warm-up block that re-activates the tool packages a chat uses most.
 */
object AIMessageManager {
    private const val WARMUP_PACKAGE_LIMIT = 3
    private val TOOL_CALL = Regex("<tool name=\"([^\"]+)\">(.*?)</tool>", RegexOption.DOT_MATCHES_ALL)
    private val PACKAGE_PARAM = Regex("<param name=\"package_name\">([^<]+)</param>")

    lateinit var context: Context
        private set
    val toolHandler: AIToolHandler get() = AIToolHandler.getInstance(context)

    /** The job of the turn running in each chat, and the AI service it streams from. */
    val activeMessageProcessingControllerByChatId = ConcurrentHashMap<String, Job>()
    val activeEnhancedAiServiceByChatId = ConcurrentHashMap<String, EnhancedAIService>()

    data class PackageUsageStat(val packageName: String, val count: Int)

    fun initialize(context: Context) {
        if (!this::context.isInitialized) this.context = context.applicationContext ?: context
    }

    fun indentBlock(text: String, indent: String): String = text.lines().joinToString("\n") { indent + it }

    /** Tool packages the messages used ("pkg:tool" calls and use_package calls), most used first. */
    fun topUsedPackages(messages: List<ChatMessage>, limit: Int = WARMUP_PACKAGE_LIMIT): List<PackageUsageStat> {
        val counters = LinkedHashMap<String, PackageUsageCounter>()
        messages.filter { it.sender == "ai" }.forEach { message ->
            TOOL_CALL.findAll(message.content).forEach { call ->
                val toolName = call.groupValues[1]
                val packageName = when {
                    toolName == "use_package" -> PACKAGE_PARAM.find(call.groupValues[2])?.groupValues?.get(1)?.trim()
                    ':' in toolName -> toolName.substringBefore(':')
                    else -> null
                }
                if (!packageName.isNullOrBlank()) {
                    counters.getOrPut(packageName) { PackageUsageCounter(0, counters.size) }.count++
                }
            }
        }
        return counters.entries.sortedWith(FirstSeenOrderComparator(CountDescendingComparator()))
            .take(limit).map { PackageUsageStat(it.key, it.value.count) }
    }

    /** The warm-up block for a chat's prompt, or null when the chat used no tool package. */
    suspend fun buildPackageWarmupBlock(messages: List<ChatMessage>, useEnglish: Boolean = true): String? {
        val top = topUsedPackages(messages)
        if (top.isEmpty()) return null
        return buildPackageWarmupBlockBody("Tool packages this chat uses most, activated again:", top, useEnglish)
    }

    /** Stops the turn running in [chatId] and forgets its stream state. */
    suspend fun cancelChat(chatId: String) {
        activeMessageProcessingControllerByChatId[chatId]?.cancel()
        activeEnhancedAiServiceByChatId[chatId]?.cancelConversation()
        clearResponseStreamState(chatId)
    }
}

private val STATUS_TAG = Regex("<status\\b[^>]*/>|<status\\b[^>]*>.*?</status>", RegexOption.DOT_MATCHES_ALL)

/** Text without the memory status tags (`<status .../>` or `<status ...>...</status>`) of a reply. */
fun removeStatusTags(text: String): String = STATUS_TAG.replace(text, "").trim()
