package com.ai.assistance.operit.ui.features.about.screens

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.ai.assistance.operit.R

/**
 * Centers an 80 dp launcher-foreground image in a Box that sizes to its content, with a content
 * description from resources for accessibility services.
 */
internal val lambda457236238: @Composable () -> Unit = {
    Box(modifier = Modifier, contentAlignment = Alignment.Center) {
        Image(
            painter = painterResource(id = R.drawable.ic_launcher_simple_foreground),
            contentDescription = stringResource(id = R.string.app_logo_description),
            modifier = Modifier.size(80.dp)
        )
    }
}

internal val lambda522784089: @Composable () -> Unit = {
    // Empty implementation
}

internal val lambda1278808157: @Composable () -> Unit = {
    Text(
        text = stringResource(id = R.string.select_update_method)
    )
}

/**
 * The RowScope receiver lets this label fill slots that take RowScope content, as Material3 button
 * contents do.
 */
internal val lambdaMinus1010866294: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(id = R.string.cancel))
}

/**
 * Option text in two lines, a titleSmall medium-weight title over a bodySmall description in
 * onSurfaceVariant, with 12 dp padding on all sides; lambda799752367 repeats this layout for the
 * in-app option, so style changes must be made in both.
 */
internal val lambdaMinus1400457050: @Composable () -> Unit = {
    Column(
        modifier = Modifier.padding(12.dp),
        horizontalAlignment = Alignment.Start,
        verticalArrangement = Arrangement.Top
    ) {
        Text(
            text = stringResource(id = R.string.update_via_browser),
            style = MaterialTheme.typography.titleSmall,
            fontWeight = FontWeight.Medium
        )
        Text(
            text = stringResource(id = R.string.update_via_browser_desc),
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
    }
}

internal val lambda799752367: @Composable () -> Unit = {
    Column(
        modifier = Modifier.padding(12.dp),
        horizontalAlignment = Alignment.Start,
        verticalArrangement = Arrangement.Top
    ) {
        Text(
            text = stringResource(id = R.string.update_in_app),
            style = MaterialTheme.typography.titleSmall,
            fontWeight = FontWeight.Medium
        )
        Text(
            text = stringResource(id = R.string.update_in_app_desc),
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
    }
}

internal val lambdaMinus146567629: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(id = R.string.close))
}

/**
 * Same auto_select label as lambdaMinus1766157792, kept as a separate value.
 */
internal val lambdaMinus456136575: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(id = R.string.auto_select))
}

internal val lambda1179899635: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(id = R.string.cancel))
}

internal val lambda864841584: @Composable () -> Unit = {
    Text(
        text = stringResource(id = R.string.select_download_source)
    )
}

internal val lambdaMinus1766157792: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(id = R.string.auto_select))
}

internal val lambdaMinus1092209193: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(id = R.string.close))
}

/**
 * Renders the same select_download_source title as lambda864841584.
 */
internal val lambdaMinus2040135215: @Composable () -> Unit = {
    Text(
        text = stringResource(id = R.string.select_download_source)
    )
}

internal val lambdaMinus1246687525: @Composable () -> Unit = {
    // Empty implementation
}

internal val lambdaMinus22673516: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(id = R.string.cancel))
}

internal val lambda1540429166: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(id = R.string.cancel))
}

/**
 * Passes the about_developer string to HtmlText as its html argument rather than to Text; the
 * style is bodySmall with only its color replaced by onSurfaceVariant.
 */
internal val lambdaMinus1443809371: @Composable () -> Unit = {
    HtmlText(
        html = stringResource(id = R.string.about_developer),
        style = MaterialTheme.typography.bodySmall.copy(
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
    )
}

internal val lambda607115021: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(id = R.string.close))
}

/**
 * Two SettingsRow entries split by a divider inset 66 dp from the start; the contact row gets a
 * plain subtitle string, while the developer row gets composable subtitleContent, the HtmlText
 * block above.
 */
internal val lambda1074573798: @Composable ColumnScope.() -> Unit = {
    SettingsRow(
        icon = Icons.Default.Email,
        iconTint = MaterialTheme.colorScheme.primary,
        title = stringResource(id = R.string.contact),
        subtitle = stringResource(id = R.string.about_contact)
    )
    HorizontalDivider(modifier = Modifier.padding(start = 66.dp))
    SettingsRow(
        icon = Icons.Default.Person,
        iconTint = MaterialTheme.colorScheme.primary,
        title = stringResource(id = R.string.developer),
        subtitleContent = lambdaMinus1443809371
    )
}

/**
 * Wraps both rows in one SettingsGroup; the LazyItemScope receiver means it is emitted as an item
 * of a lazy list.
 */
internal val lambda1054081190: @Composable LazyItemScope.() -> Unit = {
    SettingsGroup(
        content = lambda1074573798
    )
}

internal val lambda1499618501: @Composable LazyItemScope.() -> Unit = {
    Text(
        text = stringResource(id = R.string.about_copyright),
        modifier = Modifier.fillMaxWidth().padding(vertical = 6.dp),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        textAlign = TextAlign.Center,
        style = MaterialTheme.typography.bodySmall
    )
}
