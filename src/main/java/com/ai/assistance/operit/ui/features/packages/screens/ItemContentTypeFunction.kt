/*
 * Turns a per-item content-type function into an index-based one: each index is looked up in items
 * first.
 */
package com.ai.assistance.operit.ui.features.packages.screens

class ItemContentTypeFunction(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>,
) : Function1<@kotlin.jvm.JvmSuppressWildcards Int, @kotlin.jvm.JvmSuppressWildcards Any?> {
    override operator fun invoke(index: Int): Any? = contentType(items[index])
}
