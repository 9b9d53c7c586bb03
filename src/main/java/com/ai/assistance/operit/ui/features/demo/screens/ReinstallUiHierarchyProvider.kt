/*
 * Starts the UI hierarchy provider install outside composition, through the same manager call the
 * composable effect makes.
 */
package com.ai.assistance.operit.ui.features.demo.screens

import android.content.Context
import com.ai.assistance.operit.data.repository.UIHierarchyManager

fun reinstallUiHierarchyProvider(context: Context) {
    UIHierarchyManager.launchProviderInstall(context)
}
