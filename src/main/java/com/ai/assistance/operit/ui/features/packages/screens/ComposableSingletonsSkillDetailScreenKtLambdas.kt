/*
 * Holds the fixed composable pieces of the skill detail screen as top-level lambda values, built
 * once and passed wherever the screen needs a slot. The receiver type matches the slot each piece
 * fills. RowScope pieces are the icon-plus-label contents of the install, open-repository and
 * refresh buttons, each an 18 dp icon, an 8 dp gap and the text. LazyItemScope pieces are list
 * items, and the AnimatedContentScope piece renders the install state passed to it. The remaining
 * pieces are the top-bar title and back icon and the two section headings.
 */
package com.ai.assistance.operit.ui.features.packages.screens

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.OpenInBrowser
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.ai.assistance.operit.R

// The fixed pieces of the skill detail screen beside ComposableSingletonsSkillDetailScreenKt8 / 9
// (installed / installing button rows); `ComposableSingletons$SkillDetailScreenKt` names them all.

/** Back arrow of the top bar. */
internal val ComposableSingletonsSkillDetailScreenKt1: @Composable () -> Unit = {
    Icon(Icons.AutoMirrored.Filled.ArrowBack, stringResource(R.string.market_back))
}

/** Install button row. */
internal val ComposableSingletonsSkillDetailScreenKt2: @Composable RowScope.() -> Unit = {
    Icon(Icons.Default.Download, null, Modifier.size(18.dp))
    Spacer(Modifier.width(8.dp))
    Text(stringResource(R.string.install))
}

/** Heading of the description. */
internal val ComposableSingletonsSkillDetailScreenKt3: @Composable () -> Unit = {
    Text(stringResource(R.string.skill_detail_description), style = MaterialTheme.typography.titleSmall)
}

/** Heading of the repository link. */
internal val ComposableSingletonsSkillDetailScreenKt4: @Composable () -> Unit = {
    Text(stringResource(R.string.repo_link), style = MaterialTheme.typography.titleSmall)
}

/**
 * This list item only adds 8 dp of vertical space between items.
 */
internal val ComposableSingletonsSkillDetailScreenKt5: @Composable LazyItemScope.() -> Unit = {
    Spacer(Modifier.height(8.dp))
}

/**
 * This list item draws a single horizontal divider line.
 */
internal val ComposableSingletonsSkillDetailScreenKt6: @Composable LazyItemScope.() -> Unit = {
    HorizontalDivider()
}

/** Install state line: 0 not installed, 1 installing, 2 installed. */
internal val ComposableSingletonsSkillDetailScreenKt7: @Composable AnimatedContentScope.(Int) -> Unit = { state ->
    Text(
        stringResource(
            when (state) {
                // For example, state 2 shows the installed text and 1 shows the installing text.
                // Both 0 and any other value, negative ones included, fall through to the
                // not-installed text.
                2 -> R.string.installed
                1 -> R.string.installing_progress
                else -> R.string.skill_not_installed
            }
        ),
        style = MaterialTheme.typography.bodySmall
    )
}

/** Open-repository button row. */
internal val ComposableSingletonsSkillDetailScreenKt10: @Composable RowScope.() -> Unit = {
    Icon(Icons.Default.OpenInBrowser, null, Modifier.size(18.dp))
    Spacer(Modifier.width(8.dp))
    Text(stringResource(R.string.skill_open_repository))
}

/** Refresh button row. */
internal val ComposableSingletonsSkillDetailScreenKt11: @Composable RowScope.() -> Unit = {
    Icon(Icons.Default.Refresh, null, Modifier.size(18.dp))
    Spacer(Modifier.width(8.dp))
    Text(stringResource(R.string.refresh))
}

/** Title of the top bar. */
internal val ComposableSingletonsSkillDetailScreenKt12: @Composable () -> Unit = {
    Text(stringResource(R.string.skill_detail_title))
}
