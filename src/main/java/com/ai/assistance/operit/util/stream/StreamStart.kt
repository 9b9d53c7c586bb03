package com.ai.assistance.operit.util.stream

/**
 * 共享流配置
 */
enum class StreamStart {
    /**
     * 立即开始
     */
    EAGERLY,
    
    /**
     * 延迟启动
     */
    LAZILY
}
