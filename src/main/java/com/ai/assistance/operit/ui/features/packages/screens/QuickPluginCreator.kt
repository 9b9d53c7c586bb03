package com.ai.assistance.operit.ui.features.packages.screens

import android.content.Context
import com.ai.assistance.operit.api.chat.EnhancedAIService
import com.ai.assistance.operit.core.tools.AIToolHandler
import com.ai.assistance.operit.core.tools.StringResultData
import com.ai.assistance.operit.core.tools.packTool.PackageManager
import com.ai.assistance.operit.data.model.ToolResult
import java.io.File
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

private const val QUICK_PLUGIN_CREATOR = "quick_plugin_creator"

private val CODE_BLOCK = Regex("```[A-Za-z]*\\s*\\n([\\s\\S]*?)```")
private val METADATA = Regex("""/\*\s*METADATA\s*([\s\S]*?)\*/""")

/** Where the chat's plugin script waits until the setup imports it. */
private fun quickPluginDraftDir(context: Context) = File(context.cacheDir, "quick_plugin").apply { mkdirs() }

/**
 * Sends the requirement through the chat service and keeps the package script of the reply (its
 * last code block holding a METADATA comment) as the draft the setup imports. Returns the package name.
 */
internal suspend fun requestQuickPlugin(context: Context, requirement: String): String {
    val prompt = "Write a tool package script for this requirement. Answer with one javascript code block: " +
        "a /* METADATA {\"name\", \"description\", \"tools\": [{\"name\", \"description\", \"parameters\"}]} */ comment, " +
        "then one function per tool taking a params object and returning its result.\n\nRequirement:\n$requirement"
    val reply = StringBuilder()
    EnhancedAIService(context).sendMessage(prompt, emptyList(), enableTools = false).collect { reply.append(it) }
    val script = CODE_BLOCK.findAll(reply).map { it.groupValues[1] }.lastOrNull { METADATA.containsMatchIn(it) }
        ?: throw IllegalStateException("The reply holds no package script")
    val name = JSONObject(METADATA.find(script)!!.groupValues[1].trim()).getString("name")
    val dir = quickPluginDraftDir(context)
    dir.listFiles()?.forEach { it.delete() }
    File(dir, File("$name.js").name).writeText(script.trim() + "\n")
    return name
}

/**
 * Imports the draft the chat wrote, enables it and registers its tools with the tool handler; the
 * result (the package's tool list, or the error) goes to [publishResult] and the message to [showMessage].
 */
internal suspend fun runQuickPluginCreatorSetupAndPublishResult(
    context: Context,
    packageManager: PackageManager,
    toolHandler: AIToolHandler,
    setRunning: (Boolean) -> Unit,
    publishResult: (ToolResult?) -> Unit,
    showMessage: suspend (String) -> Unit
): ToolResult {
    setRunning(true)
    val result = try {
        withContext(Dispatchers.IO) {
            val draft = quickPluginDraftDir(context).listFiles { f -> f.extension == "js" }?.maxByOrNull { it.lastModified() }
                ?: throw IllegalStateException("No plugin script to set up")
            val name = draft.nameWithoutExtension
            val message = packageManager.addPackageFileFromExternalStorage(draft.absolutePath).message
            draft.delete()
            if (!packageManager.enablePackage(name)) throw IllegalStateException(message)
            packageManager.usePackage(name)
            val tools = toolHandler.getAllToolNames().filter { it.startsWith("$name:") }
            ToolResult(QUICK_PLUGIN_CREATOR, true, StringResultData("$message\n" + tools.joinToString("\n")))
        }
    } catch (e: CancellationException) {
        setRunning(false)
        throw e
    } catch (e: Exception) {
        ToolResult(QUICK_PLUGIN_CREATOR, false, StringResultData(""), e.message ?: e.javaClass.simpleName)
    }
    publishResult(result)
    setRunning(false)
    showMessage(result.error ?: result.result.toString().substringBefore('\n'))
    return result
}
