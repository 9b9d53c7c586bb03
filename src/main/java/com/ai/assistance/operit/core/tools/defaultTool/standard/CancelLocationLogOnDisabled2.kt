/*
 * Logs a Throwable as an error under the SystemOperationTools tag, reporting a cancelled location
 * request.
 */
package com.ai.assistance.operit.core.tools.defaultTool.standard

import com.ai.assistance.operit.util.AppLogger

private object CancelLocationLogOnDisabled2 : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        AppLogger.e("SystemOperationTools", "位置请求取消", it)
    }
}
