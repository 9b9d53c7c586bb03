/*
 * Wraps opening a Material 3 drawer as a job whose run suspends until the drawer has opened.
 */
package com.ai.assistance.operit.ui.main.components

import androidx.compose.material3.DrawerState

internal class DrawerOpenJob(
    private val drawerState: DrawerState
) {
    suspend fun run() {
        drawerState.open()
    }
}
