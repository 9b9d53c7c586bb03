/*
 * Extends BaseJsonPlugin with a shouldEmit that returns true for every character.
 */
package com.ai.assistance.operit.util.stream.plugins

class StreamJsonPlugin : BaseJsonPlugin() {
    override fun shouldEmit(c: Char): Boolean = true // 发送所有字符
}
