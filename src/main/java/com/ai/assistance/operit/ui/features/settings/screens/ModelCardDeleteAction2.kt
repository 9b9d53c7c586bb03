/*
 * Binds a delete callback to one model, so invoking it calls the callback with that model's name.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import com.ai.assistance.operit.data.mnn.MnnModel

internal class ModelCardDeleteAction2(
    private val onDelete: (String) -> Unit,
    private val model: MnnModel
) : () -> Unit {
    override fun invoke() {
        onDelete(model.modelName)
    }
}
