package com.ai.assistance.operit.ui.main

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.ai.assistance.operit.ui.theme.OperitTheme

/** The launcher activity: the app's theme around its main composable. */
class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            OperitTheme {
                OperitApp()
            }
        }
    }
}
