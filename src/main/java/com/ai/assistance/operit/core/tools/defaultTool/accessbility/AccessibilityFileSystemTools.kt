package com.ai.assistance.operit.core.tools.defaultTool.accessbility

import android.content.Context
import com.ai.assistance.operit.core.tools.defaultTool.standard.StandardFileSystemTools

/** 无障碍模式下的文件系统工具类 */
open class AccessibilityFileSystemTools(context: Context) : StandardFileSystemTools(context) {
    // 继承StandardFileSystemTools的实现
    // 如有特殊需要，可以覆盖父类方法
}
