/*
 * Holds two composable lambdas as object fields, so they are built once and every caller shares
 * the same instances.
 */
package com.ai.assistance.operit.ui.features.toolbox.screens.apppermissions

import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.SwitchDefaults
import androidx.compose.runtime.Composable
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal object ComposableSingletons {
    internal object AppPermissionsScreenKt {
        /**
         * Lazy-list item slot that only adds 80 dp of empty height.
         */
        val bottomSpacer: @Composable (LazyItemScope.() -> Unit) = { Spacer(modifier = Modifier.height(80.dp)) }
        /**
         * Check icon with no content description, sized to the standard switch icon size from
         * SwitchDefaults.
         */
        val checkIcon: @Composable (() -> Unit) = { Icon(imageVector = Icons.Filled.Check, contentDescription = null, modifier = Modifier.size(SwitchDefaults.IconSize)) }
    }
}
