/*
 * Builds a colored AnnotatedString from one line of XML-like text for display. Trailing whitespace
 * is dropped, and leading spaces and tabs are copied uncolored. The rest is colored only when it
 * starts with '<' and contains '>'. A single pass then styles each character using three flags
 * that track being inside a tag, after an '=', and inside quotes.
 */
package com.ai.assistance.operit.ui.features.chat.components.part

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.withStyle

fun formatXmlText(text: String): AnnotatedString {
    return buildAnnotatedString {
        // For example "\t <tool>\n" trims to "\t <tool>", giving leadingWhitespace "\t " and
        // xmlContent "<tool>".
        val trimmedText = text.trimEnd()
        var leadingWhitespaceEnd = 0
        while (leadingWhitespaceEnd < trimmedText.length &&
            (trimmedText[leadingWhitespaceEnd] == ' ' || trimmedText[leadingWhitespaceEnd] == '\t')) {
            leadingWhitespaceEnd++
        }
        val leadingWhitespace = trimmedText.substring(0, leadingWhitespaceEnd)
        val xmlContent = trimmedText.substring(leadingWhitespaceEnd)

        // 添加前导空格
        if (leadingWhitespace.isNotEmpty()) {
            append(leadingWhitespace)
        }

        if (xmlContent.startsWith("<") && xmlContent.contains(">")) {
            var inTag = false
            var inAttribute = false
            var inQuote = false

            for (char in xmlContent) {
                when {
                    char == '<' -> {
                        inTag = true
                        withStyle(style = SpanStyle(color = Color(0xFF9C27B0))) {
                            append(char)
                        }
                    }
                    char == '>' -> {
                        inTag = false
                        withStyle(style = SpanStyle(color = Color(0xFF9C27B0))) {
                            append(char)
                        }
                    }
                    char == '=' -> {
                        inAttribute = true
                        withStyle(style = SpanStyle(color = Color(0xFF757575))) {
                            append(char)
                        }
                    }
                    char == '"' -> {
                        if (inAttribute) {
                            withStyle(style = SpanStyle(color = Color(0xFF4CAF50))) {
                                append(char)
                            }
                        } else {
                            append(char)
                        }
                        // The two flags flip together: an opening quote sets both inAttribute and
                        // inQuote, and a closing quote clears both, so every character between
                        // them stays in attribute state.
                        inAttribute = !inQuote
                        inQuote = !inQuote
                    }
                    // This branch is checked before the attribute branch, so letters and digits
                    // inside a tag keep the tag color even within a quoted value; in a="x y" only
                    // the quotes and the space are green.
                    inTag && char.isLetterOrDigit() -> {
                        withStyle(style = SpanStyle(color = Color(0xFF2196F3))) {
                            append(char)
                        }
                    }
                    inAttribute -> {
                        // 属性值使用绿色
                        withStyle(style = SpanStyle(color = Color(0xFF4CAF50))) {
                            append(char)
                        }
                    }
                    else -> append(char)
                }
            }
        } else {
            append(xmlContent)
        }
    }
}
