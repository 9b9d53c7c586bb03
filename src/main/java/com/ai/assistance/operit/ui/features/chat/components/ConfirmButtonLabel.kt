package com.ai.assistance.operit.ui.features.chat.components

import android.content.Context
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.ai.assistance.operit.R

/** 确认按钮标签 */
fun confirmButtonLabel(
    selectedFolders: MutableState<Set<String>>,
    context: Context
): @Composable RowScope.() -> Unit = {
    Text(
            context.getString(
                    R.string.confirm_with_count,
                    selectedFolders.value.size
            )
    )
}
