package com.ai.assistance.operit.util.stream

/**
 * 流处理器接口
 * @param T 输入流类型
 * @param R 处理结果类型
 */
interface StreamProcessor<T, R> {
    /**
     * Consumes the given stream and reduces it to one result of type R.
     */
    suspend fun process(stream: Stream<T>): R
}
