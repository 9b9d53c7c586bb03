package com.ai.assistance.operit.ui.features.toolbox.screens.tooltester

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester

import com.ai.assistance.operit.core.tools.AIToolHandler

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Helper function to run all tool tests */
suspend fun runAllTests(
    scope: CoroutineScope,
    toolGroups: List<ToolGroup>,
    isTestingAll: MutableState<Boolean>,
    testResults: MutableState<Map<String, ToolTestResult>>,
    focusRequester: FocusRequester,
    showDialog: MutableState<Boolean>,
    aiToolHandler: AIToolHandler
) {
    // Stays true until every non-manual group has finished, because each group is awaited before
    // the next one starts.
    isTestingAll.value = true

    // Clear previous results when starting tests
    testResults.value = mapOf()

    // Process groups sequentially, skipping manual groups
    for (group in toolGroups.filter { !it.isManual }) {
        // Check if the entire group needs to be sequential
        if (group.sequential) {
            // If group is marked as sequential, run all tests in order
            for (test in group.tests) {
                // Runs inline in this coroutine, so each test ends before the next begins.
                runTest(focusRequester, showDialog, testResults, aiToolHandler, test)
            }
        } else {
            // Otherwise, run tests in parallel
            val jobs = group.tests.map { test ->
                scope.launch {
                    // Each test gets its own job in scope; the jobs are joined below.
                    runTest(focusRequester, showDialog, testResults, aiToolHandler, test)
                }
            }
            // Wait for all tests in this group to complete before moving to next group
            jobs.forEach { it.join() }
        }
    }

    isTestingAll.value = false
}
