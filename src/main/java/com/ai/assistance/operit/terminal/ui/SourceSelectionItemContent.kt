/*
 * Renders one row of the mirror source selection list. The row shows a radio button, the source
 * name, a one-line URL, and a delete button for custom sources. The row click and the radio button
 * both write the source id into the shared selectedId state. Each radio button reads that same
 * state to decide whether it is checked, so every row built from one selectedId shows the same
 * single selection. The delete button only passes the id to the supplied callback, and this class
 * never changes items itself.
 */
package com.ai.assistance.operit.terminal.ui

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.IconButton
import androidx.compose.material3.RadioButton
import androidx.compose.material3.RadioButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ai.assistance.operit.terminal.data.MirrorSource

/** 镜像源选择对话框中的镜像源列表项内容
 *
 * @param items 包含基本数据项的列表
 * @param selectedId 当前选中镜像源的ID
 * @param onDeleteCustomSource 删除自定义镜像源的回调函数
 * @param context 上下文
 */
class SourceSelectionItemContent(
    private val items: List<MirrorSource>,
    private val selectedId: MutableState<String>,
    private val onDeleteCustomSource: (String) -> Unit,
    private val context: Context,
) {
    /**
     * Builds the row for the item at index. The index must lie within items, or the lookup throws.
     * The radio button is checked only when selectedId equals this source's id. For example, a
     * selectedId of "a" checks the row whose id is "a" and leaves the others unchecked.
     */
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        val source = items[index]
        // 水平布局容器，包含单选按钮和源信息列
        Row(
            modifier =
                Modifier.fillMaxWidth()
                    .clickable(onClick = SelectSourceAction(source, selectedId))
                    .padding(vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            // 源选择的单选按钮
            RadioButton(
                selected = selectedId.value == source.id,
                onClick = SelectSourceRadioAction(source, selectedId),
                colors =
                    RadioButtonDefaults.colors(selectedColor = SettingsTheme.primaryColor)
            )

            // 单选按钮和文本之间的间距
            Spacer(modifier = Modifier.width(8.dp))

            // 源信息的垂直列
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // 源名称
                Text(text = source.name, color = SettingsTheme.onSurfaceColor)

                // 源URL
                Text(
                    text = source.url,
                    color = SettingsTheme.onSurfaceVariant,
                    fontSize = 12.sp,
                    maxLines = 1
                )
            }

            // 如果是自定义源，添加"删除"按钮
            if (source.id.startsWith("custom_")) {
                // The delete button appears only for ids that start with "custom_", such as
                // "custom_1". Because the info column takes weight 1f, the button sits at the
                // right edge of the row.
                IconButton(onClick = DeleteCustomSourceAction(onDeleteCustomSource, source)) {
                    // 删除按钮的图标，点击按钮时调用onDeleteCustomSource删除当前源
                    DeleteSourceIcon(context)()
                }
            }
        }
    }
}
