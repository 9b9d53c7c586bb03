package com.ai.assistance.operit.ui.common.markdown

import android.text.Layout

/** The laid-out text of one table cell. */
class TableCellLayout(val layout: Layout)

/** A measured markdown table: cell text layouts by row and column, column widths, row heights. */
class TableRenderLayout(
    val cells: List<List<TableCellLayout>>,
    val columnWidthsPx: List<Int>,
    val rowHeightsPx: List<Int>
)
