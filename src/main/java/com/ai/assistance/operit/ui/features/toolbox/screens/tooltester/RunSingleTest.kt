/*
 * Runs one tool test through the handler, times it and stores a ToolTestResult under the test's id
 * in the shared results map. runTest suspends until the tool call finishes, while runSingleTest
 * launches it in the given scope and returns the Job. Each update copies the current map and
 * assigns a new one, so readers of the state's value see the change and results stored for other
 * ids are kept.
 */
package com.ai.assistance.operit.ui.features.toolbox.screens.tooltester

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester

import com.ai.assistance.operit.core.tools.AIToolHandler

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/** Helper function to run a single test and update its status */
suspend fun runTest(
    @Suppress("UNUSED_PARAMETER") focusRequester: FocusRequester,
    @Suppress("UNUSED_PARAMETER") showDialog: MutableState<Boolean>,
    testResults: MutableState<Map<String, ToolTestResult>>,
    aiToolHandler: AIToolHandler,
    test: ToolTest
) {
    // Taken before the call so that both the success and the failure path record elapsed
    // milliseconds.
    val startTime = System.currentTimeMillis()
    try {
        val result = aiToolHandler.executeTool(test.tool)
        val executionTime = System.currentTimeMillis() - startTime

        // Update result in map
        testResults.value =
                testResults.value.toMutableMap().apply {
                    // An existing entry for the same id is replaced, so rerunning a test
                    // overwrites its previous result.
                    this[test.id] =
                            ToolTestResult(
                                    status = result.success,
                                    message = result.result.toString(),
                                    executionTime = executionTime
                            )
                }
    } catch (e: Exception) {
        val executionTime = System.currentTimeMillis() - startTime

        // Update result in map
        testResults.value =
                testResults.value.toMutableMap().apply {
                    // Any Exception from the handler becomes a failed result whose message carries
                    // the exception's message, which may print as null.
                    this[test.id] =
                            ToolTestResult(
                                    status = false,
                                    message = "错误: ${e.message}",
                                    executionTime = executionTime
                            )
                }
    }
}

/** Launches a single test in the given scope */
fun runSingleTest(
    scope: CoroutineScope,
    test: ToolTest,
    focusRequester: FocusRequester,
    showDialog: MutableState<Boolean>,
    testResults: MutableState<Map<String, ToolTestResult>>,
    aiToolHandler: AIToolHandler
): Job =
    scope.launch {
        runTest(focusRequester, showDialog, testResults, aiToolHandler, test)
    }
