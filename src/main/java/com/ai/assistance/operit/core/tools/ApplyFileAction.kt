/*
 * Runs the apply-file operation and returns only the last result its flow emits, dropping earlier
 * ones.
 */
package com.ai.assistance.operit.core.tools

import com.ai.assistance.operit.core.tools.defaultTool.standard.StandardFileSystemTools
import com.ai.assistance.operit.data.model.AITool
import com.ai.assistance.operit.data.model.ToolResult

import kotlinx.coroutines.flow.last

suspend fun applyFileAction(tools: StandardFileSystemTools, tool: AITool): ToolResult {
            // last() suspends until the flow completes and throws if the flow emits nothing.
            return tools.applyFile(tool).last()
        }
