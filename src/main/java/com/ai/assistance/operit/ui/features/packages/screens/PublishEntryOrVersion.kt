/*
 * Publishes either a new version of an existing entry or a brand-new entry, reading every field
 * from Compose states and writing back a busy flag, an error message and a success action. Both
 * view-model calls return Result<Unit>, so one success and failure handler serves both paths, and
 * thrown exceptions are caught separately.
 */
package com.ai.assistance.operit.ui.features.packages.screens

import android.content.Context

import androidx.compose.runtime.MutableState

import com.ai.assistance.operit.R
import com.ai.assistance.operit.data.api.MarketV2Entry
import com.ai.assistance.operit.ui.features.packages.screens.market.viewmodel.RepoMarketPublishViewModel

internal suspend fun publishEntryOrVersion(
    isVersionMode: Boolean,
    editingEntry: MarketV2Entry?,
    viewModel: RepoMarketPublishViewModel,
    canEditEntry: Boolean,
    context: Context,
    isPublishingState: MutableState<Boolean>,
    errorMessageState: MutableState<String?>,
    titleState: MutableState<String>,
    descriptionState: MutableState<String>,
    detailState: MutableState<String>,
    categoryState: MutableState<String>,
    allowPublicUpdatesState: MutableState<Boolean>,
    versionState: MutableState<String>,
    installConfigState: MutableState<String>,
    repositoryUrlState: MutableState<String>,
    isEditMode: Boolean,
    successActionState: MutableState<RepoPublishSuccessAction?>
) {
    // The busy flag is raised here and lowered in finally whatever the outcome, and the previous
    // error is wiped before the new attempt.
    isPublishingState.value = true
    errorMessageState.value = null

    try {
        // The version path needs both isVersionMode and a non-null entry; otherwise the form is
        // sent as a new entry. canEditEntry is passed on as the install-config confirmation.
        val result: Result<Unit> = if (isVersionMode && editingEntry != null) {
            viewModel.publishNewVersion(
                entry = editingEntry,
                title = titleState.value,
                description = descriptionState.value,
                detail = detailState.value,
                category = categoryState.value,
                allowPublicUpdates = allowPublicUpdatesState.value,
                versionProductCode = versionState.value,
                installConfig = installConfigState.value,
                versionInstallConfigConfirmed = canEditEntry
            )
        } else {
            // Only this path sends the repository URL, and versionState supplies the product code
            // here.
            viewModel.publish(
                title = titleState.value,
                description = descriptionState.value,
                detail = detailState.value,
                repositoryUrl = repositoryUrlState.value,
                productCode = versionState.value,
                installConfig = installConfigState.value,
                category = categoryState.value,
                allowPublicUpdates = allowPublicUpdatesState.value
            )
        }

        result.onSuccess {
            // The draft is cleared only outside edit mode, so an edit keeps any saved draft.
            if (!isEditMode) {
                viewModel.clearDraft()
            }
            // The action depends on isVersionMode alone, not on which call ran.
            successActionState.value = if (isVersionMode) {
                RepoPublishSuccessAction.VERSION
            } else {
                RepoPublishSuccessAction.PUBLISH
            }
        }.onFailure { error ->
            errorMessageState.value = error.message
                ?: context.getString(R.string.publish_failed_check_network_repo)
        }
    } catch (e: Exception) {
        // Thrown exceptions get the formatted failure text, with an empty string when there is no
        // message.
        errorMessageState.value =
            context.getString(R.string.publish_failed_with_error, e.message ?: "")
    } finally {
        isPublishingState.value = false
    }
}
