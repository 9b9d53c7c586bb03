package com.ai.assistance.operit.data.model

import kotlinx.serialization.Serializable

/** The API provider behind a model configuration. */
@Serializable
enum class ApiProviderType {
    OPENAI,
    OPENAI_RESPONSES,
    OPENAI_GENERIC,
    ANTHROPIC,
    ANTHROPIC_GENERIC,
    GOOGLE,
    GEMINI_GENERIC,
    ALIYUN,
    DEEPSEEK,
    DOUBAO,
    ZHIPU,
    MOONSHOT,
    MISTRAL,
    BAIDU,
    SILICONFLOW,
    XUNFEI,
    MNN,
    OTHER;

    companion object {
        /** Unknown ids read as OTHER. */
        fun fromProviderTypeId(id: String?): ApiProviderType =
            entries.firstOrNull { it.name.equals(id, ignoreCase = true) } ?: OTHER
    }
}
