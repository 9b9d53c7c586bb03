/*
 * Repairs flagged preference files while holding the operation mutex. It inspects first, confirms
 * the main process is stopped, backs up the target files, then rechecks and deletes each one and
 * inspects again. Any exception after the backup is wrapped together with the backup directory.
 */
package com.ai.assistance.operit.data.recovery

import android.content.Context
import com.ai.assistance.operit.R
import kotlinx.coroutines.sync.withLock

suspend fun PreferencesHealthManager.repair(context: Context): PreferencesHealthManager.RepairResult =
    operationMutex.withLock {
        val appCtx = context.applicationContext
        val before = inspectLocked(context)
        if (!before.canRepair) {
            error(context.getString(R.string.data_recovery_configuration_no_supported_repair))
        }
        requireMainProcessStopped(context)
        val targets = resolveRepairSources(appCtx, before.repairableFileNames)
        val backupDir = preserveConfigurationFiles(targets)
        val deletedFileNames = mutableListOf<String>()
        // The errors raised inside this block are caught below too, and files deleted before a
        // failure stay deleted.
        try {
            targets.forEach { sourceFile ->
                requireMainProcessStopped(context)
                val validation = validateCopy(appCtx, sourceFile)
                // A file must still validate as Corrupt or DomainIssues; any other result means it
                // changed since inspection, so the repair stops instead of deleting it.
                if (validation !is PreferencesHealthManager.CopyValidation.Corrupt &&
                    validation !is PreferencesHealthManager.CopyValidation.DomainIssues
                ) {
                    error(
                        context.getString(
                            R.string.data_recovery_configuration_changed_before_repair,
                            sourceFile.name
                        )
                    )
                }
                if (!sourceFile.delete()) {
                    error(
                        context.getString(
                            R.string.data_recovery_configuration_delete_failed,
                            sourceFile.name
                        )
                    )
                }
                deletedFileNames += sourceFile.name
            }
            // The file is inspected again so the result describes the state after deletion.
            val postRepairReport = inspectLocked(context)
            PreferencesHealthManager.RepairResult(backupDir, deletedFileNames, postRepairReport)
        } catch (e: Exception) {
            throw PreferencesHealthManager.RepairFailedException(backupDir, e)
        }
    }
