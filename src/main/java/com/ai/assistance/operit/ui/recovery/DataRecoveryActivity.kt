/*
 * Shows the data recovery screen, with its Compose content set from a prebuilt composable lambda
 * in onCreate.
 */
package com.ai.assistance.operit.ui.recovery

import android.content.Context
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.ai.assistance.operit.util.LocaleUtils

class DataRecoveryActivity : ComponentActivity() {
    override fun attachBaseContext(newBase: Context) {
        // Wrapping here, before onCreate, means resources resolved while building the screen
        // already use the chosen locale.
        super.attachBaseContext(LocaleUtils.getLocalizedContext(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            ComposableSingletonsDataRecoveryActivityKt.lambda_270720437()
        }
    }
}
