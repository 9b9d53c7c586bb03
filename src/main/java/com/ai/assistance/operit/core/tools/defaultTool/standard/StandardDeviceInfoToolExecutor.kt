/*
 * Builds one text report of the device from platform sources: build constants, display metrics,
 * ActivityManager memory figures, StatFs on the data partition and the last sticky battery
 * broadcast. All of it is read inside guarded and returned as a single ok result.
 */
package com.ai.assistance.operit.core.tools.defaultTool.standard

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import android.os.Build
import android.os.Environment
import android.os.StatFs
import com.ai.assistance.operit.core.tools.ToolExecutor
import com.ai.assistance.operit.data.model.AITool
import com.ai.assistance.operit.data.model.ToolResult
import java.util.Locale

/** Reports the device: model, Android version, screen, memory, storage, battery, locale. */
open class StandardDeviceInfoToolExecutor(private val context: Context) : ToolExecutor {
    override fun invoke(tool: AITool): ToolResult = tool.guarded {
        val metrics = context.resources.displayMetrics
        val memory = ActivityManager.MemoryInfo().also { (context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).getMemoryInfo(it) }
        val stat = StatFs(Environment.getDataDirectory().path)
        // A null receiver registers nothing and just returns the last sticky
        // ACTION_BATTERY_CHANGED intent, or null when there is none.
        val battery = context.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
        // -1 marks an unknown level, whether the broadcast is missing or only its extra.
        val level = battery?.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) ?: -1
        val scale = battery?.getIntExtra(BatteryManager.EXTRA_SCALE, 100) ?: 100
        tool.ok(buildString {
            appendLine("Device: ${Build.MANUFACTURER} ${Build.MODEL}")
            appendLine("Android: ${Build.VERSION.RELEASE} (API ${Build.VERSION.SDK_INT})")
            appendLine("Screen: ${metrics.widthPixels}x${metrics.heightPixels} @ ${metrics.densityDpi}dpi")
            // Dividing by 1_048_576 (1024 × 1024) gives whole mebibytes, rounded down.
            appendLine("Memory: ${memory.availMem / 1_048_576} MB free of ${memory.totalMem / 1_048_576} MB")
            appendLine("Storage: ${stat.availableBytes / 1_048_576} MB free of ${stat.totalBytes / 1_048_576} MB")
            // Integer percent: level 45 of scale 100 gives 45%, and level 3 of scale 5 gives 60%.
            appendLine("Battery: ${if (level >= 0) "${level * 100 / scale}%" else "unknown"}")
            appendLine("Locale: ${Locale.getDefault()}")
        })
    }
}
