/*
 * Opens the given Shizuku install intent, then shows a long toast with the install notice text.
 */
package com.ai.assistance.operit.ui.features.demo.screens

import android.content.Context
import android.content.Intent
import android.widget.Toast
import com.ai.assistance.operit.R

fun showShizukuInstallNotice(context: Context, installIntent: Intent) {
    // If no activity handles the intent, startActivity throws and the toast below is never shown.
    context.startActivity(installIntent)
    Toast.makeText(
            context,
            context.getString(R.string.shizuku_demo_install_notify),
            Toast.LENGTH_LONG
    )
        .show()
}
