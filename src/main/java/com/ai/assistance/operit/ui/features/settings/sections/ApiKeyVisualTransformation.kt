/*
 * Masks an API key for display in a Compose text field: keys longer than eight characters keep
 * their first and last four characters with asterisks between, while cursor offsets pass through
 * unchanged.
 */
package com.ai.assistance.operit.ui.features.settings.sections

import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.input.OffsetMapping
import androidx.compose.ui.text.input.TransformedText
import androidx.compose.ui.text.input.VisualTransformation

/**
 * 定义一个自定义的 VisualTransformation，用于将 API Key 的中间部分替换为星号。
 */
class ApiKeyVisualTransformation : VisualTransformation {
    override fun filter(text: AnnotatedString): TransformedText {
        val originalText = text.text
        val maskedText = if (originalText.length > 8) {
            // The masked text keeps the original length; for example, a 12-character key becomes 4
            // characters, 4 asterisks and 4 characters, so the identity offset mapping below stays
            // valid.
            val asteriskCount = originalText.length - 8
            val stringBuilder = StringBuilder(originalText.length)
            stringBuilder.append(originalText.substring(0, 4)) // 前4位
            for (i in 0 until asteriskCount) {
                stringBuilder.append('*') // 中间替换为星号
            }
            stringBuilder.append(originalText.substring(originalText.length - 4)) // 后4位
            stringBuilder.toString()
        } else {
            // 如果 Key 太短，则直接显示原文
            originalText
        }

        // OffsetMapping 用于处理光标在转换后的文本中的位置
        // 这里我们使用一个简单的1:1映射，因为星号只是替换，不改变长度
        val offsetMapping = object : OffsetMapping {
            override fun originalToTransformed(offset: Int): Int {
                return offset
            }

            override fun transformedToOriginal(offset: Int): Int {
                return offset
            }
        }

        // Only the plain masked text is returned, so any span styles on the input AnnotatedString
        // are dropped.
        return TransformedText(AnnotatedString(maskedText), offsetMapping)
    }
}
