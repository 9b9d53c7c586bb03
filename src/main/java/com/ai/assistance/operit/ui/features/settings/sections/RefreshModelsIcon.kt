/*
 * Composable callable that draws the content of the refresh control. It shows a thin progress
 * spinner while the flag read through readIsLoadingModels is true, and a refresh icon otherwise.
 */
package com.ai.assistance.operit.ui.features.settings.sections

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.ai.assistance.operit.R

@Suppress("FunctionName")
internal class RefreshModelsIcon(
    private val isLoadingModels: MutableState<Boolean>
) {
    @Composable
    operator fun invoke() {
        // Both branches are sized at 18 dp, so switching between loading and idle does not change
        // the layout.
        if (readIsLoadingModels(isLoadingModels)) {
            CircularProgressIndicator(
                modifier = Modifier.size(18.dp),
                color = MaterialTheme.colorScheme.onPrimaryContainer,
                strokeWidth = 2.dp
            )
        } else {
            // Only this branch sets a content description; the spinner has none.
            Icon(
                imageVector = Icons.Default.Refresh,
                contentDescription = stringResource(id = R.string.refresh_models_list),
                modifier = Modifier.size(18.dp)
            )
        }
    }
}
