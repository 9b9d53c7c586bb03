/*
 * Edits a schedule trigger's config map in a dialog with two modes chosen by chips, interval and
 * cron. Each mode keeps its own text state for the whole dialog, so switching chips never loses
 * what was typed. Confirm, however, emits only the keys of the mode selected at that moment. The
 * interval is edited in whole minutes and converted to milliseconds on confirm. The cron text is
 * free-form, with a preset menu that overwrites it, and is passed on trimmed, with no syntax check
 * in this dialog.
 */
package com.ai.assistance.operit.ui.features.workflow.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.FilterChip
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.ai.assistance.operit.R

/**
 * Schedule of a schedule trigger: a repeat interval or a cron expression (with presets). The
 * result is the trigger's config: schedule_type plus interval_ms or cron_expression.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ScheduleConfigDialog(
    initialConfig: Map<String, String>,
    onDismiss: () -> Unit,
    onConfirm: (Map<String, String>) -> Unit
) {
    // Only "cron" selects the cron branch below, so any other stored value shows the interval
    // form; a missing key defaults to "interval".
    val scheduleType = remember { mutableStateOf(initialConfig["schedule_type"] ?: "interval") }
    // Stored milliseconds become whole minutes by integer division. "3600000" shows "60", and
    // "90000" shows "1" because the remaining 30 seconds are dropped. A missing or non-numeric
    // value shows "60".
    val intervalMinutes = remember {
        mutableStateOf(initialConfig["interval_ms"]?.toLongOrNull()?.let { (it / 60_000).toString() } ?: "60")
    }
    // This default is also what the cron field shows when the stored config is an interval one.
    val cron = remember { mutableStateOf(initialConfig["cron_expression"] ?: "0 9 * * *") }
    val cronPresetExpanded = remember { mutableStateOf(false) }
    // Rebuilt on every composition from string resources. A linked map keeps the insertion order
    // below as the menu order, keyed by the localized label and mapping to a five-field cron
    // expression.
    val cronPresets = linkedMapOf(
        stringResource(R.string.workflow_cron_preset_every_15_minutes) to "*/15 * * * *",
        stringResource(R.string.workflow_cron_preset_every_30_minutes) to "*/30 * * * *",
        stringResource(R.string.workflow_cron_preset_every_2_hours) to "0 */2 * * *",
        stringResource(R.string.workflow_cron_preset_every_6_hours) to "0 */6 * * *",
        stringResource(R.string.workflow_cron_preset_daily_9am) to "0 9 * * *",
        stringResource(R.string.workflow_cron_preset_daily_noon) to "0 12 * * *",
        stringResource(R.string.workflow_cron_preset_daily_6pm) to "0 18 * * *",
        stringResource(R.string.workflow_cron_preset_daily_midnight) to "0 0 * * *",
        stringResource(R.string.workflow_cron_preset_workday_9am) to "0 9 * * 1-5",
        stringResource(R.string.workflow_cron_preset_every_monday_midnight) to "0 0 * * 1"
    )

    // On confirm, an empty or unparsable minutes text counts as 60, and anything below 15 is
    // raised to 15 before multiplying by 60000. So "5" becomes interval_ms "900000" and "120"
    // becomes "7200000". A digit string too long for a Long also parses to null and therefore
    // yields 60 minutes.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(stringResource(R.string.workflow_schedule_dialog_title)) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    FilterChip(
                        selected = scheduleType.value == "interval",
                        onClick = { scheduleType.value = "interval" },
                        label = { Text(stringResource(R.string.workflow_schedule_type_interval)) }
                    )
                    FilterChip(
                        selected = scheduleType.value == "cron",
                        onClick = { scheduleType.value = "cron" },
                        label = { Text(stringResource(R.string.workflow_schedule_type_cron)) }
                    )
                }
                // Only the visible mode's inputs are composed. The hidden mode's state is kept and
                // returns when its chip is selected again.
                if (scheduleType.value == "cron") {
                    ExposedDropdownMenuBox(
                        expanded = cronPresetExpanded.value,
                        onExpandedChange = { cronPresetExpanded.value = it }
                    ) {
                        // Selecting a preset only replaces the cron text; the field below stays
                        // editable afterwards.
                        ScheduleConfigCronPresetMenu(
                            cronPresets = cronPresets,
                            cronPresetExpanded = cronPresetExpanded.value,
                            onCronPresetExpandedChange = { cronPresetExpanded.value = it },
                            onCronPresetSelected = { cron.value = it }
                        )
                    }
                    OutlinedTextField(
                        value = cron.value,
                        onValueChange = { cron.value = it },
                        label = { Text(stringResource(R.string.workflow_cron_expression_label)) },
                        singleLine = true,
                        modifier = Modifier.fillMaxWidth()
                    )
                } else {
                    OutlinedTextField(
                        value = intervalMinutes.value,
                        onValueChange = { intervalMinutes.value = it.filter(Char::isDigit) },
                        label = { Text(stringResource(R.string.workflow_interval_unit_minutes)) },
                        singleLine = true,
                        modifier = Modifier.fillMaxWidth()
                    )
                }
            }
        },
        confirmButton = {
            TextButton(
                onClick = {
                    onConfirm(
                        if (scheduleType.value == "cron") mapOf("schedule_type" to "cron", "cron_expression" to cron.value.trim())
                        else mapOf("schedule_type" to "interval", "interval_ms" to ((intervalMinutes.value.toLongOrNull() ?: 60L).coerceAtLeast(15L) * 60_000L).toString())
                    )
                },
                content = ScheduleConfigDialogKt1
            )
        },
        dismissButton = { TextButton(onClick = onDismiss, content = ComposableSingletons.cancelButtonText) }
    )
}
