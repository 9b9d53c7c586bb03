/*
 * Turns a per-item key function into an index-based one by passing items[index] to key.
 */
package com.ai.assistance.operit.ui.features.packages.screens

class ItemKeyFunction(
    private val key: (Any?) -> Any,
    private val items: List<*>,
) : Function1<@kotlin.jvm.JvmSuppressWildcards Int, @kotlin.jvm.JvmSuppressWildcards Any?> {
    override operator fun invoke(index: Int): Any = key(items[index])
}
