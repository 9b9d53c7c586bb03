package com.ai.assistance.operit.core.tools

import android.content.Context
import com.ai.assistance.operit.core.tools.packTool.PackageManager
import com.ai.assistance.operit.data.model.AITool
import com.ai.assistance.operit.data.model.ToolResult
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

/**
 * Registry and dispatcher of the AI's tools: each tool is registered under its name with an
 * executor, a danger check and a description for permission prompts, and is called by name.
 */
class AIToolHandler private constructor(private val context: Context) {

    /** One entry of a directory listing shown by the workspace file browser. */
    data class FileListEntry(
            val name: String,
            val isDirectory: Boolean,
            val size: Long = 0L,
            val lastModified: Long = 0L
    )

    private class RegisteredTool(
            val name: String,
            val dangerCheck: ((AITool) -> Boolean)?,
            val descriptionGenerator: ((AITool) -> String)?,
            val executor: ToolExecutor
    )

    private val tools = ConcurrentHashMap<String, RegisteredTool>()

    /** Prompt descriptions for tools whose executors are registered elsewhere (e.g. memory tools). */
    private val descriptions = ConcurrentHashMap<String, (AITool) -> String>()

    @Volatile private var defaultToolsRegistered = false

    @Volatile private var packageManager: PackageManager? = null

    /** Registers (or replaces) a tool under [name]. */
    fun registerTool(
            name: String,
            dangerCheck: ((AITool) -> Boolean)? = null,
            descriptionGenerator: ((AITool) -> String)? = null,
            executor: ToolExecutor
    ) {
        tools[name] = RegisteredTool(name, dangerCheck, descriptionGenerator, executor)
    }

    /** Registers a tool whose executor is a plain function of the call. */
    fun registerTool(
            name: String,
            dangerCheck: ((AITool) -> Boolean)? = null,
            descriptionGenerator: ((AITool) -> String)? = null,
            executor: (AITool) -> ToolResult
    ) {
        registerTool(
                name = name,
                dangerCheck = dangerCheck,
                descriptionGenerator = descriptionGenerator,
                executor =
                        object : ToolExecutor {
                            override fun invoke(tool: AITool): ToolResult = executor(tool)
                        }
        )
    }

    /** Registers a built-in tool whose work suspends (and, when [stream] is given, streams). */
    fun registerSuspendTool(
            name: String,
            dangerCheck: ((AITool) -> Boolean)? = null,
            descriptionGenerator: ((AITool) -> String)? = null,
            stream: ((AITool) -> Flow<ToolResult>)? = null,
            executor: suspend (AITool) -> ToolResult
    ) {
        registerTool(name, dangerCheck, descriptionGenerator, SuspendToolExecutor(executor, stream))
    }

    /** Runs a tool and follows its intermediate results; tools that do not stream emit once. */
    fun executeToolAndStream(tool: AITool): Flow<ToolResult> {
        registerDefaultTools()
        val executor = tools[tool.name]?.executor ?: return flow { emit(executeTool(tool)) }
        return executor.invokeAndStream(tool)
    }

    fun unregisterTool(name: String) {
        tools.remove(name)
    }

    fun getToolExecutor(name: String): ToolExecutor? = tools[name]?.executor

    fun getAllToolNames(): List<String> = tools.keys.sorted()

    /** Whether a call of this tool counts as dangerous (asks the user before it runs). */
    fun isDangerousOperation(tool: AITool): Boolean {
        registerDefaultTools()
        return tools[tool.name]?.dangerCheck?.invoke(tool) ?: false
    }

    /** Sets the permission-prompt text of a tool, whoever registers its executor. */
    fun registerToolDescription(name: String, descriptionGenerator: (AITool) -> String) {
        descriptions[name] = descriptionGenerator
    }

    /** The text shown in a permission prompt for this call. */
    fun getOperationDescription(tool: AITool): String =
            tools[tool.name]?.descriptionGenerator?.invoke(tool)
                    ?: descriptions[tool.name]?.invoke(tool)
                    ?: "${tool.name}: " + tool.parameters.joinToString(", ") { "${it.name}=${it.value}" }

    /** Registers the built-in tools once. */
    fun registerDefaultTools() {
        if (defaultToolsRegistered) return
        synchronized(this) {
            if (defaultToolsRegistered) return
            registerAllTools(this, context)
            defaultToolsRegistered = true
        }
    }

    /** Runs the tool registered under the call's name, after validating its parameters. */
    suspend fun executeTool(tool: AITool): ToolResult {
        registerDefaultTools()
        val registered =
                tools[tool.name]
                        ?: return ToolResult(
                                toolName = tool.name,
                                success = false,
                                result = StringResultData(""),
                                error = "Tool not found: ${tool.name}"
                        )
        val validation = registered.executor.validateParameters(tool)
        if (!validation.valid) {
            return ToolResult(
                    toolName = tool.name,
                    success = false,
                    result = StringResultData(""),
                    error = validation.errorMessage
            )
        }
        return try {
            val executor = registered.executor
            if (executor is SuspendToolExecutor) executor.invokeSuspending(tool)
            else withContext(Dispatchers.IO) { executor.invoke(tool) }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            ToolResult(
                    toolName = tool.name,
                    success = false,
                    result = StringResultData(""),
                    error = "Error executing ${tool.name}: ${e.message}"
            )
        }
    }

    /** The tool-package manager bound to this handler, made on first use. */
    fun getOrCreatePackageManager(): PackageManager {
        packageManager?.let { return it }
        synchronized(this) {
            packageManager?.let { return it }
            return PackageManager.getInstance(context, this).also { packageManager = it }
        }
    }

    /** Executor of a built-in tool: suspends in executeTool, blocks only when called as a plain ToolExecutor. */
    private class SuspendToolExecutor(
            private val block: suspend (AITool) -> ToolResult,
            private val stream: ((AITool) -> Flow<ToolResult>)?
    ) : ToolExecutor {
        suspend fun invokeSuspending(tool: AITool): ToolResult = block(tool)

        override fun invoke(tool: AITool): ToolResult = runBlocking { block(tool) }

        override fun invokeAndStream(tool: AITool): Flow<ToolResult> = stream?.invoke(tool) ?: flow { emit(block(tool)) }
    }

    companion object {
        @Volatile private var instance: AIToolHandler? = null

        /** One handler per application (a new application, e.g. in a new test, gets a new one). */
        fun getInstance(context: Context): AIToolHandler {
            val app = context.applicationContext ?: context
            instance?.takeIf { it.context === app }?.let { return it }
            return synchronized(this) {
                instance?.takeIf { it.context === app } ?: AIToolHandler(app).also { instance = it }
            }
        }
    }
}
