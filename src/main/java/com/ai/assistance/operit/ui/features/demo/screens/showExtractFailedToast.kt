/*
 * Shows a short toast with the toast_apk_extract_failed string, so it must be called on a thread
 * with a Looper, such as the main thread.
 */
package com.ai.assistance.operit.ui.features.demo.screens

import android.content.Context
import android.widget.Toast
import com.ai.assistance.operit.R

/** 显示提取失败提示 */
private suspend fun showExtractFailedToast(context: Context) {
    Toast.makeText(context, context.getString(R.string.toast_apk_extract_failed), Toast.LENGTH_SHORT).show()
}
