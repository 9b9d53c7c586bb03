package com.ai.assistance.operit.ui.features.settings.screens

import androidx.compose.runtime.MutableState

/** Creates the callback that opens the delete dialog for the given model name */
private fun SetDeleteDialogModel(
    showDeleteDialog: MutableState<String?>
) = fun(modelName : String): Unit {
        // A non-null name opens the delete dialog for that model.
        showDeleteDialog.value = modelName
    }
