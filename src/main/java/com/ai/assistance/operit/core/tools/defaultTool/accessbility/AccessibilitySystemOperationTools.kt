package com.ai.assistance.operit.core.tools.defaultTool.accessbility

import android.content.Context
import com.ai.assistance.operit.core.tools.defaultTool.standard.StandardSystemOperationTools

/** 无障碍模式下的系统操作工具类 */
open class AccessibilitySystemOperationTools(context: Context) : StandardSystemOperationTools(context) {
    // 继承StandardSystemOperationTools的实现
    // 如有特殊需要，可以覆盖父类方法
}
