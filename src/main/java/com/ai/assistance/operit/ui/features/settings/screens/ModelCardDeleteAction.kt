/*
 * Wraps a delete callback as a no-argument function that passes this model's name when invoked.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import com.ai.assistance.operit.data.mnn.MnnModel

internal class ModelCardDeleteAction(
    private val onDelete: (String) -> Unit,
    private val model: MnnModel
) : () -> Unit {
    override fun invoke() {
        onDelete(model.modelName)
    }
}
