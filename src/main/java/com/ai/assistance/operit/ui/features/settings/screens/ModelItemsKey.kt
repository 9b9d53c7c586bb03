package com.ai.assistance.operit.ui.features.settings.screens

import com.ai.assistance.operit.data.model.ModelOption

/**
 * Maps an index to a key by applying key to items[index]; an index outside items throws.
 */
internal class ModelItemsKey(
    private val key: (item: ModelOption) -> Any,
    private val items: List<ModelOption>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
