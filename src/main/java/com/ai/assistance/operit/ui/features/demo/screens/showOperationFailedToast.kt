/*
 * Shows a short toast that formats the exception message into toast_operation_failed.
 */
package com.ai.assistance.operit.ui.features.demo.screens

import android.content.Context
import android.widget.Toast
import com.ai.assistance.operit.R

/** 显示操作失败提示 */
private suspend fun showOperationFailedToast(context: Context, e: Exception) {
    // A null exception message is replaced with an empty string, so the format argument is empty
    // text rather than null.
    Toast.makeText(context, context.getString(R.string.toast_operation_failed, e.message ?: ""), Toast.LENGTH_SHORT).show()
}
