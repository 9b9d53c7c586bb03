package com.ai.assistance.operit.api.chat.llmprovider

import android.content.Context
import com.ai.assistance.operit.data.model.AITool
import com.ai.assistance.operit.data.model.ModelParameter
import com.ai.assistance.operit.data.model.ToolPrompt
import com.ai.assistance.operit.util.stream.Stream

/** One message sent to a model: role "system", "user", "assistant" or "tool". */
data class ProviderMessage(
    val role: String,
    val content: String,
    val toolCallId: String? = null,
    val toolCalls: List<ProviderToolCall> = emptyList()
)

/** A tool call a model asked for in its reply. */
data class ProviderToolCall(val id: String, val tool: AITool)

/** A chat model provider: streams the reply text of one request. */
interface AIService {
    /** Input and output token counts of the last request. */
    val inputTokenCount: Int
    val outputTokenCount: Int

    /** Tool calls the last reply asked for (read after its stream has ended). */
    val lastToolCalls: List<ProviderToolCall>

    /** [toolNames] are offered to the model as callable functions. */
    suspend fun sendMessage(messages: List<ProviderMessage>, toolNames: List<String> = emptyList()): Stream<String>

    /**
     * One message after a (role, content) history, offering [availableTools]. The request
     * parameters come from the provider's config, so [modelParameters] and [stream] change nothing.
     */
    suspend fun sendMessage(
        context: Context,
        message: String,
        chatHistory: List<Pair<String, String>>,
        modelParameters: List<ModelParameter<*>> = emptyList(),
        stream: Boolean = true,
        availableTools: List<ToolPrompt> = emptyList()
    ): Stream<String> = sendMessage(
        chatHistory.map { (role, content) -> ProviderMessage(role, content) } + ProviderMessage("user", message),
        availableTools.map { it.name }
    )

    fun cancelStreaming()
}
