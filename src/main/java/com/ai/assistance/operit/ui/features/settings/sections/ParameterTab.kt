package com.ai.assistance.operit.ui.features.settings.sections

import androidx.compose.ui.graphics.vector.ImageVector
import com.ai.assistance.operit.data.model.ParameterCategory

/**
 * 表示一个参数标签页
 */
internal data class ParameterTab(
        val id: String,
        val title: String,
        val icon: ImageVector,
        val category: ParameterCategory?,
        val isCustom: Boolean = false
)
