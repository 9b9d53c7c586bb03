/*
 * Function object that returns null as the key or content type for every item.
 */
package com.ai.assistance.operit.terminal.ui

/** 默认的内容类型函数，对所有数据项返回null */
object DefaultItemKey : (Any?) -> Any? {
    override fun invoke(item: Any?) = null
}
