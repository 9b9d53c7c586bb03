/*
 * Runs a connection test for the selected model config and writes the outcome into Compose state
 * that the caller owns. Pending edits are flushed and the config is reloaded before the tester
 * runs. The tester's report is then mapped item by item into ConnectionTestItem rows. A missing
 * config, or any exception other than cancellation, becomes a single failed chat row instead. The
 * testing flag, the active service and the job handle are reset however the call ends.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import android.content.Context

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue

import com.ai.assistance.operit.R
import com.ai.assistance.operit.api.chat.llmprovider.AIService
import com.ai.assistance.operit.api.chat.llmprovider.ModelConfigConnectionTester
import com.ai.assistance.operit.api.chat.llmprovider.ModelConnectionTestOutcome
import com.ai.assistance.operit.api.chat.llmprovider.ModelConnectionTestType
import com.ai.assistance.operit.data.preferences.ModelConfigManager
import com.ai.assistance.operit.ui.features.settings.ModelConfigSaveCoordinator

import java.util.concurrent.CancellationException

import kotlinx.coroutines.Job

internal suspend fun runModelConnectionTest(
    saveCoordinator: ModelConfigSaveCoordinator,
    configManager: ModelConfigManager,
    isTestingConnectionState: MutableState<Boolean>,
    selectedConfigIdState: MutableState<String>,
    context: Context,
    activeConnectionTestServiceState: MutableState<AIService?>,
    testResultsState: MutableState<List<ConnectionTestItem>>,
    connectionTestJobState: MutableState<Job?>
) {
    // These delegates read and write through the passed MutableState holders, so each assignment
    // below is seen at once by whoever observes that state.
    var isTestingConnection by isTestingConnectionState
    val selectedConfigId by selectedConfigIdState
    var activeConnectionTestService by activeConnectionTestServiceState
    var testResults by testResultsState
    var connectionTestJob by connectionTestJobState
    try {
        isTestingConnection = true
        val results = mutableListOf<ConnectionTestItem>()
        try {
            // Saving pending edits first makes the config loaded next include unsaved changes
            // rather than the last stored copy; no success toast is shown for this save.
            saveCoordinator.flushAll(showSuccessToast = false)
            val config = configManager.getModelConfig(selectedConfigId)
            // An id with no stored config is reported as one failed CHAT row rather than thrown.
            if (config == null) {
                results.add(
                    ConnectionTestItem(
                        R.string.test_item_chat,
                        ModelConnectionTestType.CHAT,
                        ModelConnectionTestOutcome.FAILED,
                        context.getString(R.string.no_config_selected)
                    )
                )
            } else {
                val testReport = ModelConfigConnectionTester.run(
                    context = context,
                    configManager = configManager,
                    config = config,
                    onServiceResolved = { activeConnectionTestService = it }
                )
                testReport.items.forEach { item ->
                    results.add(
                        ConnectionTestItem(
                            labelResId = item.type.toLabelResId(),
                            type = item.type,
                            outcome = item.outcome,
                            error = item.error
                        )
                    )
                }
            }
        } catch (error: CancellationException) {
            // Cancellation is rethrown rather than turned into a failed row, so the coroutine
            // stops and the earlier testResults stay unchanged.
            throw error
        } catch (error: Exception) {
            results.add(
                ConnectionTestItem(
                    R.string.test_item_chat,
                    ModelConnectionTestType.CHAT,
                    ModelConnectionTestOutcome.FAILED,
                    error.message
                )
            )
        }

        // Results are published in one assignment, so observers never see a partial list.
        testResults = results
    } finally {
        activeConnectionTestService = null
        isTestingConnection = false
        connectionTestJob = null
    }
}
