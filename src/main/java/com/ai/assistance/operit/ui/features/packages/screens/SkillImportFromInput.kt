/*
 * Runs the import action of a skill import dialog, choosing a source by the selected tab: a
 * repository address, a picked zip file, or skill text typed in by hand with attachments. Each
 * branch first checks its inputs and reports any problem through a snackbar, leaving the import
 * flag untouched. On success it calls the repository, refreshes the skill list, shows the returned
 * message and closes the dialog. The isImporting flag is set only around the import work and is
 * always reset in a finally block. Only the zip branch catches exceptions; errors from the other
 * two reach the caller.
 */
package com.ai.assistance.operit.ui.features.packages.screens

import android.content.Context
import android.net.Uri
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import com.ai.assistance.operit.R
import com.ai.assistance.operit.data.skill.SkillRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Dialog state comes in as MutableState so results are written straight back to the Compose UI; a
 * tab index other than 0, 1 or 2 does nothing.
 */
suspend fun importSkillFromInput(
        snackbarHostState: SnackbarHostState,
        context: Context,
        skillRepository: SkillRepository,
        refreshSkills: suspend () -> Unit,
        importTabIndex: MutableState<Int>,
        repoUrlInput: MutableState<String>,
        isImporting: MutableState<Boolean>,
        showImportDialog: MutableState<Boolean>,
        zipUri: MutableState<Uri?>,
        zipFileName: MutableState<String>,
        manualSkillId: MutableState<String>,
        manualSkillContent: MutableState<String>,
        manualSkillDescription: MutableState<String>,
        manualAttachments: MutableState<List<ManualImportAttachment>>
    ) {
        when (importTabIndex.value) {
            0 -> {
                // Trimming first makes whitespace-only input count as blank.
                val repoUrl = repoUrlInput.value.trim()
                if (repoUrl.isBlank()) {
                    snackbarHostState.showSnackbar(
                            context.getString(R.string.enter_repo_info)
                    )
                    return
                }
                isImporting.value = true
                try {
                    val result = skillRepository.importSkillFromGitHubRepo(repoUrl)
                    // Refresh runs before the snackbar because showSnackbar suspends until it is
                    // dismissed, so the dialog closes only after the message goes away.
                    refreshSkills()
                    snackbarHostState.showSnackbar(result)
                    showImportDialog.value = false
                } finally {
                    isImporting.value = false
                }
            }
            1 -> {
                val uri = zipUri.value
                if (uri == null) {
                    snackbarHostState.showSnackbar(
                            context.getString(R.string.select_zip_file)
                    )
                    return
                }
                isImporting.value = true
                try {
                    // A blank name falls back to "skill.zip", which passes the check below;
                    // "Pack.ZIP" also passes because case is ignored, while "pack.tar" is
                    // rejected.
                    val importedFileName = zipFileName.value.ifBlank { "skill.zip" }
                    if (!importedFileName.endsWith(".zip", ignoreCase = true)) {
                        snackbarHostState.showSnackbar(
                            context.getString(R.string.skillmgr_only_zip_files)
                        )
                        // This return sits inside try, so the finally block still clears
                        // isImporting.
                        return
                    }
                    // The zip import runs on the IO dispatcher instead of the calling coroutine's
                    // thread.
                    val result = withContext(Dispatchers.IO) {
                        importZipSkill(
                            context = context,
                            fileName = importedFileName,
                            zipUri = uri,
                            skillRepository = skillRepository
                        )
                    }
                    refreshSkills()
                    snackbarHostState.showSnackbar(result)
                    showImportDialog.value = false
                } catch (e: Exception) {
                    // The dialog stays open on failure; a null exception message becomes an empty
                    // string in the text.
                    snackbarHostState.showSnackbar(
                        context.getString(R.string.skillmgr_import_failed, e.message ?: "")
                    )
                } finally {
                    isImporting.value = false
                }
            }
            2 -> {
                val skillId = manualSkillId.value.trim()
                val content = manualSkillContent.value.trim()
                if (skillId.isBlank()) {
                    snackbarHostState.showSnackbar(
                        context.getString(R.string.skillmgr_direct_skill_id_required)
                    )
                    return
                }
                // The blank check comes first, so an empty id gets the "required" message rather
                // than the "invalid" one.
                if (!isValidSkillId(skillId)) {
                    snackbarHostState.showSnackbar(
                        context.getString(R.string.skillmgr_direct_skill_id_invalid)
                    )
                    return
                }
                if (content.isBlank()) {
                    snackbarHostState.showSnackbar(
                        context.getString(R.string.skillmgr_direct_content_required)
                    )
                    return
                }
                isImporting.value = true
                try {
                    val description = manualSkillDescription.value.trim()
                    val result = skillRepository.importSkillFromDirectInput(
                        skillId = skillId,
                        description = description,
                        content = content,
                        attachmentUris = manualAttachments.value.map { it.uri }
                    )
                    refreshSkills()
                    snackbarHostState.showSnackbar(result)
                    showImportDialog.value = false
                    // Manual fields are cleared only after a successful import, so a failure keeps
                    // what the user typed.
                    manualSkillId.value = ""
                    manualSkillDescription.value = ""
                    manualSkillContent.value = ""
                    manualAttachments.value = emptyList()
                } finally {
                    isImporting.value = false
                }
            }
        }
    }
