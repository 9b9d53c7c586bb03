/*
 * Hosts the text-to-speech screen inside the app's custom scaffold, handing it the same navigation
 * controller.
 */
package com.ai.assistance.operit.ui.features.toolbox.screens.texttospeech

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.navigation.NavController

import com.ai.assistance.operit.ui.components.CustomScaffold

@Composable
fun TextToSpeechToolScreen(navController: NavController) {
    CustomScaffold {
        // Applies the padding the scaffold passes to its content, so the inner screen is inset by
        // it.
        Box(
            modifier = Modifier.padding(it)
        ) {
            TextToSpeechScreen(
                navController = navController
            )
        }
    }
}
