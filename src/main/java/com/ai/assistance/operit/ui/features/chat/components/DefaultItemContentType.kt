/*
 * Content-type function that returns null for every item, whatever its value.
 */
package com.ai.assistance.operit.ui.features.chat.components

object DefaultItemContentType : Function1<Any?, Nothing?> {
    override operator fun invoke(item: Any?): Nothing? = null
}
