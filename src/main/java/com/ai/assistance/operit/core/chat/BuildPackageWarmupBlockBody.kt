/*
 * Builds a text block that activates each given package through the tool handler's package manager
 * and prints its returned prompt under a numbered heading with the package name and hit count.
 * Entries keep the order of topPackages. useEnglish picks between inline English text and Android
 * string resources read from AIMessageManager.context. A failed or blank usePackage result is
 * replaced by a message, so one bad package doesn't stop the others from being listed.
 */
package com.ai.assistance.operit.core.chat

import com.ai.assistance.operit.R

@Suppress("ComplexRedundantLet", "ConstPropertyName", "LiftReturnOrAssignment", "MaximumLineLength", "NoNameShadowing", "ParserError", "ReplaceManualRangeWithIndicesCalls", "ReplaceRangeToWithUntil", "RemoveExplicitTypeArguments")
suspend fun buildPackageWarmupBlockBody(
        intro: String,
        topPackages: List<AIMessageManager.PackageUsageStat>,
        useEnglish: Boolean
): String {
    val manager = AIMessageManager.toolHandler.getOrCreatePackageManager()

    val body = buildString {
        appendLine(intro)
        appendLine()
        topPackages.forEachIndexed { index, item ->
            val content =
                    runCatching {
                                // Packages are activated one at a time, in list order. Trimming
                                // makes a whitespace-only result count as blank for ifBlank below.
                                manager.usePackage(item.packageName).trim()
                            }
                            .getOrElse { error ->
                                if (useEnglish) {
                                    "use_package failed: ${error.message ?: "unknown error"}"
                                } else {
                                    AIMessageManager.context.getString(
                                            R.string.ai_message_use_package_failed,
                                            error.message ?: AIMessageManager.context.getString(R.string.unknown_error)
                                    )
                                }
                            }
                            .ifBlank {
                                if (useEnglish) {
                                    "use_package returned empty content."
                                } else {
                                    AIMessageManager.context.getString(R.string.ai_message_use_package_empty)
                                }
                            }
            if (useEnglish) {
                appendLine("${index + 1}. Package ${item.packageName} (${item.count} hits)")
                appendLine("   Activated package: the tool prompt below can be used directly.")
            } else {
                appendLine(
                        AIMessageManager.context.getString(
                                R.string.ai_message_package_warmup_item,
                                index + 1,
                                item.packageName,
                                item.count
                        )
                )
                appendLine("   \u5df2\u6fc0\u6d3b\u5305\uff1a\u4ee5\u4e0b\u5de5\u5177\u63d0\u793a\u53ef\u4ee5\u76f4\u63a5\u4f7f\u7528\u3002")
            }
            // The prompt is indented three spaces so it sits under its numbered heading.
            appendLine(AIMessageManager.indentBlock(content, "   "))
            // A blank line goes between entries but not after the last one.
            if (index != topPackages.lastIndex) {
                appendLine()
            }
        }
    }
    // This drops the trailing newline left by appendLine. With an empty topPackages and intro "X",
    // the result is just "X".
    return body.trimEnd()
}
