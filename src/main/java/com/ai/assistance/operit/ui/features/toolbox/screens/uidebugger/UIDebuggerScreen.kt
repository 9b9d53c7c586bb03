package com.ai.assistance.operit.ui.features.toolbox.screens.uidebugger

import android.app.Activity
import android.app.Application
import android.os.Bundle
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.ai.assistance.operit.R
import com.ai.assistance.operit.core.tools.AIToolHandler
import com.ai.assistance.operit.data.model.AITool
import kotlinx.coroutines.launch

/**
 * The toolbox's UI debugger: UI_ANALYSIS reads the current page through the get_page_info tool,
 * ACTIVITY_MONITOR lists activity lifecycle events while it is on, CLOSED shows nothing.
 */
@Composable
fun UIDebuggerScreen() {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val mode = remember { mutableStateOf(DebuggerMode.CLOSED) }
    val pageInfo = remember { mutableStateOf("") }
    val events = remember { mutableStateListOf<String>() }

    fun analyse() = scope.launch {
        val result = AIToolHandler.getInstance(context).executeTool(AITool("get_page_info"))
        pageInfo.value = if (result.success) result.result.toString() else result.error.orEmpty()
    }

    if (mode.value == DebuggerMode.ACTIVITY_MONITOR) {
        DisposableEffect(Unit) {
            val app = context.applicationContext as Application
            val callbacks = object : Application.ActivityLifecycleCallbacks {
                fun log(activity: Activity, event: String) { events.add("${activity.javaClass.simpleName} $event") }
                override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = log(activity, "created")
                override fun onActivityStarted(activity: Activity) = log(activity, "started")
                override fun onActivityResumed(activity: Activity) = log(activity, "resumed")
                override fun onActivityPaused(activity: Activity) = log(activity, "paused")
                override fun onActivityStopped(activity: Activity) = log(activity, "stopped")
                override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
                override fun onActivityDestroyed(activity: Activity) = log(activity, "destroyed")
            }
            app.registerActivityLifecycleCallbacks(callbacks)
            onDispose { app.unregisterActivityLifecycleCallbacks(callbacks) }
        }
    }

    Column(Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            DebuggerMode.values().forEach { option ->
                FilterChip(
                    selected = mode.value == option,
                    onClick = {
                        mode.value = option
                        if (option == DebuggerMode.UI_ANALYSIS) analyse()
                    },
                    label = { Text(option.name) }
                )
            }
        }
        when (mode.value) {
            DebuggerMode.CLOSED -> Unit
            DebuggerMode.UI_ANALYSIS -> {
                Button(onClick = { analyse() }) { Text(stringResource(R.string.refresh)) }
                Text(pageInfo.value, style = MaterialTheme.typography.bodySmall, modifier = Modifier.verticalScroll(rememberScrollState()))
            }
            DebuggerMode.ACTIVITY_MONITOR -> events.forEach { Text(it, style = MaterialTheme.typography.bodySmall) }
        }
    }
}
