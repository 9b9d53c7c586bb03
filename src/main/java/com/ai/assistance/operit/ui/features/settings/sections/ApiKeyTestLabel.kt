/*
 * Shows the label for the key-pool test button: the continue text while the observed test state is
 * paused, the start text otherwise.
 */
package com.ai.assistance.operit.ui.features.settings.sections

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.res.stringResource
import com.ai.assistance.operit.R
import com.ai.assistance.operit.api.chat.llmprovider.ApiKeyPoolTestState

internal class ApiKeyTestLabel(
  private val keyTestState: State<ApiKeyPoolTestState>
) {
  @Composable operator fun invoke(rowScope: RowScope) {
    // Reading keyTestState.value here recomposes the label whenever the test state changes.
    Text(if (keyTestState.value.paused) stringResource(R.string.api_key_pool_test_continue) else stringResource(R.string.api_key_pool_test_start))
  }
}
