/*
 * Bundles the arguments for a saveDocument call into an object that can be passed as a plain
 * no-argument callback.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import android.content.Context

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState

import com.ai.assistance.operit.data.preferences.MemorySpaceProfileDocumentRepository

import kotlinx.coroutines.CoroutineScope

internal class SaveDocumentAction(
        private val draftMarkdown: String,
        private val scope: CoroutineScope,
        private val selectedProfileId: MutableState<String?>,
        private val repository: MemorySpaceProfileDocumentRepository,
        private val snackbarHostState: SnackbarHostState,
        private val context: Context,
        private val savingDocument: MutableState<Boolean>,
        private val savedMarkdown: MutableState<String>
) : () -> Unit {
    /**
     * Each call forwards the captured values to saveDocument. draftMarkdown is fixed as a String
     * when the action is built, so later edits are only saved by a newly built action. The
     * MutableState holders are passed as they are, so any writes to them reach the shared state.
     */
    override fun invoke() =
            saveDocument(
                    draftMarkdown,
                    scope,
                    selectedProfileId,
                    repository,
                    snackbarHostState,
                    context,
                    savingDocument,
                    savedMarkdown
            )
}
