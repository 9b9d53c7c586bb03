/*
 * Returns null as the content type for every item, whatever its value.
 */
package com.ai.assistance.operit.ui.features.settings.screens

object NullContentTypeLambda : Function1<Any?, Nothing?> {
    override fun invoke(item: Any?): Nothing? = null
}
