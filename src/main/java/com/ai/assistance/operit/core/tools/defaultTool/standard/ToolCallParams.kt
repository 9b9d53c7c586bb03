/*
 * Lets the standard tools read AITool parameters as text, int or boolean and build success or
 * failure results. guarded wraps a tool body so that a missing required parameter, or any other
 * exception, comes back as a failed result.
 */
package com.ai.assistance.operit.core.tools.defaultTool.standard

import com.ai.assistance.operit.core.tools.StringResultData
import com.ai.assistance.operit.core.tools.ToolResultData
import com.ai.assistance.operit.data.model.AITool
import com.ai.assistance.operit.data.model.ToolResult

/** Parameter lookup and result building shared by the standard tools. */
internal fun AITool.param(name: String): String? = parameters.find { it.name == name }?.value

internal fun AITool.intParam(name: String): Int? = param(name)?.trim()?.toIntOrNull()

/**
 * Only true, 1 or yes count as true, in any case and after trimming. Any other present value gives
 * false, not the default, e.g. no and maybe both give false.
 */
internal fun AITool.boolParam(name: String, default: Boolean = false): Boolean =
        param(name)?.trim()?.lowercase()?.let { it == "true" || it == "1" || it == "yes" } ?: default

internal fun AITool.ok(result: ToolResultData): ToolResult =
        ToolResult(toolName = name, success = true, result = result, error = null)

internal fun AITool.ok(text: String): ToolResult = ok(StringResultData(text))

internal fun AITool.fail(message: String): ToolResult =
        ToolResult(toolName = name, success = false, result = StringResultData(""), error = message)

/** Runs [block]; a missing parameter or any exception becomes a failed result. */
internal inline fun AITool.guarded(block: () -> ToolResult): ToolResult =
        try {
            block()
        } catch (e: MissingParameterException) {
            fail(e.message ?: "Missing parameter")
        } catch (e: Exception) {
            // Other errors are prefixed with the tool name, falling back to the exception's class
            // name when it has no message.
            fail("${name} failed: ${e.message ?: e.javaClass.simpleName}")
        }

internal class MissingParameterException(name: String) : Exception("Missing parameter: $name")

internal fun AITool.required(name: String): String =
        param(name)?.takeIf { it.isNotBlank() } ?: throw MissingParameterException(name)
