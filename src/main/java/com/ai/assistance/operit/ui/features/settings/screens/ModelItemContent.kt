/*
 * Serves as the item-content lambda for a lazy list: for index i it takes the model at that
 * position and renders a ModelCard for it. A delete request from the card stores the model name in
 * the shared showDeleteDialog state, which deleteModelAction later sets back to null.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.ai.assistance.operit.data.mnn.MnnModel
import com.ai.assistance.operit.data.mnn.MnnModelDownloadManager

/** Helper class for generating the composable content of LazyColumn items. */
internal class ModelItemContent(
    private val items: List<MnnModel>,
    private val downloadManager: MnnModelDownloadManager,
    private val showDeleteDialog: MutableState<String?>
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, i: Int) {
        // i must be a valid index into items, or this throws IndexOutOfBoundsException.
        val model = items[i]
        // The callback is remembered, so recompositions reuse the same lambda instance.
        ModelCard(
            model = model,
            downloadManager = downloadManager,
            onShowDeleteDialog = remember { { modelName: String -> showDeleteDialog.value = modelName } }
        )
    }
}
