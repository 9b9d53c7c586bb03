/*
 * Runs one provider hook function of a tool package and turns its raw result into a
 * ProviderHookValue. The call goes to mainHookRunnerOverride when that yields a result, and
 * otherwise to the package manager's main hook runner. Intermediate results pass through an
 * unbounded channel to a collector coroutine, which decodes each one and hands it to the caller's
 * callback. The finally block closes the channel and joins the collector, so every queued
 * intermediate result is delivered before the call returns or throws.
 */
package com.ai.assistance.operit.api.chat.llmprovider

import com.ai.assistance.operit.plugins.toolpkg.decodeToolPkgHookResult
import com.ai.assistance.operit.plugins.toolpkg.jsonObjectToMap
import com.ai.assistance.operit.plugins.toolpkg.toolPkgPackageManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

internal suspend fun ToolPkgJsAiProviderService.invokeProviderFunction(
    functionName: String,
    event: String,
    functionSource: String?,
    eventPayload: JSONObject,
    onIntermediateResult: (suspend (ToolPkgJsAiProviderService.ProviderHookValue) -> Unit)?
): ToolPkgJsAiProviderService.ProviderHookValue = coroutineScope {
  // The channel exists only when a callback is given; with no callback, no collector starts and
  // the hook receives a null sender.
  val intermediateChannel = onIntermediateResult?.let { Channel<Any?>(Channel.UNLIMITED) }
  // Forwards intermediate hook results to the caller while the hook is still running.
  val collectJob = intermediateChannel?.let {
    launch(Dispatchers.IO) {
      for (entry in it) {
        if (onIntermediateResult != null) {
          onIntermediateResult(decodeProviderHookValue(decodeToolPkgHookResult(entry)))
        }
      }
    }
  }
  try {
    val raw = withContext(Dispatchers.IO) {
      val sendIntermediateResult =
        intermediateChannel?.let { channel -> { value: Any? -> channel.trySend(value); Unit } }
      mainHookRunnerOverride?.run(
        toolPkgId = provider.containerPackageName,
        functionName = functionName,
        event = event,
        eventName = "${provider.providerId}:$event",
        inlineFunctionSource = functionSource,
        eventPayload = jsonObjectToMap(JSONObject(eventPayload.toString()).put("chatId", executionChatId)),
        runtimeContextKey = providerRuntimeContextKey,
        "provider",
        onIntermediateResult = sendIntermediateResult,
      ) ?: toolPkgPackageManager().runToolPkgMainHook(
        containerPackageName = provider.containerPackageName,
        functionName = functionName,
        event = event,
        eventName = "${provider.providerId}:$event",
        inlineFunctionSource = functionSource,
        eventPayload = jsonObjectToMap(JSONObject(eventPayload.toString()).put("chatId", executionChatId)),
        onIntermediateResult = sendIntermediateResult,
        runtimeContextKey = providerRuntimeContextKey,
        runtimeContextType = "provider",
        detached = false,
      )
    }
    // A failed hook Result is rethrown by getOrThrow; a null value is passed to
    // decodeProviderHookValue as null.
    decodeProviderHookValue(raw.getOrThrow()?.let { decodeToolPkgHookResult(it) })
  } finally {
    // Closing the channel ends the collector's for loop; without it the join, and the enclosing
    // coroutineScope, would wait forever.
    intermediateChannel?.close()
    collectJob?.join()
  }
}
