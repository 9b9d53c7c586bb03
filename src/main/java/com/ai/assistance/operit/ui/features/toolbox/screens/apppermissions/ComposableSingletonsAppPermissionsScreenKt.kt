/*
 * Keeps two fixed composable lambdas as values of one object, so every caller reuses the same
 * lambda instead of building its own. The spacer needs a LazyItemScope receiver, so it can only be
 * placed as an item of a lazy list. The check icon takes its size from SwitchDefaults, which keeps
 * it matched to the switch's own icon size.
 */
package com.ai.assistance.operit.ui.features.toolbox.screens.apppermissions

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.SwitchDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal object ComposableSingletonsAppPermissionsScreenKt {
    // Bottom padding item at the end of the permission list
    val bottomSpacer: @Composable LazyItemScope.() -> Unit = {
        Spacer(
            modifier = (Modifier.height(80.dp))
        )
    }

    // Check mark shown inside a switch thumb
    val checkIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.Check,
            contentDescription = null,
            modifier = (Modifier.size(SwitchDefaults.IconSize))
        )
    }
}
