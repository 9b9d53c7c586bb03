package com.ai.assistance.operit.terminal.ui

/** 创建键值函数，按索引取出数据项并返回其键值
 *
 * @param items 数据项列表
 * @param key 键值函数，接收数据项并返回键值
 */
class ItemKeyAt(
    private val items: List<Any>,
    private val key: (Any) -> Any,
) : (Int) -> Any? {
    /**
     * An index outside items throws IndexOutOfBoundsException; key must accept any element.
     */
    override fun invoke(index: Int) = key(items[index])
}
