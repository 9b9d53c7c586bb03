package com.ai.assistance.operit.api.chat.llmprovider

import com.ai.assistance.operit.core.tools.packTool.ToolPkgRegisteredAiProvider
import com.ai.assistance.operit.core.tools.packTool.ToolPkgRegisteredAiProviderHandler
import com.ai.assistance.operit.plugins.toolpkg.toolPkgPackageManager
import com.ai.assistance.operit.util.stream.Stream
import com.ai.assistance.operit.util.stream.stream
import kotlinx.coroutines.async
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.coroutineScope
import org.json.JSONArray
import org.json.JSONObject

/**
 * A chat model provider a tool package supplies: each request runs one of the provider's
 * JavaScript hooks in the package's main script (sendMessage, listModels, testConnection,
 * calculateInputTokens). Intermediate results of sendMessage that carry a "chunk" (or "content")
 * stream into the reply; the hook's final value is the reply when nothing was streamed.
 */
class ToolPkgJsAiProviderService(
    val provider: Provider,
    val modelName: String = "",
    val executionChatId: String? = null,
    val mainHookRunnerOverride: MainHookRunner? = null
) : AIService {
    /** The provider [registered] by the container [containerPackageName]. */
    data class Provider(val containerPackageName: String, val registered: ToolPkgRegisteredAiProvider) {
        val providerId: String get() = registered.id
    }

    /** Runs a main-script hook instead of the package manager; null falls back to it. */
    fun interface MainHookRunner {
        fun run(
            toolPkgId: String,
            functionName: String,
            event: String,
            eventName: String,
            inlineFunctionSource: String?,
            eventPayload: Map<String, Any?>,
            runtimeContextKey: String?,
            runtimeContextType: String?,
            onIntermediateResult: ((Any?) -> Unit)?
        ): Result<Any?>?
    }

    /** A decoded hook value: plain text, a number, a list, or an object of fields. */
    data class ProviderHookValue(val value: Any?) {
        val fields: Map<*, *> get() = value as? Map<*, *> ?: emptyMap<String, Any?>()
        val text: String?
            get() = when (value) {
                null -> null
                is Map<*, *> -> (value["chunk"] ?: value["content"] ?: value["text"])?.toString()
                else -> value.toString()
            }
    }

    /** Hooks of one provider share one engine, kept apart from the package's other hooks. */
    val providerRuntimeContextKey: String get() = "${provider.containerPackageName}#provider:${provider.providerId}"

    fun decodeProviderHookValue(value: Any?): ProviderHookValue = ProviderHookValue(value)

    @Volatile private var lastInputTokens = 0
    @Volatile private var lastOutputTokens = 0
    @Volatile private var cancelled = false

    override val inputTokenCount: Int get() = lastInputTokens
    override val outputTokenCount: Int get() = lastOutputTokens
    override val lastToolCalls: List<ProviderToolCall> get() = emptyList()

    private suspend fun call(
        handler: ToolPkgRegisteredAiProviderHandler,
        event: String,
        payload: JSONObject,
        onIntermediateResult: (suspend (ProviderHookValue) -> Unit)? = null
    ): ProviderHookValue = invokeProviderFunction(handler.function, event, handler.functionSource, payload, onIntermediateResult)

    private fun messagesJson(messages: List<ProviderMessage>) =
        JSONArray(messages.map { JSONObject().put("role", it.role).put("content", it.content) })

    override suspend fun sendMessage(messages: List<ProviderMessage>, toolNames: List<String>): Stream<String> = stream {
        cancelled = false
        val reply = StringBuilder()
        val payload = JSONObject().put("model", modelName).put("messages", messagesJson(messages)).put("tools", JSONArray(toolNames))
        // Pieces pass through a channel so they are emitted from this stream's own coroutine.
        val pieces = Channel<String>(Channel.UNLIMITED)
        val result = coroutineScope {
            val hook = async {
                try {
                    call(provider.registered.sendMessageHandler, "sendMessage", payload) { piece ->
                        piece.text.takeIf { piece.value is Map<*, *> && !cancelled }?.let { pieces.trySend(it) }
                    }
                } finally {
                    pieces.close()
                }
            }
            for (text in pieces) {
                reply.append(text)
                emit(text)
            }
            hook.await()
        }
        if (reply.isEmpty() && !cancelled) result.text?.let { reply.append(it); emit(it) }
        lastInputTokens = (result.fields["inputTokens"] as? Number)?.toInt()
            ?: messages.sumOf { OpenAIProvider.estimateTokens(it.content) }
        lastOutputTokens = (result.fields["outputTokens"] as? Number)?.toInt() ?: OpenAIProvider.estimateTokens(reply.toString())
    }

    /** Model names the provider offers. */
    suspend fun listModels(): List<String> {
        val value = call(provider.registered.listModelsHandler, "listModels", JSONObject()).value
        return ((value as? Map<*, *>)?.get("models") ?: value).let { it as? List<*> }.orEmpty()
            .map { (it as? Map<*, *>)?.get("id") ?: it }.map { it.toString() }
    }

    /** The hook's answer: success unless it returns false or an object with success false. */
    suspend fun testConnection(): Result<String> = runCatching {
        val value = call(provider.registered.testConnectionHandler, "testConnection", JSONObject().put("model", modelName))
        val ok = value.value != false && value.fields["success"] != false
        if (!ok) throw IllegalStateException(value.fields["message"]?.toString() ?: "Connection test failed")
        value.fields["message"]?.toString() ?: value.text.orEmpty()
    }

    suspend fun calculateInputTokens(messages: List<ProviderMessage>): Int {
        val value = call(provider.registered.calculateInputTokensHandler, "calculateInputTokens",
            JSONObject().put("model", modelName).put("messages", messagesJson(messages))).value
        return ((value as? Map<*, *>)?.get("tokens") ?: value).let { (it as? Number)?.toInt() ?: it?.toString()?.toIntOrNull() ?: 0 }
    }

    override fun cancelStreaming() {
        cancelled = true
    }

    companion object {
        /** Model-config endpoints of the form "toolpkg:CONTAINER/PROVIDER" name a package's provider. */
        const val ENDPOINT_SCHEME = "toolpkg:"

        fun forEndpoint(endpoint: String, modelName: String): ToolPkgJsAiProviderService {
            val (container, providerId) = endpoint.removePrefix(ENDPOINT_SCHEME).trim('/').split('/', limit = 2)
                .let { it[0] to it.getOrElse(1) { "" } }
            val registered = toolPkgPackageManager().getToolPkgAiProviders(container).firstOrNull { it.id == providerId }
                ?: throw IllegalStateException("No AI provider $providerId in tool package $container")
            return ToolPkgJsAiProviderService(Provider(container, registered), modelName)
        }
    }
}
