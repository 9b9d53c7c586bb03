/*
 * Sends edited metadata for an existing market entry through the view model and writes the outcome
 * into Compose states: a busy flag, an error message and a success action.
 */
package com.ai.assistance.operit.ui.features.packages.screens

import android.content.Context

import androidx.compose.runtime.MutableState

import com.ai.assistance.operit.R
import com.ai.assistance.operit.data.api.MarketV2Entry
import com.ai.assistance.operit.ui.features.packages.screens.market.viewmodel.RepoMarketPublishViewModel

internal suspend fun publishEntryMetadata(
    viewModel: RepoMarketPublishViewModel,
    editingEntry: MarketV2Entry,
    context: Context,
    isPublishingState: MutableState<Boolean>,
    errorMessageState: MutableState<String?>,
    titleState: MutableState<String>,
    descriptionState: MutableState<String>,
    detailState: MutableState<String>,
    categoryState: MutableState<String>,
    allowPublicUpdatesState: MutableState<Boolean>,
    successActionState: MutableState<RepoPublishSuccessAction?>
) {
    // The busy flag is set before the request and reset in finally, so it returns to false after
    // success, a failure result or a thrown exception; any stale error is cleared first.
    isPublishingState.value = true
    errorMessageState.value = null

    try {
        val result = viewModel.updateEntryMetadata(
            entry = editingEntry,
            title = titleState.value,
            description = descriptionState.value,
            detail = detailState.value,
            category = categoryState.value,
            allowPublicUpdates = allowPublicUpdatesState.value
        )
        // On success only METADATA is set and the form states are left as they are, while a
        // failure uses its own message or the generic network text when that message is null.
        result.onSuccess {
            successActionState.value = RepoPublishSuccessAction.METADATA
        }.onFailure { error ->
            errorMessageState.value = error.message
                ?: context.getString(R.string.publish_failed_check_network_repo)
        }
    } catch (e: Exception) {
        // Thrown exceptions get the formatted failure text, with an empty string used when the
        // exception has no message.
        errorMessageState.value =
            context.getString(R.string.publish_failed_with_error, e.message ?: "")
    } finally {
        isPublishingState.value = false
    }
}
