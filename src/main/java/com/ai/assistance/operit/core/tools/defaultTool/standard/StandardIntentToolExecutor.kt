/*
 * Turns tool parameters into an Android Intent, and the executor starts an activity or a service
 * with it. The builder is internal, so the broadcast executor reuses it. Validation needs at least
 * one of action, component or package before anything is built.
 */
package com.ai.assistance.operit.core.tools.defaultTool.standard

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.ai.assistance.operit.core.tools.ToolExecutor
import com.ai.assistance.operit.data.model.AITool
import com.ai.assistance.operit.data.model.ToolResult
import com.ai.assistance.operit.data.model.ToolValidationResult
import org.json.JSONObject

/** Builds an Intent from the call (action, uri, package, component, type, extras JSON, flags). */
internal fun buildIntentFromTool(tool: AITool): Intent {
    val intent = Intent()
    tool.param("action")?.takeIf { it.isNotBlank() }?.let { intent.action = it }
    val uri = tool.param("uri")?.takeIf { it.isNotBlank() }?.let { Uri.parse(it) }
    val type = tool.param("type")?.takeIf { it.isNotBlank() }
    when {
        uri != null && type != null -> intent.setDataAndType(uri, type)
        uri != null -> intent.data = uri
        type != null -> intent.type = type
    }
    tool.param("package")?.takeIf { it.isNotBlank() }?.let { intent.setPackage(it) }
    // unflattenFromString expects package/class text such as com.example/.MainActivity and returns
    // null for other text, leaving no component.
    tool.param("component")?.takeIf { it.isNotBlank() }?.let { intent.component = ComponentName.unflattenFromString(it) }
    tool.param("extras")?.takeIf { it.isNotBlank() }?.let { raw ->
        val extras = JSONObject(raw)
        // org.json returns Integer, Long, Double or Boolean for scalars, so
        // {"n":3,"r":0.5,"on":true} gives int, double and boolean extras; strings, nested objects,
        // arrays and null go in as text.
        extras.keys().forEach { key ->
            when (val v = extras.get(key)) {
                is Boolean -> intent.putExtra(key, v)
                is Int -> intent.putExtra(key, v)
                is Long -> intent.putExtra(key, v)
                is Double -> intent.putExtra(key, v)
                else -> intent.putExtra(key, v.toString())
            }
        }
    }
    tool.intParam("flags")?.let { intent.addFlags(it) }
    return intent
}

/** Starts an activity (or service) from an Intent the AI describes. */
class StandardIntentToolExecutor(private val context: Context) : ToolExecutor {
    override fun validateParameters(tool: AITool): ToolValidationResult =
            if (tool.param("action").isNullOrBlank() && tool.param("component").isNullOrBlank() && tool.param("package").isNullOrBlank())
                    ToolValidationResult(false, "One of action, component or package is required")
            else ToolValidationResult(true)

    override fun invoke(tool: AITool): ToolResult = tool.guarded {
        val validation = validateParameters(tool)
        // Validation runs again here, so invoke does not rely on the caller having called
        // validateParameters.
        if (!validation.valid) return@guarded tool.fail(validation.errorMessage)
        val intent = buildIntentFromTool(tool)
        // Any target other than service starts an activity, and that needs FLAG_ACTIVITY_NEW_TASK
        // when the Context is not an Activity.
        when ((tool.param("target") ?: "activity").lowercase()) {
            "service" -> context.startService(intent)
            else -> context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
        tool.ok("Intent sent: $intent")
    }
}
