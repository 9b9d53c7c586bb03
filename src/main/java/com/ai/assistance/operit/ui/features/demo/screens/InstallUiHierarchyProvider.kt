/*
 * Starts installing the UI hierarchy provider when this enters composition, and again whenever a
 * different context instance arrives.
 */
package com.ai.assistance.operit.ui.features.demo.screens

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import com.ai.assistance.operit.data.repository.UIHierarchyManager

@Composable
fun InstallUiHierarchyProvider(context: Context) {
    LaunchedEffect(context) {
        UIHierarchyManager.launchProviderInstall(context)
    }
}
