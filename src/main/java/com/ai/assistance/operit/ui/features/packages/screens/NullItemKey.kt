/*
 * A function that ignores its argument and always returns null, whatever the input.
 */
package com.ai.assistance.operit.ui.features.packages.screens

object NullItemKey : Function1<@kotlin.jvm.JvmSuppressWildcards Any?, Void?> {
    override operator fun invoke(it: Any?): Nothing? = null
}
