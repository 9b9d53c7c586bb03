package com.ai.assistance.operit.terminal.ui

/** 创建内容类型函数，按索引取出数据项并返回其内容类型
 *
 * @param items 数据项列表
 * @param contentType 内容类型函数，接收数据项并返回内容类型
 */
class ItemContentTypeAt(
    private val items: List<Any>,
    private val contentType: (Any) -> Any,
) : (Int) -> Any? {
    /**
     * An index outside items throws IndexOutOfBoundsException; contentType must accept any
     * element.
     */
    override fun invoke(index: Int) = contentType(items[index])
}
