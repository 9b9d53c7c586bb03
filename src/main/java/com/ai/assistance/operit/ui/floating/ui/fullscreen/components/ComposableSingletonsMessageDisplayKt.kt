/*
 * Holds one shared lazy-list item lambda that only emits a blank 60 dp vertical spacer.
 */
package com.ai.assistance.operit.ui.floating.ui.fullscreen.components

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

object `ComposableSingletons$MessageDisplayKt` {
    /**
     * The LazyItemScope receiver limits this lambda to lazy list item content. It draws nothing
     * and only adds height.
     */
    internal val `lambda-1`: @Composable LazyItemScope.() -> Unit = {
        Spacer(modifier = Modifier.height(60.dp))
    }
}
