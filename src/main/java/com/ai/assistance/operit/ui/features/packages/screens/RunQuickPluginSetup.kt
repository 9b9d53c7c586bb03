/*
 * Connects Compose state and a snackbar to the quick plugin creator setup routine through three
 * callbacks. One sets the running flag, one stores the tool result, and one shows a message.
 */
package com.ai.assistance.operit.ui.features.packages.screens

import android.content.Context
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import com.ai.assistance.operit.core.tools.AIToolHandler
import com.ai.assistance.operit.core.tools.packTool.PackageManager
import com.ai.assistance.operit.data.model.ToolResult

/**
 * Suspends for as long as the shared setup routine does.
 */
internal suspend fun runQuickPluginSetup(
    context: Context,
    packageManager: PackageManager,
    toolHandler: AIToolHandler,
    quickPluginSetupRunning: MutableState<Boolean>,
    quickPluginSetupResult: MutableState<ToolResult?>,
    snackbarHostState: SnackbarHostState
) = runQuickPluginCreatorSetupAndPublishResult(
    context,
    packageManager,
    toolHandler,
    { quickPluginSetupRunning.value = it },
    { quickPluginSetupResult.value = it },
    { message -> snackbarHostState.showSnackbar(message) }
)
