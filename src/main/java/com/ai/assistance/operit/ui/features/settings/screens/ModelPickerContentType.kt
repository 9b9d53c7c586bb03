/*
 * Turns a per-item content-type lambda into an index lookup: invoke fetches items[index] and hands
 * it to contentType.
 */
package com.ai.assistance.operit.ui.features.settings.screens

internal class ModelPickerContentType(
    private val contentType: (item: com.ai.assistance.operit.data.model.ModelOption) -> Any?,
    private val items: List<com.ai.assistance.operit.data.model.ModelOption>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
