package com.ai.assistance.operit.api.speech

import java.io.File

/** 使用上次识别的语言代码转录录音文件 */
    suspend fun DeepgramSttProvider.stopRecognitionText(file: File): String =
        transcribeWavFile(file, lastLanguageCode)
