package com.ai.assistance.operit.core.tools.defaultTool.accessbility

import android.content.Context
import com.ai.assistance.operit.core.tools.defaultTool.standard.StandardDeviceInfoToolExecutor

/** 无障碍模式下的设备信息工具执行器 */
open class AccessibilityDeviceInfoToolExecutor(context: Context) : StandardDeviceInfoToolExecutor(context) {
    // 继承StandardDeviceInfoToolExecutor的实现
    // 如有特殊需要，可以覆盖父类方法
}
