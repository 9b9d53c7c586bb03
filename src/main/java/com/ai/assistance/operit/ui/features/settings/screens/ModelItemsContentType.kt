/*
 * Turns a per-item content-type lambda into an index lookup: invoke fetches items[index] and hands
 * it to contentType.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import com.ai.assistance.operit.data.model.ModelOption

internal class ModelItemsContentType(
    private val contentType: (item: ModelOption) -> Any?,
    private val items: List<ModelOption>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
