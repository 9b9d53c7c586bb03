/*
 * Launches the supplied install intent, then shows a long install-notice toast; if startActivity
 * throws, no toast is shown.
 */
package com.ai.assistance.operit.ui.features.demo.screens

import android.content.Context
import android.content.Intent
import android.widget.Toast
import com.ai.assistance.operit.R

/** 启动安装界面并显示安装提示 */
private suspend fun showInstallNotify(context: Context, installIntent: Intent) {
    context.startActivity(installIntent)
    Toast.makeText(context, context.getString(R.string.shizuku_demo_install_notify), Toast.LENGTH_LONG).show()
}
