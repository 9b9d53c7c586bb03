/*
 * Tests tool-call handling through the AI service and finds out whether the model needs strict
 * tool calls. If the config already enables strict mode, it sends one request replaying a call to
 * the listed echo tool. Otherwise it first sends a probe naming a tool that is not in the list. If
 * the probe fails, it shows a notification that strict tool calls are required and then retries
 * with echo.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import com.ai.assistance.operit.R
import com.ai.assistance.operit.api.chat.llmprovider.AIService
import com.ai.assistance.operit.data.model.ModelConfigData
import com.ai.assistance.operit.data.model.ModelParameter
import com.ai.assistance.operit.data.model.ToolParameterSchema
import com.ai.assistance.operit.data.model.ToolPrompt
import kotlinx.coroutines.CoroutineScope

internal class StrictToolCallTest(
    private val configForTest: ModelConfigData,
    private val launchScope: CoroutineScope,
    private val context: Context,
    private val service: AIService,
    private val parameters: List<ModelParameter<*>>,
    private val scope: CoroutineScope,
    private val confirmMessage: MutableState<String>,
    private val showSaveSuccessMessage: MutableState<Boolean>
) {

    suspend operator fun invoke() {
        // Declares the single echo tool with one required string parameter, "text", which matches
        // the param used in the replayed history.
        val tools = listOf(
            ToolPrompt(
                name = "echo",
                description = "Echoes the provided text.",
                parameters = listOf(
                    ToolParameterSchema("text", "string", "Text to echo.", true)
                )
            )
        )
        // With strict mode already on, no probe is sent, and a failure of the echo request
        // propagates to the caller.
        if (configForTest.strictToolCall) {
            runToolCallTest(service, context, parameters, tools, "echo")
            return
        }

        // Probe with a tool name that is not in the tool list; a failure means strict tool calls are required
        val strictProbe = runCatching {
            runToolCallTest(service, context, parameters, tools, "strict_probe_unlisted_tool")
        }
        // When the probe succeeds, the method ends without an echo request. Only a probe failure
        // leads to the notification and the second request, whose failure is not caught.
        if (strictProbe.isFailure) {
            showNotification(
                scope = scope,
                confirmMessage = confirmMessage,
                showSaveSuccessMessage = showSaveSuccessMessage,
                context.getString(R.string.strict_tool_call_required)
            )
            runToolCallTest(service, context, parameters, tools, "echo")
        }
    }

    private suspend fun runToolCallTest(
        service: AIService,
        context: Context,
        parameters: List<ModelParameter<*>>,
        tools: List<ToolPrompt>,
        toolName: String
    ) {
        // Builds a fake completed round in which the assistant calls toolName with text "ping" and
        // a user-role turn returns "pong". The request therefore carries a prior tool call under
        // that name.
        val history = mutableListOf<Pair<String, String>>().apply {
            add("system" to "You are a helpful assistant.")
            add("assistant" to "<tool name=\"$toolName\"><param name=\"text\">ping</param></tool>")
            add("user" to "<tool_result name=\"$toolName\" status=\"success\"><content>pong</content></tool_result>")
        }
        // The non-streaming flow is fully collected, so this returns only after the response ends
        // and throws if the service fails.
        service.sendMessage(
            context = context,
            message = "Hi",
            chatHistory = history,
            modelParameters = parameters,
            stream = false,
            availableTools = tools
        ).collect { }
    }
}
