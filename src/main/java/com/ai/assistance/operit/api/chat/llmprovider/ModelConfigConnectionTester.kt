/*
 * Runs a chat probe first, then a tool-call probe when tool calls are enabled, then adds one item
 * per enabled direct media input. The order matters because the media items do not send anything
 * themselves: each one copies the chat probe's result. Every request goes through `probe`, which
 * turns an exception into a FAILED item but lets coroutine cancellation pass through. The provider
 * is built from the config once, and that one instance serves all probes.
 */
package com.ai.assistance.operit.api.chat.llmprovider

import android.content.Context
import com.ai.assistance.operit.R
import com.ai.assistance.operit.api.chat.EnhancedAIService
import com.ai.assistance.operit.data.model.ModelConfigData
import com.ai.assistance.operit.data.preferences.ApiPreferences
import com.ai.assistance.operit.data.preferences.ModelConfigManager
import kotlinx.coroutines.CancellationException

/** What a connection test checks. */
enum class ModelConnectionTestType {
    CHAT, TOOL_CALL, IMAGE, AUDIO, VIDEO;

    fun toLabelResId(): Int = when (this) {
        CHAT -> R.string.test_item_chat
        TOOL_CALL -> R.string.test_item_tool_call
        IMAGE -> R.string.test_item_image
        AUDIO -> R.string.test_item_audio
        VIDEO -> R.string.test_item_video
    }
}

/** PASSED: the model answered as asked; UNVERIFIED: it answered but the check could not be confirmed. */
enum class ModelConnectionTestOutcome { PASSED, UNVERIFIED, FAILED }

/**
 * Tests a model config against its API: a short chat request; a tool-call request when tool calls
 * are on; and one item per enabled direct media input, which the text-only provider cannot send,
 * so those stay UNVERIFIED once the chat works.
 */
object ModelConfigConnectionTester {
    data class Item(val type: ModelConnectionTestType, val outcome: ModelConnectionTestOutcome, val error: String? = null)
    data class Report(val items: List<Item>)

    const val PROBE_TOOL = "echo"

    @Suppress("UNUSED_PARAMETER")
    suspend fun run(
        context: Context,
        configManager: ModelConfigManager,
        config: ModelConfigData,
        onServiceResolved: (AIService) -> Unit = {}
    ): Report {
        // The stored header JSON is parsed leniently: bad JSON or blank names give no custom
        // headers rather than an error.
        val headers = OpenAIProvider.parseCustomHeaders(ApiPreferences.getInstance(context).getCustomHeaders())
        val service = EnhancedAIService.createProvider(config, headers, context)
        // Handed to the caller before any request is sent, so the caller already holds the service
        // while the probes run.
        onServiceResolved(service)
        val items = mutableListOf<Item>()
        val chat = probe(ModelConnectionTestType.CHAT) {
            val reply = StringBuilder()
            service.sendMessage(listOf(ProviderMessage("user", "Hi"))).collect { reply.append(it) }
            // A reply made only of tool calls still counts as an answer; only empty text with no
            // tool calls fails.
            if (reply.isBlank() && service.lastToolCalls.isEmpty()) throw IllegalStateException("Empty reply")
            ModelConnectionTestOutcome.PASSED
        }
        items += chat
        if (config.enableToolCall) {
            items += probe(ModelConnectionTestType.TOOL_CALL) {
                service.sendMessage(
                    listOf(ProviderMessage("user", "call tool $PROBE_TOOL with text=ping")), listOf(PROBE_TOOL)
                ).collect { }
                // The model answered but did not call `echo`, so the item is UNVERIFIED rather
                // than FAILED; a thrown error still becomes FAILED through `probe`.
                if (service.lastToolCalls.any { it.tool.name == PROBE_TOOL }) ModelConnectionTestOutcome.PASSED
                else ModelConnectionTestOutcome.UNVERIFIED
            }
        }
        val media = listOf(
            ModelConnectionTestType.IMAGE to config.enableDirectImageProcessing,
            ModelConnectionTestType.AUDIO to config.enableDirectAudioProcessing,
            ModelConnectionTestType.VIDEO to config.enableDirectVideoProcessing
        )
        // For example, if chat FAILED with "HTTP 401" and image and video are enabled, both media
        // items are FAILED and carry that same message; if chat passed, both are UNVERIFIED.
        media.filter { it.second }.forEach { (type, _) ->
            items += if (chat.outcome == ModelConnectionTestOutcome.FAILED) Item(type, ModelConnectionTestOutcome.FAILED, chat.error)
            else Item(type, ModelConnectionTestOutcome.UNVERIFIED)
        }
        return Report(items)
    }

    private suspend fun probe(type: ModelConnectionTestType, block: suspend () -> ModelConnectionTestOutcome): Item =
        try {
            Item(type, block())
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // An exception without a message falls back to `toString()`, which at least names the
            // exception class.
            Item(type, ModelConnectionTestOutcome.FAILED, e.message ?: e.toString())
        }
}
