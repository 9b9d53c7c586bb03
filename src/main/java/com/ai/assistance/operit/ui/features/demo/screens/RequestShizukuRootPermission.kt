/*
 * Forwards a root permission request to the view model, callable from click handlers rather than
 * composition.
 */
package com.ai.assistance.operit.ui.features.demo.screens

import android.content.Context
import com.ai.assistance.operit.ui.features.demo.viewmodel.ShizukuDemoViewModel

fun requestShizukuRootPermission(viewModel: ShizukuDemoViewModel, context: Context) {
    viewModel.requestRootPermission(context)
}
