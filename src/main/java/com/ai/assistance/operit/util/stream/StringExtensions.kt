/*
 * Exposes a string as a Stream that emits each character in index order.
 */
package com.ai.assistance.operit.util.stream

// === 扩展函数 ===

/**
 * String转字符流
 */
fun String.stream(): Stream<Char> {
    val text = this
    return stream {
        for (i in text.indices) {
            emit(text[i])
        }
    }
}
