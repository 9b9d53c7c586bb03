/*
 * Runs one chat turn as a stream. sendMessage reads the config for configId, builds a provider
 * through providerFactory (by default createProvider) and turns the chat history into provider
 * messages. It then loops over rounds of model reply and tool execution, emitting reply chunks and
 * tool blocks into the same stream while inputProcessingState tracks the phase. Token counts are
 * summed across rounds, and each round's counts are recorded on statsScope without waiting.
 * currentProvider holds the streaming provider so cancelConversation can stop it; the companion
 * also derives the request extras from the config's custom and thinking parameters.
 */
package com.ai.assistance.operit.api.chat

import com.ai.assistance.operit.core.chat.AIMessageManager
import com.ai.assistance.operit.core.chat.MemoryStatusTagRemover
import android.content.Context
import com.ai.assistance.operit.api.chat.llmprovider.AIService
import com.ai.assistance.operit.api.chat.llmprovider.MNNProvider
import com.ai.assistance.operit.api.chat.llmprovider.OpenAIProvider
import com.ai.assistance.operit.api.chat.llmprovider.ProviderMessage
import com.ai.assistance.operit.api.chat.llmprovider.ToolPkgJsAiProviderService
import com.ai.assistance.operit.core.tools.AIToolHandler
import com.ai.assistance.operit.data.model.ApiProviderType
import com.ai.assistance.operit.data.model.ChatMessage
import com.ai.assistance.operit.data.model.CustomParameterData
import com.ai.assistance.operit.data.model.FunctionType
import com.ai.assistance.operit.data.model.InputProcessingState
import com.ai.assistance.operit.data.model.ModelConfigData
import com.ai.assistance.operit.data.preferences.ApiPreferences
import com.ai.assistance.operit.data.preferences.ModelConfigManager
import com.ai.assistance.operit.data.stats.TokenUsageRepository
import com.ai.assistance.operit.ui.permissions.ToolPermissionSystem
import com.ai.assistance.operit.util.AppLogger
import com.ai.assistance.operit.util.stream.Stream
import com.ai.assistance.operit.util.stream.stream
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/**
 * Sends one chat turn to the model of the active config and streams the reply. Tool calls in a
 * reply run through [AIToolHandler]; their results go back to the model until it answers in text
 * (at most [MAX_TOOL_ROUNDS] rounds). Tool calls and results appear in the streamed text as
 * `<tool>` / `<tool_result>` blocks.
 */
class EnhancedAIService(
    private val context: Context,
    private val providerFactory: (ModelConfigData, Map<String, String>) -> AIService = { config, headers ->
        createProvider(config, headers, context)
    }
) {
    private val modelConfigManager = ModelConfigManager(context)
    private val toolHandler = AIToolHandler.getInstance(context)

    // Moves through Processing and Receiving to Completed or Error during a turn, and back to Idle
    // on cancellation or cancelConversation.
    private val _inputProcessingState = MutableStateFlow<InputProcessingState>(InputProcessingState.Idle)
    val inputProcessingState: StateFlow<InputProcessingState> = _inputProcessingState.asStateFlow()

    // Volatile so an id set on another thread through onConfigChanged is read by the next
    // sendMessage.
    @Volatile var configId: String = ModelConfigManager.DEFAULT_CONFIG_ID

    init {
        // Registers in a weakly keyed set, so refreshAllServices can reach this instance without
        // keeping it alive.
        synchronized(liveServices) { liveServices.add(this) }
    }
    // Set when a turn builds its provider and cleared when the turn ends or the config changes;
    // only cancelConversation reads it.
    @Volatile private var currentProvider: AIService? = null

    /** Token statistics are written beside the reply, so a slow store never holds the reply open. */
    private val statsScope = kotlinx.coroutines.CoroutineScope(kotlinx.coroutines.SupervisorJob() + kotlinx.coroutines.Dispatchers.IO)

    /** Input / output tokens of the last turn. */
    var inputTokenCount: Int = 0
        // Reset at the start of each turn and summed over all of its rounds: two rounds of 100 and
        // 150 input tokens leave inputTokenCount at 250.
        private set
    var outputTokenCount: Int = 0
        private set

    /** Called when the active model config changed: the next turn builds a new provider. */
    fun onConfigChanged(newConfigId: String = configId) {
        configId = newConfigId
        // sendMessage builds its provider each turn from configId anyway; clearing this means a
        // later cancelConversation no longer reaches a provider built for the old config.
        currentProvider = null
    }

    // Needs a stored config for configId. If it is missing, the IllegalStateException goes through
    // the generic catch, setting the state to Error and failing the stream.
    suspend fun sendMessage(
        message: String,
        chatHistory: List<ChatMessage>,
        enableTools: Boolean = true
    ): Stream<String> = stream {
        _inputProcessingState.value = InputProcessingState.Processing("Connecting to the AI service")
        try {
            val config = modelConfigManager.getModelConfig(configId)
                ?: throw IllegalStateException("Model config not found: $configId")
            val headers = OpenAIProvider.parseCustomHeaders(ApiPreferences.getInstance(context).getCustomHeaders())
            val provider = providerFactory(config, headers).also { currentProvider = it }
            // A summary stands in for the messages before it.
            val messages = chatHistory.drop(maxOf(0, chatHistory.indexOfLast { it.sender == "summary" }))
                .filter { it.sender == "user" || it.sender == "ai" || it.sender == "summary" }
                .map { ProviderMessage(if (it.sender == "ai") "assistant" else "user",
                    when (it.sender) {
                        "summary" -> "Summary of the earlier conversation:\n${it.content}"
                        // The model's memory of its own replies leaves out their status tags.
                        "ai" -> MemoryStatusTagRemover(it.content)
                        else -> it.content
                    }) }
                .toMutableList()
            // The history sent is the user, ai and summary entries from the last summary on. For
            // [user A, ai B, summary S, user C], indexOfLast gives 2 and drop(2) leaves [S, C].
            // With no summary, indexOfLast is -1 and maxOf keeps everything. The new message goes
            // last.
            messages.add(ProviderMessage("user", message))
            if (enableTools) {
                AIMessageManager.initialize(context)
                // The warmup block is sent only when tools are enabled and it is non-null, as a
                // system message placed at index 0.
                AIMessageManager.buildPackageWarmupBlock(chatHistory)?.let { messages.add(0, ProviderMessage("system", it)) }
            }
            // An empty list offers no functions to the model.
            val toolNames = if (enableTools) toolHandler.getAllToolNames() else emptyList()
            inputTokenCount = 0
            outputTokenCount = 0
            // The loop ends when a reply asks for no tools or a round limit is hit. With
            // MAX_TOOL_ROUNDS at 5, round reaches 5 after the fifth tool round, so the sixth model
            // request is the last one and its tool calls are not run.
            var round = 0
            while (true) {
                val replyText = StringBuilder()
                // replyText starts empty each round, so the state switches to Receiving on each
                // round's first chunk; every chunk is both buffered for the history and emitted.
                provider.sendMessage(messages, toolNames).collect { chunk ->
                    if (replyText.isEmpty()) _inputProcessingState.value = InputProcessingState.Receiving("Receiving the reply")
                    replyText.append(chunk)
                    emit(chunk)
                }
                inputTokenCount += provider.inputTokenCount
                outputTokenCount += provider.outputTokenCount
                // Copied into locals so the launched recording keeps this round's numbers even
                // after the provider's counters change in the next round.
                val (roundInput, roundOutput) = provider.inputTokenCount to provider.outputTokenCount
                statsScope.launch { recordTokenUsage(config, roundInput, roundOutput) }
                // Read only after the stream has ended, as AIService requires.
                val calls = provider.lastToolCalls
                if (calls.isEmpty() || !enableTools || round >= MAX_TOOL_ROUNDS) break
                round++
                messages.add(ProviderMessage("assistant", replyText.toString(), toolCalls = calls))
                // The assistant message carrying the calls is added before their results, and each
                // result message carries its call's id, so the model can pair them.
                for (call in calls) {
                    // Emitted before the tool runs, so a reader of the stream sees each call ahead
                    // of its result.
                    emit(toolCallXml(call.tool.name, call.tool.parameters.map { it.name to it.value }))
                    _inputProcessingState.value = InputProcessingState.Processing("Running tool ${call.tool.name}")
                    // The levels set in the tool permission settings decide whether the call runs.
                    val allowed = ToolPermissionSystem.getInstance(context).checkToolPermission(call.tool)
                    // A denied call is never executed and leaves result null.
                    val result = if (allowed) toolHandler.executeTool(call.tool) else null
                    // A denied call yields the permission message and a success result yields its
                    // text. A failed one yields its error, or "failed" when it has none.
                    val text = when {
                        result == null -> "Permission denied: the user does not allow the tool ${call.tool.name}"
                        result.success -> result.result.toString()
                        else -> result.error ?: "failed"
                    }
                    // A denied call counts as "error" in the emitted block, because
                    // result?.success is not true.
                    emit(toolResultXml(call.tool.name, result?.success == true, text))
                    messages.add(ProviderMessage("tool", text, toolCallId = call.id))
                }
            }
            _inputProcessingState.value = InputProcessingState.Completed
        } catch (e: CancellationException) {
            // Cancellation ends in Idle rather than Error and is rethrown, so the collector's
            // cancellation still propagates.
            _inputProcessingState.value = InputProcessingState.Idle
            throw e
        } catch (e: Exception) {
            AppLogger.e(TAG, "AI request failed", e)
            _inputProcessingState.value = InputProcessingState.Error(e.message ?: e.toString())
            // Rethrown after setting Error so the consumer of the stream also sees the failure.
            throw e
        } finally {
            // Runs on every exit, including errors and cancellation.
            currentProvider = null
        }
    }

    /** Adds one answered request to the token statistics ("PROVIDER:model" under the config). */
    private suspend fun recordTokenUsage(config: ModelConfigData, input: Int, output: Int) {
        try {
            // The key joins provider type and model name, such as "MNN:my-model", and the counts
            // are filed under the config id.
            TokenUsageRepository.recordRequest(context, "${config.apiProviderType.name}:${config.modelName}", config.id, input, output)
        } catch (e: CancellationException) {
            // Cancellation is rethrown; other failures are only logged, so a broken store never
            // reaches the reply.
            throw e
        } catch (e: Exception) {
            AppLogger.e(TAG, "Failed to record token usage", e)
        }
    }

    fun cancelConversation() {
        // Reaches only the provider of a turn in flight; between turns it just resets the state to
        // Idle.
        currentProvider?.cancelStreaming()
        _inputProcessingState.value = InputProcessingState.Idle
    }

    companion object {
        private const val TAG = "EnhancedAIService"
        const val MAX_TOOL_ROUNDS = 5

        /**
         * Weak keys let collected services drop out; every access synchronizes on the set.
         */
        private val liveServices = java.util.Collections.newSetFromMap(java.util.WeakHashMap<EnhancedAIService, Boolean>())

        /** Makes every live service build its provider anew from the stored config on the next turn. */
        @Suppress("UNUSED_PARAMETER")
        fun refreshAllServices(context: Context) {
            // The snapshot is taken under the lock and onConfigChanged runs outside it, so a
            // service registering meanwhile does not block.
            synchronized(liveServices) { liveServices.toList() }.forEach { it.onConfigChanged() }
        }

        /** The chat is the one function served by these services; other functions read their config per request. */
        fun refreshServiceForFunction(context: Context, functionType: FunctionType) {
            // For any other function type this does nothing.
            if (functionType == FunctionType.CHAT) refreshAllServices(context)
        }

        /** The MNN provider runs a downloaded local model; every other provider type speaks the OpenAI protocol. */
        fun createProvider(config: ModelConfigData, customHeaders: Map<String, String> = emptyMap(), context: Context? = null): AIService =
            if (config.apiProviderType == ApiProviderType.MNN && context != null) MNNProvider.forConfig(context, config)
            else if (config.apiEndpoint.startsWith(ToolPkgJsAiProviderService.ENDPOINT_SCHEME))
                /**
                 * Only the first comma-separated model name is used: "m1, m2" gives "m1". MNN
                 * needs a context; without one it falls through to the other branches.
                 */
                ToolPkgJsAiProviderService.forEndpoint(config.apiEndpoint, config.modelName.split(",").first().trim())
            else OpenAIProvider(
                config.apiEndpoint, config.apiKey, config.modelName.split(",").first().trim(),
                extraParameters = enabledParameters(config) + thinkingParameters(config),
                customHeaders = customHeaders
            )

        /** The chosen thinking option's value at the config's thinking path ("a.b" nests), or nothing. */
        fun thinkingParameters(config: ModelConfigData): Map<String, JsonElement> {
            // An empty map when no thinking option matches thinkingOptionId.
            val option = config.thinkingOptions.firstOrNull { it.key == config.thinkingOptionId } ?: return emptyMap()
            // Segments are trimmed and blanks dropped: " a . b " gives [a, b], and a blank path
            // gives none.
            val path = config.thinkingParameterPath.split('.').map { it.trim() }.filter { it.isNotEmpty() }
            if (path.isEmpty()) return emptyMap()
            // The option value is parsed as JSON when it can be, else sent as a string: "true"
            // becomes a boolean and "high" a string.
            val value = runCatching { Json.parseToJsonElement(option.value) }.getOrElse { JsonPrimitive(option.value) }
            // foldRight wraps the value from the innermost name outward: path [a, b, c] with value
            // v gives {a: {b: {c: v}}}.
            return mapOf(path.first() to path.drop(1).foldRight(value) { name, inner -> JsonObject(mapOf(name to inner)) })
        }

        /** The config's enabled request parameters as JSON values (OBJECT ones parsed from their text). */
        fun enabledParameters(config: ModelConfigData): Map<String, JsonElement> {
            // No parameters at all while custom parameters are switched off.
            if (!config.enableCustomParameters) return emptyMap()
            // Stored text that does not parse yields no parameters rather than an error.
            val stored = runCatching {
                Json.decodeFromString(ListSerializer(CustomParameterData.serializer()), config.customParameters)
            }.getOrDefault(emptyList())
            // Only enabled parameters with a non-blank apiName count, and one whose current value
            // fails or is null is skipped.
            return stored.filter { it.isEnabled && it.apiName.isNotBlank() }.mapNotNull { p ->
                val value = runCatching { p.toModelParameter().currentValue }.getOrNull() ?: return@mapNotNull null
                // OBJECT values are parsed from their text, falling back to a string; numbers and
                // booleans keep their JSON types. With duplicate apiNames, toMap keeps the last.
                p.apiName to when (p.valueType) {
                    "OBJECT" -> runCatching { Json.parseToJsonElement(value.toString()) }.getOrElse { JsonPrimitive(value.toString()) }
                    "INT", "FLOAT" -> JsonPrimitive(value as Number)
                    "BOOLEAN" -> JsonPrimitive(value as Boolean)
                    else -> JsonPrimitive(value.toString())
                }
            }.toMap()
        }

        /**
         * "&" is replaced first so the entities added afterwards are not escaped again: "<"
         * becomes "&lt;", not "&amp;lt;".
         */
        private fun escape(s: String) = s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")

        /**
         * For name "read" and param ("path", "a<b"), this gives a newline, then <tool
         * name="read"><param name="path">a&lt;b</param></tool>, then a newline.
         */
        fun toolCallXml(name: String, params: List<Pair<String, String>>): String =
            "\n<tool name=\"$name\">" + params.joinToString("") { "<param name=\"${it.first}\">${escape(it.second)}</param>" } + "</tool>\n"

        /**
         * Status is "success" or "error", and the escaped text sits inside <content>.
         */
        fun toolResultXml(name: String, success: Boolean, text: String): String =
            "<tool_result name=\"$name\" status=\"${if (success) "success" else "error"}\"><content>${escape(text)}</content></tool_result>\n"
    }
}
