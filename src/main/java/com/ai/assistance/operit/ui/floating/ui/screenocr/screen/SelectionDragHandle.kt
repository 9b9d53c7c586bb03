/*
 * Names what a selection drag can grab: nothing, the whole box, a corner or an edge.
 */
package com.ai.assistance.operit.ui.floating.ui.screenocr.screen

enum class SelectionDragHandle {
    NONE,
    MOVE,
    TOP_LEFT,
    TOP_RIGHT,
    BOTTOM_LEFT,
    BOTTOM_RIGHT,
    LEFT,
    RIGHT,
    TOP,
    BOTTOM
}
