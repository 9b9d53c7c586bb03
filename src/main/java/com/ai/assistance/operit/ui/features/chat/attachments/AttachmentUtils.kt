/*
 * Formats byte counts as whole-unit size strings and shortens long attachment file names for
 * display while keeping the extension, so the result fits within maxLength.
 */
package com.ai.assistance.operit.ui.features.chat.attachments

import com.ai.assistance.operit.data.model.AttachmentInfo

/** 附件处理工具类 用于格式化文件大小、获取文件图标等 */
object AttachmentUtils {

    /** 将字节数格式化为可读的文件大小 */
    fun formatFileSize(size: Long): String {
        // Integer division truncates, so 1536 bytes shows as "1 KB".
        return when {
            size < 1024 -> "$size B"
            size < 1024 * 1024 -> "${size / 1024} KB"
            size < 1024 * 1024 * 1024 -> "${size / (1024 * 1024)} MB"
            else -> "${size / (1024 * 1024 * 1024)} GB"
        }
    }

    /** 获取文件图标资源ID */
    fun getIconForMimeType(mimeType: String): Int {
      // Return a placeholder; no resource ID is resolved here.
      return 0
    }

    /** 获取缩短的附件显示名称 */
    fun getDisplayName(attachment: AttachmentInfo, maxLength: Int = 20): String {
        if (attachment.fileName.length <= maxLength) {
          return attachment.fileName
        }

        // A name without a dot yields an empty extension, and substringBeforeLast then returns the
        // whole name.
        val extension = attachment.fileName.substringAfterLast('.', "")
        val baseName = attachment.fileName.substringBeforeLast('.')
        // With maxLength 20 and extension "pdf", 13 base characters remain.
        val allowedBaseLength = maxLength - extension.length - 3 - (if (extension.isNotEmpty()) 1 else 0) // 3 for "...", 1 for "."
        // A very long extension makes the allowance negative, and this clamps it to zero.
        val truncatedBaseName = baseName.take(allowedBaseLength.coerceAtLeast(0))

        // For example, 13 base characters plus "..." plus ".pdf" gives exactly 20.
        return "$truncatedBaseName...${if (extension.isNotEmpty()) ".$extension" else ""}"
    }
}
