/*
 * Shows one entry of the shell command history inside a lazy list and lets a tap on that entry run
 * the same command again. The class keeps all the screen state that executeCommand needs, so each
 * item only supplies its index and that shared state is passed on unchanged.
 */
package com.ai.assistance.operit.ui.features.toolbox.screens.shellexecutor

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusManager
import kotlinx.coroutines.CoroutineScope

/**
 * Keeps references to the screen's MutableState holders, so every item works on the same state the
 * screen reads.
 */
class ShellExecutorItemContent(
    private val items: List<CommandRecord>,
    private val focusManager: FocusManager,
    private val coroutineScope: CoroutineScope,
    private val commandManager: ShellCommandManager,
    private val context: Context,
    private val isExecuting: MutableState<Boolean>,
    private val commandHistory: MutableState<List<CommandRecord>>,
    private val commandInput: MutableState<String>,
    private val errorMessage: MutableState<String>,
    private val showError: MutableState<Boolean>
) {

    // Shows one history record; re-running it executes the record's command again.
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        idx: Int
    ){
        // idx must be a valid index into items, or this throws IndexOutOfBoundsException.
        val record: CommandRecord = items[idx]
        // The lambda captures this record, so it reruns record.command rather than whatever text
        // is currently in commandInput.
        CommandResultCard(record = record, onExecute = {
            executeCommand(
                focusManager = focusManager,
                coroutineScope = coroutineScope,
                isExecuting = isExecuting,
                commandManager = commandManager,
                context = context,
                commandHistory = commandHistory,
                commandInput = commandInput,
                errorMessage = errorMessage,
                showError = showError,
                command = record.command
            )
        })
    }
 
}
