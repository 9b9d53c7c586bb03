package com.ai.assistance.operit.ui.features.demo.screens

import android.content.Context
import com.ai.assistance.operit.ui.features.demo.viewmodel.ShizukuDemoViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

// Refreshes the status on the IO dispatcher whenever the Shizuku state changes.
fun ShizukuStateChangeListener(scope: CoroutineScope, viewModel: ShizukuDemoViewModel, context: Context): () -> Unit =
    {
        scope.launch(Dispatchers.IO) {
            // Each state change launches its own coroutine, so several refreshes can run at once.
            viewModel.refreshStatus(context)
        }
    }
