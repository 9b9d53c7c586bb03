/*
 * Shows SpeechToTextScreen inside the app's CustomScaffold, handing the navigation controller
 * through unchanged and aligning the content at the top-left.
 */
package com.ai.assistance.operit.ui.features.toolbox.screens.speechtotext

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.navigation.NavController
import com.ai.assistance.operit.ui.components.CustomScaffold

@Composable
fun SpeechToTextToolScreen(navController: NavController) {
    // The scaffold's padding goes on the Box, so the inner screen is laid out within it.
    CustomScaffold { paddingValues ->
        Box(
            modifier = Modifier.padding(paddingValues),
            contentAlignment = Alignment.TopStart
        ) {
            SpeechToTextScreen(navController = navController)
        }
    }
}
