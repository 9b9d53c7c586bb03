package com.ai.assistance.operit.core.tools

import com.ai.assistance.operit.data.model.AITool
import com.ai.assistance.operit.data.model.ToolResult
import com.ai.assistance.operit.data.model.ToolValidationResult
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf

/**
 * Interface for executing tools
 */
interface ToolExecutor {
    /**
     * Invoke a tool with the given parameters
     * @param tool The tool to invoke
     * @return The result of the tool invocation
     */
    operator fun invoke(tool: AITool): ToolResult
    
    /**
     * Invoke a tool and get a stream of results
     * @param tool The tool to invoke
     * @return A flow of tool results
     */
    fun invokeAndStream(tool: AITool): Flow<ToolResult> = flowOf(invoke(tool))
    
    /**
     * 验证工具调用的参数是否合理
     * @param tool 要验证的工具调用
     * @return 参数校验结果；参数不合理时包含错误信息。默认实现总是返回校验通过
     */
    fun validateParameters(tool: AITool): ToolValidationResult {
        // Accepts every call with no error message. Executors whose tools need argument checks
        // must override this, or bad parameters pass straight through to invoke.
        return ToolValidationResult(true)
    }
}
