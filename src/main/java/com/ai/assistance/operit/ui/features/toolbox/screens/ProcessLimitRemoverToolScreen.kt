/*
 * Exposes the process-limit remover screen as a toolbox entry, passing the navigation controller
 * straight through.
 */
package com.ai.assistance.operit.ui.features.toolbox.screens

import androidx.compose.runtime.Composable
import androidx.navigation.NavController

import com.ai.assistance.operit.ui.features.toolbox.screens.processlimit.ProcessLimitRemoverScreen

@Composable
fun ProcessLimitRemoverToolScreen(navController: NavController) {
    ProcessLimitRemoverScreen(navController)
}
