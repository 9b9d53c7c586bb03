package com.ai.assistance.operit.data.repository

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.ai.assistance.operit.data.model.TriggerNode
import com.ai.assistance.operit.data.model.Workflow
import com.ai.assistance.operit.util.AppLogger
import java.util.Calendar
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Alarms for workflows with a schedule trigger. The trigger's config (from ScheduleConfigDialog) is
 * schedule_type "interval" with interval_ms, or "cron" with a five-field cron_expression; each alarm
 * fires once and the receiver arms the next one after the run.
 */
object WorkflowScheduler {
    const val EXTRA_WORKFLOW_ID = "workflow_id"
    const val EXTRA_TRIGGER_NODE_ID = "trigger_node_id"

    private fun pendingIntent(context: Context, workflowId: String, triggerNodeId: String?, flags: Int): PendingIntent? =
        PendingIntent.getBroadcast(
            context,
            workflowId.hashCode(),
            Intent(context, WorkflowScheduleReceiver::class.java)
                .setData(android.net.Uri.parse("workflow://$workflowId"))
                .putExtra(EXTRA_WORKFLOW_ID, workflowId)
                .putExtra(EXTRA_TRIGGER_NODE_ID, triggerNodeId),
            flags or PendingIntent.FLAG_IMMUTABLE
        )

    /** Arms the next run of the workflow's first schedule trigger; false when it has no next time. */
    fun schedule(context: Context, workflow: Workflow, now: Long = System.currentTimeMillis()): Boolean {
        val trigger = workflow.nodes.filterIsInstance<TriggerNode>().firstOrNull { it.triggerType == "schedule" } ?: return false
        val next = nextRunTime(trigger.config, now) ?: return false
        val intent = pendingIntent(context, workflow.id, trigger.id, PendingIntent.FLAG_UPDATE_CURRENT) ?: return false
        context.getSystemService(AlarmManager::class.java)?.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, next, intent)
            ?: return false
        AppLogger.d("WorkflowScheduler", "Workflow ${workflow.id} next run at $next")
        return true
    }

    fun cancel(context: Context, workflowId: String) {
        val intent = pendingIntent(context, workflowId, null, PendingIntent.FLAG_NO_CREATE) ?: return
        context.getSystemService(AlarmManager::class.java)?.cancel(intent)
        intent.cancel()
    }

    /** Next run after [now] for an interval or cron schedule; null when the config names neither. */
    fun nextRunTime(config: Map<String, String>, now: Long): Long? =
        when (config["schedule_type"] ?: "interval") {
            "interval" -> config["interval_ms"]?.toLongOrNull()?.takeIf { it > 0 }?.let { now + it }
            "cron" -> config["cron_expression"]?.let { nextCronTime(it, now) }
            else -> null
        }

    /**
     * Next minute after [now] matching "minute hour day-of-month month day-of-week" (numbers, *, a-b,
     * lists and /step; Sunday is 0 or 7). Null for a malformed expression or none within a year.
     */
    fun nextCronTime(expression: String, now: Long): Long? {
        val fields = expression.trim().split(Regex("\\s+"))
        if (fields.size != 5) return null
        val minutes = cronField(fields[0], 0, 59) ?: return null
        val hours = cronField(fields[1], 0, 23) ?: return null
        val days = cronField(fields[2], 1, 31) ?: return null
        val months = cronField(fields[3], 1, 12) ?: return null
        val weekdays = cronField(fields[4], 0, 7)?.map { it % 7 }?.toSet() ?: return null
        val calendar = Calendar.getInstance().apply {
            timeInMillis = now
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
            add(Calendar.MINUTE, 1)
        }
        repeat(366 * 24 * 60) {
            if (calendar.get(Calendar.MONTH) + 1 in months &&
                calendar.get(Calendar.DAY_OF_MONTH) in days &&
                calendar.get(Calendar.DAY_OF_WEEK) - 1 in weekdays &&
                calendar.get(Calendar.HOUR_OF_DAY) in hours &&
                calendar.get(Calendar.MINUTE) in minutes
            ) return calendar.timeInMillis
            calendar.add(Calendar.MINUTE, 1)
        }
        return null
    }

    private fun cronField(field: String, min: Int, max: Int): Set<Int>? {
        val values = mutableSetOf<Int>()
        for (part in field.split(',')) {
            val step = part.substringAfter('/', "1").toIntOrNull()?.takeIf { it > 0 } ?: return null
            val range = part.substringBefore('/')
            val (from, to) = when {
                range == "*" -> min to max
                '-' in range -> (range.substringBefore('-').toIntOrNull() ?: return null) to
                    (range.substringAfter('-').toIntOrNull() ?: return null)
                else -> (range.toIntOrNull() ?: return null).let { it to if ('/' in part) max else it }
            }
            if (from < min || to > max || from > to) return null
            values += (from..to step step)
        }
        return values
    }
}

/** Runs a scheduled workflow when its alarm fires, then arms its next run. */
class WorkflowScheduleReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val workflowId = intent.getStringExtra(WorkflowScheduler.EXTRA_WORKFLOW_ID) ?: return
        val triggerNodeId = intent.getStringExtra(WorkflowScheduler.EXTRA_TRIGGER_NODE_ID)
        val pending = goAsync()
        val repository = WorkflowRepository(context.applicationContext)
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val workflow = repository.getWorkflowById(workflowId).getOrNull()
                if (workflow != null && workflow.enabled) {
                    repository.triggerWorkflow(workflowId, triggerNodeId)
                    repository.scheduleWorkflow(workflowId)
                }
            } finally {
                pending.finish()
            }
        }
    }
}
