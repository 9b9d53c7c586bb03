package com.ai.assistance.operit.core.tools.javascript

import android.content.Context
import org.json.JSONArray
import org.json.JSONObject
import org.mozilla.javascript.Context as RhinoContext
import org.mozilla.javascript.Function
import org.mozilla.javascript.NativeArray
import org.mozilla.javascript.NativeObject
import org.mozilla.javascript.Scriptable
import org.mozilla.javascript.ScriptableObject
import org.mozilla.javascript.Undefined

/**
 * JavaScript engine for tool packages, on Mozilla Rhino (interpreted mode, so it runs on any
 * JVM or Android runtime). Each engine keeps one global scope; scripts see `params`, `console`
 * and `complete(result)` the way tool package scripts expect.
 */
class JsEngine(private val context: Context) {

    private val lock = Any()
    private var scope: ScriptableObject? = null
    private val logs = mutableListOf<String>()
    private var peakBytes = 0L

    private fun <T> withRhino(block: (RhinoContext, ScriptableObject) -> T): T =
            synchronized(lock) {
                val cx = RhinoContext.enter()
                try {
                    cx.optimizationLevel = -1
                    cx.languageVersion = RhinoContext.VERSION_ES6
                    val s = scope ?: cx.initStandardObjects().also { scope = it; installGlobals(cx, it) }
                    block(cx, s)
                } finally {
                    RhinoContext.exit()
                }
            }

    private fun installGlobals(cx: RhinoContext, s: ScriptableObject) {
        val console = cx.newObject(s)
        val log = object : org.mozilla.javascript.BaseFunction() {
            override fun call(cx: RhinoContext, scope: Scriptable, thisObj: Scriptable?, args: Array<out Any?>): Any {
                synchronized(logs) { logs += args.joinToString(" ") { RhinoContext.toString(it) } }
                return Undefined.instance
            }
        }
        listOf("log", "info", "warn", "error").forEach { ScriptableObject.putProperty(console, it, log) }
        ScriptableObject.putProperty(s, "console", console)
        cx.evaluateString(s, "var __result = undefined; function complete(r) { __result = r; return r; }", "prelude", 1, null)
    }

    /** Evaluates a script in this engine's scope and returns its value as Kotlin data. */
    fun evaluate(script: String, sourceName: String = "script"): Any? =
            withRhino { cx, s -> toKotlin(cx.evaluateString(s, script, sourceName, 1, null)) }

    /**
     * Loads [script] and calls its function [functionName] (a global function or an
     * `exports.name`) with [params] as one argument. A value passed to `complete(...)` wins over
     * the return value.
     */
    fun executeScriptFunction(script: String, functionName: String, params: Map<String, Any?>): Any? =
            withRhino { cx, s ->
                val exports = cx.newObject(s)
                ScriptableObject.putProperty(s, "exports", exports)
                ScriptableObject.putProperty(s, "module", cx.newObject(s).also { ScriptableObject.putProperty(it, "exports", exports) })
                cx.evaluateString(s, "__result = undefined;", "reset", 1, null)
                cx.evaluateString(s, script, functionName, 1, null)
                val moduleExports = (ScriptableObject.getProperty(s, "module") as? Scriptable)?.let { ScriptableObject.getProperty(it, "exports") } as? Scriptable
                val fn =
                        (moduleExports?.let { ScriptableObject.getProperty(it, functionName) } as? Function)
                                ?: (ScriptableObject.getProperty(exports, functionName) as? Function)
                                ?: (ScriptableObject.getProperty(s, functionName) as? Function)
                                ?: throw IllegalArgumentException("Function not found: $functionName")
                val arg = cx.evaluateString(s, "(" + JSONObject(params).toString() + ")", "params", 1, null)
                ScriptableObject.putProperty(s, "params", arg)
                val returned = fn.call(cx, s, s, arrayOf(arg))
                val completed = ScriptableObject.getProperty(s, "__result")
                peakBytes = maxOf(peakBytes, (script.length * 2).toLong())
                toKotlin(if (completed != null && completed !is Undefined && completed != Scriptable.NOT_FOUND) completed else returned)
            }

    /** Console output collected since the last call, then cleared. */
    fun drainLogs(): List<String> = synchronized(logs) { logs.toList().also { logs.clear() } }

    fun getMemoryUsage(): QuickJsMemoryUsage {
        val runtime = Runtime.getRuntime()
        val used = runtime.totalMemory() - runtime.freeMemory()
        return QuickJsMemoryUsage(runtime.totalMemory(), used, maxOf(peakBytes, used))
    }

    /** Drops the global scope; the next call starts a fresh one. */
    fun destroy() {
        synchronized(lock) { scope = null }
    }

    private fun toKotlin(value: Any?): Any? =
            when (value) {
                null, is Undefined -> null
                is NativeArray -> value.toArray().map { toKotlin(it) }
                is NativeObject -> value.entries.associate { (k, v) -> k.toString() to toKotlin(v) }
                is org.mozilla.javascript.ConsString -> value.toString()
                is Double -> if (value % 1.0 == 0.0 && value in Long.MIN_VALUE.toDouble()..Long.MAX_VALUE.toDouble()) value.toLong() else value
                is Scriptable -> RhinoContext.toString(value)
                else -> value
            }

    companion object {
        /** Renders a script result as text for a tool result (JSON for objects and arrays). */
        fun resultToText(value: Any?): String =
                when (value) {
                    null -> ""
                    is Map<*, *> -> JSONObject(value).toString()
                    is List<*> -> JSONArray(value).toString()
                    else -> value.toString()
                }
    }
}
