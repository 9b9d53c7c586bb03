package com.ai.assistance.operit.ui.features.toolbox.screens.processlimit

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.ai.assistance.operit.R
import java.text.DateFormat
import java.util.Date
import kotlinx.coroutines.launch

/** One past run: operation, time, outcome and the shell output. */
@Composable
fun OperationRecordCard(record: ProcessLimitRecord) {
    Card(modifier = Modifier.fillMaxWidth()) {
        Column(modifier = Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text(
                stringResource(
                    if (record.operation == ProcessLimitRemover.OPERATION_REMOVE) R.string.process_limit_removed
                    else R.string.process_limit_restored
                ) + " · " + stringResource(if (record.success) R.string.process_limit_success else R.string.process_limit_failed),
                style = MaterialTheme.typography.titleSmall,
                color = if (record.success) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.error
            )
            Text(DateFormat.getDateTimeInstance().format(Date(record.timestamp)), style = MaterialTheme.typography.labelSmall)
            Text(record.output, style = MaterialTheme.typography.bodySmall)
        }
    }
}

/**
 * The process-limit remover: lifts or restores the system's child-process limit through the
 * privileged shell and lists the past runs.
 */
@Composable
fun ProcessLimitRemoverScreen(navController: NavController) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val remover = remember { ProcessLimitRemover(context) }
    val records = remember { mutableStateOf(remover.records()) }
    val showInfoDialog = remember { mutableStateOf(false) }
    val showResultDialog = remember { mutableStateOf(false) }
    val running = remember { mutableStateOf(false) }
    val lastResult = remember { mutableStateOf<ProcessLimitRecord?>(null) }

    fun launchRun(block: suspend () -> ProcessLimitRecord) {
        running.value = true
        scope.launch {
            lastResult.value = block()
            records.value = remover.records()
            running.value = false
            showResultDialog.value = true
        }
    }

    Column(modifier = Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Text(stringResource(R.string.process_limit_description), style = MaterialTheme.typography.bodyMedium)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Button(onClick = { launchRun { remover.removeLimit() } }, enabled = !running.value) {
                Text(stringResource(R.string.process_limit_remove))
            }
            OutlinedButton(onClick = { launchRun { remover.restoreLimit() } }, enabled = !running.value) {
                Text(stringResource(R.string.process_limit_restore))
            }
            TextButton(onClick = { showInfoDialog.value = true }) { Text(stringResource(R.string.process_limit_info)) }
        }
        Text(stringResource(R.string.process_limit_records), style = MaterialTheme.typography.titleMedium)
        LazyColumn(contentPadding = PaddingValues(bottom = 16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            items(records.value.size) { index -> ProcessLimitItemContent(records.value)(this, index) }
        }
    }

    if (showInfoDialog.value) {
        AlertDialog(
            onDismissRequest = HideInfoDialogAction(showInfoDialog),
            title = { Text(stringResource(R.string.process_limit_info)) },
            text = { Text(stringResource(R.string.process_limit_info_message)) },
            confirmButton = { TextButton(onClick = HideInfoDialogAction(showInfoDialog)) { InfoOkButtonContent(context)(this) } }
        )
    }
    val result = lastResult.value
    if (showResultDialog.value && result != null) {
        AlertDialog(
            onDismissRequest = HideResultDialogAction(showResultDialog),
            title = { Text(stringResource(if (result.success) R.string.process_limit_success else R.string.process_limit_failed)) },
            text = { Text(result.output) },
            confirmButton = { TextButton(onClick = HideResultDialogAction(showResultDialog)) { ResultOkButtonContent(context)(this) } }
        )
    }
}
