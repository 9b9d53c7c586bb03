/*
 * Looks up items[index] and returns key applied to it; an index outside 0 until items.size throws
 * from List.get.
 */
package com.ai.assistance.operit.ui.features.settings.screens

/**
 * 按索引计算LazyList项目的key
 */
class ItemKeyLambda(
    private val key: Function1<Any?, Any?>,
    private val items: List<*>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return key.invoke(items[index])
    }
}
