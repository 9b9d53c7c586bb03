/*
 * Holds fixed Compose lambdas for the SSH configuration screen: button labels, field labels,
 * spacers, dividers and two explanatory cards. None of them take parameters or read screen state,
 * and their colors come from SettingsTheme, so each renders the same wherever it is placed. The
 * receiver type decides where a lambda fits. RowScope ones go into button content, ColumnScope
 * ones into Card content, LazyItemScope ones become lazy-list items, and plain () -> Unit ones
 * fill label or title slots. The tunnel card is built from two of these lambdas, one nested in the
 * other.
 */
package com.ai.assistance.operit.terminal.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Stateless composable lambdas shared by the SSH configuration screen.
object `ComposableSingletons$SSHConfigScreenKt` {
    /**
     * Uses a RowScope receiver so it can be passed as a button's content. No color is set, so the
     * button's own content color applies.
     */
    internal val settingsButtonLabel: @Composable RowScope.() -> Unit = {
        Text("设置 SSH 配置")
    }

    /**
     * Uses a ColumnScope receiver to match a Card's content slot. The Row centers the emoji
     * vertically against a tip saying that exit leaves SSH and returns to the local terminal.
     */
    internal val tipCardContent: @Composable ColumnScope.() -> Unit = {
        Row(
            modifier = Modifier.padding(12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The 8dp end padding separates the emoji from the message. At 16sp the emoji is
            // larger than the 12sp text.
            Text("💡", modifier = Modifier.padding(end = 8.dp), fontSize = 16.sp)
            Text(
                "提示：使用 exit 退出 SSH 回到本地终端",
                color = SettingsTheme.onSurfaceColor,
                fontSize = 12.sp
            )
        }
    }

    /**
     * Shows an 18dp icon, a 4dp gap, then the label. The icon's contentDescription repeats the
     * visible text.
     */
    internal val editButtonContent: @Composable RowScope.() -> Unit = {
        Icon(Icons.Default.Edit, contentDescription = "编辑", modifier = Modifier.size(18.dp))
        Spacer(Modifier.width(4.dp))
        Text("编辑")
    }

    /**
     * Uses the same icon, gap and text layout as editButtonContent, with the delete icon.
     * deleteButtonLabel below is the text-only variant.
     */
    internal val deleteOutlinedButtonContent: @Composable RowScope.() -> Unit = {
        Icon(Icons.Default.Delete, contentDescription = "删除", modifier = Modifier.size(18.dp))
        Spacer(Modifier.width(4.dp))
        Text("删除")
    }

    internal val deleteButtonLabel: @Composable RowScope.() -> Unit = {
        Text("删除")
    }

    /**
     * Sets primaryColor explicitly, which overrides whatever content color the enclosing button
     * would supply.
     */
    internal val cancelButtonLabel: @Composable RowScope.() -> Unit = {
        Text("取消", color = SettingsTheme.primaryColor)
    }

    /**
     * Has no receiver, so it fits a dialog's title slot. The text is colored to match the surface.
     */
    internal val confirmDeleteTitle: @Composable () -> Unit = {
        Text("确认删除", color = SettingsTheme.onSurfaceColor)
    }

    internal val confirmDeleteMessage: @Composable () -> Unit = {
        Text("确定要删除此SSH配置吗？", color = SettingsTheme.onSurfaceColor)
    }

    internal val saveButtonLabel: @Composable RowScope.() -> Unit = {
        Text("保存")
    }

    /**
     * Uses the same text and color as cancelButtonLabel, but is kept as a separate instance.
     */
    internal val cancelDialogButtonLabel: @Composable RowScope.() -> Unit = {
        Text("取消", color = SettingsTheme.primaryColor)
    }

    /**
     * Has no receiver, so it fits a text field's label slot. The port, username and auth labels
     * below follow the same pattern.
     */
    internal val hostAddressLabel: @Composable () -> Unit = {
        Text("主机地址")
    }

    /**
     * The LazyItemScope receiver means this spacer is emitted as its own list item between fields,
     * giving an 8dp gap.
     */
    internal val spacerBeforePortLabel: @Composable LazyItemScope.() -> Unit = {
        Spacer(Modifier.height(8.dp))
    }

    internal val portLabel: @Composable () -> Unit = {
        Text("端口")
    }

    internal val spacerBeforeUsernameLabel: @Composable LazyItemScope.() -> Unit = {
        Spacer(Modifier.height(8.dp))
    }

    internal val usernameLabel: @Composable () -> Unit = {
        Text("用户名")
    }

    internal val spacerBeforePasswordAuthLabel: @Composable LazyItemScope.() -> Unit = {
        Spacer(Modifier.height(8.dp))
    }

    internal val passwordAuthLabel: @Composable () -> Unit = {
        Text("密码认证")
    }

    internal val publicKeyAuthLabel: @Composable () -> Unit = {
        Text("公钥认证")
    }

    internal val spacerBeforePasswordLabel: @Composable LazyItemScope.() -> Unit = {
        Spacer(Modifier.height(8.dp))
    }

    internal val passwordLabel: @Composable () -> Unit = {
        Text("密码")
    }

    internal val privateKeyPathLabel: @Composable () -> Unit = {
        Text("私钥路径")
    }

    internal val spacerBeforeKeyPasswordLabel: @Composable LazyItemScope.() -> Unit = {
        Spacer(Modifier.height(8.dp))
    }

    internal val keyPasswordLabel: @Composable () -> Unit = {
        Text("密钥密码（可选）")
    }

    /**
     * The 16dp gap is twice the usual 8dp field gap, which sets the next section apart.
     */
    internal val spacerBeforeDivider: @Composable LazyItemScope.() -> Unit = {
        Spacer(Modifier.height(16.dp))
    }

    /**
     * The divider uses onSurfaceColor at 0.2 alpha, so it reads as a faint line rather than
     * full-strength text color.
     */
    internal val sectionDivider: @Composable LazyItemScope.() -> Unit = {
        HorizontalDivider(
            color = SettingsTheme.onSurfaceColor.copy(alpha = 0.2f)
        )
    }

    internal val spacerAfterDivider: @Composable LazyItemScope.() -> Unit = {
        Spacer(Modifier.height(8.dp))
    }

    /**
     * The 12dp gap here is wider than the 8dp between ordinary fields.
     */
    internal val spacerBeforeHeartbeatLabel: @Composable LazyItemScope.() -> Unit = {
        Spacer(Modifier.height(12.dp))
    }

    internal val heartbeatIntervalLabel: @Composable () -> Unit = {
        Text("心跳间隔（秒）")
    }

    internal val spacerAfterHeartbeatLabel: @Composable LazyItemScope.() -> Unit = {
        Spacer(Modifier.height(4.dp))
    }

    /**
     * Advises a 30–60 second heartbeat interval. The 11sp size and onSurfaceVariant color mark it
     * as secondary to the field it explains.
     */
    internal val heartbeatHint: @Composable LazyItemScope.() -> Unit = {
        Text(
            "💡 建议设置为 30-60 秒，每隔此时间向服务器发送心跳",
            modifier = Modifier.padding(horizontal = 4.dp),
            color = SettingsTheme.onSurfaceVariant,
            fontSize = 11.sp
        )
    }

    /**
     * Opens the second section with the same 16dp, divider, 8dp pattern used for the first.
     */
    internal val spacerBeforeSecondDivider: @Composable LazyItemScope.() -> Unit = {
        Spacer(Modifier.height(16.dp))
    }

    internal val secondDivider: @Composable LazyItemScope.() -> Unit = {
        HorizontalDivider(
            color = SettingsTheme.onSurfaceColor.copy(alpha = 0.2f)
        )
    }

    internal val spacerAfterSecondDivider: @Composable LazyItemScope.() -> Unit = {
        Spacer(Modifier.height(8.dp))
    }

    /**
     * Holds the reverse-mount notes: the local side needs openssh-server and the remote side needs
     * sshfs. When enabled, the remote server reaches local files via ~/storage and ~/sdcard.
     */
    internal val tunnelCardContent: @Composable ColumnScope.() -> Unit = {
        Column(modifier = Modifier.padding(12.dp)) {
            // The bold 13sp title in primaryColor stands above the 12sp bullet lines.
            Text(
                "📋 反向挂载说明",
                color = SettingsTheme.primaryColor,
                fontSize = 13.sp,
                fontWeight = FontWeight.Bold
            )
            Spacer(Modifier.height(6.dp))
            Text(
                "• 本地需要：openssh-server（在环境配置中安装）",
                color = SettingsTheme.onSurfaceColor,
                fontSize = 12.sp
            )
            Text(
                "• 远程需要：sshfs（在远程服务器安装）",
                color = SettingsTheme.onSurfaceColor,
                fontSize = 12.sp
            )
            Spacer(Modifier.height(4.dp))
            // The closing note uses the smaller 11sp variant style, matching heartbeatHint.
            Text(
                "启用后，远程服务器可通过 ~/storage 和 ~/sdcard 访问本地文件",
                color = SettingsTheme.onSurfaceVariant,
                fontSize = 11.sp
            )
        }
    }

    internal val spacerBeforeTunnelCard: @Composable LazyItemScope.() -> Unit = {
        Spacer(Modifier.height(8.dp))
    }

    /**
     * Wraps tunnelCardContent in a full-width Card tinted with primaryColor at 0.1 alpha. Because
     * it is a LazyItemScope lambda, the whole card is a single list item.
     */
    internal val tunnelCard: @Composable LazyItemScope.() -> Unit = {
        Card(
            modifier = Modifier.fillMaxWidth(),
            colors = CardDefaults.cardColors(
                containerColor = SettingsTheme.primaryColor.copy(alpha = 0.1f)
            ),
            content = tunnelCardContent
        )
    }

    internal val spacerBeforeRemotePortLabel: @Composable LazyItemScope.() -> Unit = {
        Spacer(Modifier.height(12.dp))
    }

    /**
     * This label and the ones below it belong to the tunnel settings that follow the card.
     */
    internal val remotePortLabel: @Composable () -> Unit = {
        Text("远程隧道端口")
    }

    internal val spacerBeforeLocalPortLabel: @Composable LazyItemScope.() -> Unit = {
        Spacer(Modifier.height(8.dp))
    }

    /**
     * Labels the port field for the local SSH server that the tunnel notes refer to.
     */
    internal val localSshPortLabel: @Composable () -> Unit = {
        Text("本地SSH端口")
    }

    internal val spacerBeforeLocalUsernameLabel: @Composable LazyItemScope.() -> Unit = {
        Spacer(Modifier.height(8.dp))
    }

    internal val localSshUsernameLabel: @Composable () -> Unit = {
        Text("本地SSH用户名")
    }

    internal val spacerBeforeLocalPasswordLabel: @Composable LazyItemScope.() -> Unit = {
        Spacer(Modifier.height(8.dp))
    }

    /**
     * Labels the last tunnel field, the local SSH password.
     */
    internal val localSshPasswordLabel: @Composable () -> Unit = {
        Text("本地SSH密码")
    }
}
