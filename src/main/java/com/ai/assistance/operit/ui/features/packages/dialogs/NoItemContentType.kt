/*
 * Maps any item, including null, to null, giving every item the same content type.
 */
package com.ai.assistance.operit.ui.features.packages.dialogs

internal object NoItemContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?) = null
}
