package com.ai.assistance.operit.api.voice

import kotlinx.coroutines.flow.Flow

/**
 * 语音服务接口，定义文本转语音相关的方法
 */
interface VoiceService {
    /**
     * 通用语音参数
     */
    data class Voice(
        val id: String,
        val name: String,
        val locale: String,
        val gender: String
    )

    /**
     * 初始化语音服务
     * @return 是否初始化成功
     */
    suspend fun initialize(): Boolean

    /**
     * 使用指定参数朗读文本
     * @param text 要朗读的文本
     * @param interrupt 是否中断当前正在播放的语音
     * @param rate 语速
     * @param pitch 音调
     * @param extraParams 额外参数
     * @return 是否成功开始朗读
     */
    @Throws(TtsException::class)
    suspend fun speak(
        text: String,
        interrupt: Boolean = true,
        rate: Float? = null,
        pitch: Float? = null,
        extraParams: Map<String, String> = mapOf()
    ): Boolean

    /**
     * 停止当前播放
     * @return 是否成功停止
     */
    suspend fun stop(): Boolean

    /**
     * 暂停播放
     * @return 是否成功暂停
     */
    suspend fun pause(): Boolean

    /**
     * 恢复播放
     * @return 是否成功恢复
     */
    suspend fun resume(): Boolean

    /**
     * 获取可用的语音列表
     * @return 语音列表
     */
    suspend fun getAvailableVoices(): List<Voice>

    /**
     * 设置语音
     * @param voiceId 语音ID
     * @return 是否成功设置
     */
    suspend fun setVoice(voiceId: String): Boolean
    
    /**
     * 获取是否正在朗读
     * @return 是否正在朗读
     */
    fun isSpeaking(): Boolean
    
    /**
     * 获取朗读状态Flow
     * @return 朗读状态Flow
     */
    fun getSpeakingStateFlow(): Flow<Boolean>
    
    /**
     * 获取服务是否已初始化
     * @return 是否已初始化
     */
    fun isInitialized(): Boolean
    
    /**
     * 关闭并释放资源
     */
    fun shutdown()
}
