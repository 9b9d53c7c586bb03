package com.ai.assistance.operit.terminal.provider.type

import com.ai.assistance.operit.terminal.Pty
import com.ai.assistance.operit.terminal.TerminalSession
import com.ai.assistance.operit.terminal.provider.filesystem.FileSystemProvider

/**
 * Terminal Provider接口
 * 定义所有终端提供者必须实现的方法
 */
interface TerminalProvider {
    /**
     * 连接到Terminal环境
     */
    suspend fun connect(): Result<Unit>
    
    /**
     * 断开连接
     */
    suspend fun disconnect()
    
    /**
     * 检查连接状态
     */
    suspend fun isConnected(): Boolean
    
    /**
     * 获取工作目录
     */
    suspend fun getWorkingDirectory(): String
    
    /**
     * 获取环境变量
     */
    fun getEnvironment(): Map<String, String>
    
    /**
     * 获取FileSystemProvider
     */
    fun getFileSystemProvider(): FileSystemProvider?
    
    /**
     * 启动Terminal Session
     */
    suspend fun startSession(sessionId: String): Result<Pair<TerminalSession, Pty>>
    
    /**
     * 关闭特定Session
     */
    suspend fun closeSession(sessionId: String)
    
    /**
     * 执行隐藏命令
     * @param command 要执行的命令
     * @param executorKey 执行器标识
     * @param timeoutMs 超时时间（毫秒），默认 120 秒
     * @return HiddenExecResult
     */
    suspend fun executeHiddenCommand(
        command: String,
        executorKey: String = "default",
        timeoutMs: Long = 120000L
    ): HiddenExecResult
}
