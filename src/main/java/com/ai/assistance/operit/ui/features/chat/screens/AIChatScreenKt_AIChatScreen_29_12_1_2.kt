/*
 * Completion callback for the app export that turns its three reported results into the state that
 * drives the result dialogs.
 */
package com.ai.assistance.operit.ui.features.chat.screens

import androidx.compose.runtime.MutableState

class AIChatScreenKt_AIChatScreen_29_12_1_2 internal constructor(private val showExportProgressDialog: MutableState<Boolean>, private val exportSuccess: MutableState<Boolean>, private val exportFilePath: MutableState<String?>, private val exportErrorMessage: MutableState<String?>, private val showExportCompleteDialog: MutableState<Boolean>) :
    Function3<Boolean, String?, String?, Unit> {
    /**
     * The progress dialog flag is cleared first, then the results are stored, and the completion
     * flag is set last, so the completion dialog opens with this run's values already in place.
     */
    override fun invoke(success: Boolean, filePath: String?, errorMessage: String?) {
        // 隐藏进度对话框
        showExportProgressDialog.value = false

        // 设置结果
        exportSuccess.value = success
        // Path and error message are stored exactly as reported, null included, and each run
        // overwrites whatever an earlier export left here.
        exportFilePath.value = filePath
        exportErrorMessage.value = errorMessage

        // 显示完成对话框
        showExportCompleteDialog.value = true
    }
}
