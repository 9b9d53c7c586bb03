/*
 * Shows a small spinner while the refreshing flag is true and a refresh icon otherwise. It swaps
 * between them whenever a recomposition reads a changed flag.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.ai.assistance.operit.R

@Composable
fun VoicesRefreshIndicator(openAiVoicesRefreshing: MutableState<Boolean>) {
    if (openAiVoicesRefreshing.value) {
        // At 18 dp with a 2 dp stroke, the spinner stays near icon size, so the swap barely
        // changes the layout.
        CircularProgressIndicator(
            modifier = Modifier.size(18.dp),
            strokeWidth = 2.dp
        )
    } else {
        // Only the icon has a content description. Accessibility services therefore get the
        // refresh label only while no refresh is running.
        Icon(
            imageVector = Icons.Default.Refresh,
            contentDescription = stringResource(R.string.speech_services_openai_voices_refresh)
        )
    }
}
