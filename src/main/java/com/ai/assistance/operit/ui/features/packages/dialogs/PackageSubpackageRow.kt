/*
 * Draws one subpackage of a tool package container as a list row: an icon, the subpackage's name,
 * an optional description and a switch showing its enabled flag. The class is a PackageContent, so
 * invoking it renders the row. It keeps no state of its own and reads only what its constructor
 * was given. Switch changes go to a PackageSubpackageToggle built from the same details, scope,
 * error state, details state, context, manager and package name. The row only displays
 * subpackage.enabled and changes when it is rebuilt with a new subpackage value.
 */
package com.ai.assistance.operit.ui.features.packages.dialogs

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Widgets
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.ai.assistance.operit.core.tools.packTool.PackageManager
import kotlinx.coroutines.CoroutineScope

/**
 * The two MutableState holders are shared with the owning dialog; this row never writes them and
 * only passes them on to the toggle handler.
 */
internal class PackageSubpackageRow(
    private val subpackage: PackageManager.ToolPkgSubpackageInfo,
    private val details: PackageManager.ToolPkgContainerDetails,
    private val scope: CoroutineScope,
    private val toolPkgToggleError: MutableState<String?>,
    private val toolPkgDetails: MutableState<PackageManager.ToolPkgContainerDetails?>,
    private val context: Context,
    private val packageManager: PackageManager,
    private val packageName: String
) : PackageContent {

    @Composable
    override fun invoke() {
        Row(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(
                imageVector = Icons.Default.Widgets,
                contentDescription = null,
                modifier = Modifier.size(20.dp),
                tint = MaterialTheme.colorScheme.onSurfaceVariant
            )

            Spacer(modifier = Modifier.width(12.dp))

            // weight(1f) gives the text column the width left after the icon, spacers and switch,
            // so a long name is cut with an ellipsis instead of pushing the switch off the row.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = subpackage.displayName,
                    fontWeight = FontWeight.Medium,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = MaterialTheme.typography.bodyMedium
                )

                // A blank or whitespace-only description produces no second line, so such rows
                // show only the name.
                if (subpackage.description.isNotBlank()) {
                    Text(
                        text = subpackage.description,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                        style = MaterialTheme.typography.bodySmall
                    )
                }
            }

            Spacer(modifier = Modifier.width(8.dp))
            // The switch is controlled: it shows subpackage.enabled and does not flip on its own,
            // so its displayed state changes only when the row is recomposed with a new
            // subpackage. scale(0.8f) shrinks it visually without changing the space it takes in
            // the layout.
            Switch(
                checked = subpackage.enabled,
                onCheckedChange =
                    PackageSubpackageToggle(
                        details = details,
                        scope = scope,
                        toolPkgToggleError = toolPkgToggleError,
                        subpackage = subpackage,
                        toolPkgDetails = toolPkgDetails,
                        context = context,
                        packageManager = packageManager,
                        packageName = packageName
                    ),
                modifier = Modifier.scale(0.8f)
            )
        }
    }
}
