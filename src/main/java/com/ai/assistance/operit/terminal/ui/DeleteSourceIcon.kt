/*
 * Composable icon for the delete-source button. It shows the filled delete glyph, tinted with the
 * settings error color, and carries a localized content description.
 */
package com.ai.assistance.operit.terminal.ui

import android.content.Context
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import com.ai.assistance.operit.terminal.R

/** 删除自定义镜像源按钮的图标
 *
 * @param context 上下文
 */
internal class DeleteSourceIcon(
    private val context: Context,
) {
    /**
     * Must run inside a composition, and it reads the description string from the context on each
     * invocation.
     */
    @Composable
    operator fun invoke() =
        // 以错误色显示删除图标
        Icon(
            imageVector = Icons.Default.Delete,
            contentDescription = context.getString(R.string.delete_source),
            tint = SettingsTheme.errorColor
        )
}
