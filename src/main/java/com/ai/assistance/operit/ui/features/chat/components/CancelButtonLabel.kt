package com.ai.assistance.operit.ui.features.chat.components

import android.content.Context
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.ai.assistance.operit.R

/** 取消按钮标签 */
fun cancelButtonLabel(context: Context): @Composable RowScope.() -> Unit = { 
    Text(context.getString(R.string.cancel)) 
}
