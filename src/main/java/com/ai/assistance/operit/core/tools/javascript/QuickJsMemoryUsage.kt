package com.ai.assistance.operit.core.tools.javascript

/** JavaScript 引擎内存使用快照。 */
data class QuickJsMemoryUsage(
    val mallocSizeBytes: Long,
    val memoryUsedBytes: Long,
    val peakMallocSizeBytes: Long
)
