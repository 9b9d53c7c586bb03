/*
 * Starts Shizuku demo setup from composition by passing the context to the view model's
 * initializeAsync.
 */
package com.ai.assistance.operit.ui.features.demo.screens

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import com.ai.assistance.operit.ui.features.demo.viewmodel.ShizukuDemoViewModel

@Composable
fun InitializeShizukuDemo(viewModel: ShizukuDemoViewModel, context: Context) {
    // Keyed on both arguments, so it reruns only when either instance changes, not on every
    // recomposition.
    LaunchedEffect(viewModel, context) {
        viewModel.initializeAsync(context)
    }
}
