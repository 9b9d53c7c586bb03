/*
 * Default content-type function that returns null for every item.
 */
package com.ai.assistance.operit.ui.features.settings.screens

private object TagTabItemsDefaultContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
