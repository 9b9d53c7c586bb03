/*
 * Shows a short toast saying APK extraction failed, with the message text taken from string
 * resources.
 */
package com.ai.assistance.operit.ui.features.demo.screens

import android.content.Context
import android.widget.Toast
import com.ai.assistance.operit.R

fun showApkExtractFailedToast(context: Context) {
    Toast.makeText(
            context,
            context.getString(R.string.toast_apk_extract_failed),
            Toast.LENGTH_SHORT
    )
        .show()
}
