/*
 * Callable that maps an MnnModel to its modelName, typed to return Any.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import com.ai.assistance.operit.data.mnn.MnnModel

internal object ModelNameSelector : (MnnModel) -> Any {
    override fun invoke(it: MnnModel): Any = it.modelName
}
