package com.ai.assistance.operit.util.stream

/**
 * 流超时异常
 */
class TimeoutException(message: String) : Exception(message)
