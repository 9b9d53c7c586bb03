/*
 * Draws a pannable, zoomable workflow editor: a dotted grid, dashed orange data-reference edges
 * built from node parameters, control-flow connections styled by execution state with condition
 * labels and arrows, and draggable node cards. Node positions live in a state map keyed by id and
 * seeded from each node's stored position. A drag builds up a separate offset, divided by the
 * current scale, which is snapped to the grid on release and reported through
 * onNodePositionChanged. Pan and scale drive a single graphicsLayer on the fixed-size inner box,
 * so the grid, edges and cards all share unscaled canvas coordinates. The private helpers find
 * where a center-to-center line leaves a node rectangle, evaluate a cubic Bezier, choose label
 * text, and decide whether a connection fired by matching the source's Success result against the
 * connection condition.
 */
package com.ai.assistance.operit.ui.features.workflow.components

import android.graphics.Paint
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.PointMode
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ai.assistance.operit.core.workflow.NodeExecutionState
import com.ai.assistance.operit.data.model.ConditionNode
import com.ai.assistance.operit.data.model.ExecuteNode
import com.ai.assistance.operit.data.model.ExtractNode
import com.ai.assistance.operit.data.model.LogicNode
import com.ai.assistance.operit.data.model.ParameterValue
import com.ai.assistance.operit.data.model.WorkflowNode
import com.ai.assistance.operit.data.model.WorkflowNodeConnection
import java.util.LinkedHashSet
import java.util.Locale
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.roundToInt
import kotlin.math.sin
import kotlin.math.sqrt

// 自定义大画布工作流画布组件 - 网格系统
@Composable
fun GridWorkflowCanvas(
    nodes: List<WorkflowNode>,
    connections: List<WorkflowNodeConnection>,
    nodeExecutionStates: Map<String, NodeExecutionState> = emptyMap(),
    onNodePositionChanged: (String, Float, Float) -> Unit,
    onNodeLongPress: (String) -> Unit,
    onNodeClick: (String) -> Unit,
    modifier: Modifier = Modifier,
    cellSize: Dp = CELL_SIZE
) {
    // All geometry below is in pixels of the unscaled canvas; the graphicsLayer zoom is applied
    // afterwards, so these values do not change with scale.
    val density = LocalDensity.current
    val cellSizePx = with(density) { cellSize.toPx() }
    val nodeWidthPx = with(density) { NODE_WIDTH.toPx() }
    val nodeHeightPx = with(density) { NODE_HEIGHT.toPx() }

    // 计算画布总尺寸
    val canvasWidthPx = with(density) { CANVAS_WIDTH.toPx() }
    // At density 2 the canvas is 8000 by 6000 px, and cellSizePx is 80 px for the default 40 dp
    // cell.
    val canvasHeightPx = with(density) { CANVAS_HEIGHT.toPx() }

    // Id lookup shared by connectionLabelText and isConnectionActive, so each connection does not
    // scan the node list.
    val nodeById = remember(nodes) { nodes.associateBy { it.id } }

    // Derives data-flow edges from parameters that reference another node's output: the referenced
    // node is the source and the node using it is the target. Because it is keyed on nodes, it is
    // rebuilt whenever the list instance changes.
    val referenceEdges = remember(nodes) {
        // The linked set removes duplicates but keeps insertion order; an ExecuteNode B with two
        // parameters that both reference A yields a single (A, B) edge.
        val edges = linkedSetOf<Pair<String, String>>()
        val nodeIds = nodes.map { it.id }.toSet()

        // 只记录两端都存在且不自引用的边
        fun addEdge(edges: LinkedHashSet<Pair<String, String>>, sourceId: String, targetId: String) {
            // Self-references are dropped because a curve from a node to itself has zero length
            // and no direction.
            if (sourceId == targetId) return
            // References to ids missing from the current node list are ignored, so every stored
            // edge has two drawable ends.
            if (!nodeIds.contains(sourceId) || !nodeIds.contains(targetId)) return
            edges.add(sourceId to targetId)
        }

        nodes.forEach { node ->
            when (node) {
                is ExecuteNode -> {
                    // Every parameter value of an execute node is checked, whatever its key.
                    node.parameters.values.forEach { pv ->
                        if (pv is ParameterValue.NodeReference) {
                            addEdge(edges, pv.nodeId, node.id)
                        }
                    }
                }
                is ConditionNode -> {
                    // Only the two operands of a condition node can hold references.
                    val l = node.left
                    val r = node.right
                    if (l is ParameterValue.NodeReference) addEdge(edges, l.nodeId, node.id)
                    if (r is ParameterValue.NodeReference) addEdge(edges, r.nodeId, node.id)
                }
                is ExtractNode -> {
                    // An extract node can reference other nodes through its source and through
                    // each entry of others.
                    val src = node.source
                    if (src is ParameterValue.NodeReference) addEdge(edges, src.nodeId, node.id)
                    node.others.forEach { pv ->
                        if (pv is ParameterValue.NodeReference) addEdge(edges, pv.nodeId, node.id)
                    }
                }
                else -> Unit
            }
        }

        // Node types without reference-capable fields fall to the else branch and add nothing.
        edges.toList()
    }
    
    // 状态管理
    val nodePositions = remember(nodes) {
        // Keyed on nodes, so a new list resets every position to node.position; drag results
        // persist only through onNodePositionChanged.
        mutableStateMapOf<String, Offset>().apply {
            nodes.forEach { node ->
                put(node.id, Offset(node.position.x, node.position.y))
            }
        }
    }
    
    // Only one node is dragged at a time, and its movement is kept in dragOffset until release
    // instead of being written into nodePositions.
    var draggingNodeId by remember { mutableStateOf<String?>(null) }
    var dragOffset by remember { mutableStateOf(Offset.Zero) }
    var scale by remember { mutableStateOf(1f) }
    // Screen point = canvas point * scale + panOffset, because the transform origin is the
    // top-left corner.
    var panOffset by remember { mutableStateOf(Offset.Zero) }
    
    // 画布手势处理
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(Color(0xFFF8F9FA))
            .pointerInput(Unit) {
                // Zoom is handled before pan within the same event, so a pinch that also moves
                // applies both.
                detectTransformGestures { centroid, pan, zoom, _ ->
                    // 捏合缩放
                    val newScale = (scale * zoom).coerceIn(0.5f, 3f)
                    // Keeps the canvas point under the centroid fixed. Example: scale 1 to 2,
                    // centroid (200,100), pan 0: focusPoint is (200,100) and panOffset becomes
                    // (200,100) - (400,200) = (-200,-100), so that canvas point still lands at
                    // 200*2 - 200 = 200.
                    if (newScale != scale) {
                        val scaleChange = newScale / scale
                        val focusPoint = centroid - panOffset
                        panOffset = centroid - (focusPoint * scaleChange)
                        scale = newScale
                    }
                    
                    // 平移
                    panOffset += pan
                }
            }
            .pointerInput(Unit) {
                // 双击重置缩放和平移
                detectTapGestures(
                    onDoubleTap = {
                        scale = 1f
                        panOffset = Offset.Zero
                    }
                )
            }
    ) {

        // 画布内容
        Box(
            modifier = Modifier
                .width(CANVAS_WIDTH)
                .height(CANVAS_HEIGHT)
                .graphicsLayer {
                    // 以左上角为变换原点
                    transformOrigin = TransformOrigin(0f, 0f)
                    // 应用缩放
                    this.scaleX = scale
                    // Scaling about the top-left keeps the simple mapping used by the zoom math
                    // above; with a centered origin the panOffset calculation would no longer line
                    // up.
                    this.scaleY = scale
                    // 应用平移
                    translationX = panOffset.x
                    // Translation is applied after scaling, so panOffset is in screen pixels and
                    // not divided by scale.
                    translationY = panOffset.y
                }
        ) {
            // 绘制网格
            Canvas(
                modifier = Modifier.fillMaxSize()
            ) {
                // The size is the full fixed canvas, not the visible viewport, so the grid covers
                // every cell even when off screen.
                val width = size.width
                val height = size.height

                // A native Paint is used because labels are drawn through the Android canvas; its
                // 34 px text size is repeated below in the label height and baseline.
                val textPaint = Paint().apply {
                    isAntiAlias = true
                    textSize = 34f
                    color = android.graphics.Color.BLACK
                }

                // One grid color is used for every point.
                val gridColor = Color(0xFF888888)

                // 点状网格
                val gridPoints = mutableListOf<Offset>()
                // Points fall on every multiple of cellSizePx including both edges: 4000 dp / 40
                // dp gives 101 columns by 76 rows, or 7676 points, rebuilt on each draw.
                var x = 0f
                while (x <= width) {
                    var y = 0f
                    while (y <= height) {
                        gridPoints.add(Offset(x, y))
                        y += cellSizePx
                    }
                    // Columns step by the same cell size as rows, so the grid is square and
                    // matches the snapping in onDragStop.
                    x += cellSizePx
                }

                // One batched drawPoints call with round caps turns each 6 px point into a dot.
                drawPoints(
                    points = gridPoints,
                    pointMode = PointMode.Points,
                    color = gridColor,
                    strokeWidth = 6f,
                    cap = StrokeCap.Round
                )

                // Reference edges get a translucent orange with 12-on, 10-off dashes, so they read
                // differently from the connections drawn later on top of them.
                val refEdgeColor = Color(0xFFFF9800).copy(alpha = 0.75f)
                val dashEffect = PathEffect.dashPathEffect(floatArrayOf(12f, 10f), 0f)

                // Drawn before connections, so connection lines and labels paint over these edges
                // where they cross.
                referenceEdges.forEach { (sourceId, targetId) ->
                    val sourcePos = nodePositions[sourceId] ?: return@forEach
                    // An edge whose end has no position entry is skipped instead of being drawn to
                    // the origin.
                    val targetPos = nodePositions[targetId] ?: return@forEach
                    val sourceCenter = Offset(sourcePos.x + nodeWidthPx / 2, sourcePos.y + nodeHeightPx / 2)
                    val targetCenter = Offset(targetPos.x + nodeWidthPx / 2, targetPos.y + nodeHeightPx / 2)

                    val delta = targetCenter - sourceCenter
                    val distance = sqrt(delta.x * delta.x + delta.y * delta.y)
                    // Nodes whose centers are at most 1 px apart are skipped, since dividing by a
                    // near-zero distance would give no usable direction.
                    if (distance <= 1f) return@forEach

                    val direction = Offset(delta.x / distance, delta.y / distance)
                    // Each end starts where the center line crosses its node's rectangle border,
                    // so lines do not run under the cards.
                    val sourceEdge = getEdgePoint(nodeWidthPx, nodeHeightPx, sourceCenter, direction)
                    val targetEdge = getEdgePoint(nodeWidthPx, nodeHeightPx, targetCenter, Offset(-direction.x, -direction.y))

                    val edgeDelta = targetEdge - sourceEdge
                    val edgeDistance = sqrt(edgeDelta.x * edgeDelta.x + edgeDelta.y * edgeDelta.y)
                    // Control handles reach 35% of the border-to-border distance; a 200 px gap
                    // gives 70 px handles.
                    val controlDistance = edgeDistance * 0.35f

                    // Both handles are offset only horizontally, so the curve leaves the source
                    // and enters the target along the x axis.
                    val control1 = Offset(sourceEdge.x + controlDistance, sourceEdge.y)
                    val control2 = Offset(targetEdge.x - controlDistance, targetEdge.y)

                    val path = Path().apply {
                        moveTo(sourceEdge.x, sourceEdge.y)
                        cubicTo(control1.x, control1.y, control2.x, control2.y, targetEdge.x, targetEdge.y)
                    }

                    drawPath(
                        path = path,
                        color = refEdgeColor,
                        style = Stroke(width = 2.5f, cap = StrokeCap.Round, pathEffect = dashEffect)
                    )

                    // control2 shares targetEdge.y and lies controlDistance to its left, so this
                    // atan2 evaluates to 0 and the arrow points in the +x direction.
                    val angle = atan2(
                        (targetEdge.y - control2.y).toDouble(),
                        (targetEdge.x - control2.x).toDouble()
                    ).toFloat()
                    // The arrow tip sits exactly on the target border point.
                    drawArrow(targetEdge, angle, refEdgeColor, arrowSize = 16f)
                }

                // 绘制连接线
                connections.forEach { connection ->
                    val sourcePos = nodePositions[connection.sourceNodeId] ?: return@forEach
                    val targetPos = nodePositions[connection.targetNodeId] ?: return@forEach
                    // The line color follows the target node's state, since a connection reflects
                    // whether execution reached that target.
                    val targetState = nodeExecutionStates[connection.targetNodeId]
                    // Any state entry at all counts as an execution run; with an empty map every
                    // connection is drawn solid in the default blue.
                    val hasExecutionStates = nodeExecutionStates.isNotEmpty()
                    val isExecutionRun = hasExecutionStates
                    // Edges into a skipped node are never active, whatever the source result was.
                    val isSkippedTarget = targetState is NodeExecutionState.Skipped
                    // Active means the source succeeded and its result satisfies the connection
                    // condition.
                    val isActive = isExecutionRun && !isSkippedTarget && isConnectionActive(
                        states = nodeExecutionStates,
                        nodeById = nodeById,
                        connection = connection
                    )
                    // The target state picks the color: running is blue, failed is red, succeeded
                    // is green, and anything else, including no state, uses the default blue.
                    val activeColor = when (targetState) {
                        is NodeExecutionState.Running -> Color(0xFF2196F3)
                        is NodeExecutionState.Failed -> Color(0xFFF44336)
                        is NodeExecutionState.Success -> Color(0xFF4CAF50)
                        else -> Color(0xFF4285F4)
                    }
                    val inactiveColor = Color(0xFFBDBDBD)
                    // Outside a run every line takes activeColor; during a run only active lines
                    // do and the rest turn grey.
                    val lineColor = when {
                        !isExecutionRun -> activeColor
                        isActive -> activeColor
                        else -> inactiveColor
                    }
                    // Active lines are 1 px thicker, and the shadow pass below adds 1.5 px to
                    // whichever width is chosen.
                    val strokeWidth = if (isActive) 3.5f else 2.5f
                    // Only inactive lines during a run are dashed (14 on, 10 off); the same effect
                    // is used for the shadow pass so both layers line up.
                    val lineDashEffect = if (isExecutionRun && !isActive) {
                        PathEffect.dashPathEffect(floatArrayOf(14f, 10f), 0f)
                    } else {
                        null
                    }
                    
                    // 计算连接点（节点边框与中心连线的交点）
                    val sourceCenter = Offset(sourcePos.x + nodeWidthPx / 2, sourcePos.y + nodeHeightPx / 2)
                    val targetCenter = Offset(targetPos.x + nodeWidthPx / 2, targetPos.y + nodeHeightPx / 2)
                    val dx = targetCenter.x - sourceCenter.x
                    val dy = targetCenter.y - sourceCenter.y
                    val distance = sqrt(dx * dx + dy * dy)
                    // When the centers coincide, the direction falls back to +x so the
                    // border-point math still gets a unit vector.
                    val unitX = if (distance > 0f) dx / distance else 1f
                    val unitY = if (distance > 0f) dy / distance else 0f

                    // The target point uses the reversed direction, so each end lies on the side
                    // of its node that faces the other node.
                    val sourcePoint = getEdgePointFromDirection(nodeWidthPx, nodeHeightPx, sourceCenter.x, sourceCenter.y, unitX, unitY, true)
                    val targetPoint = getEdgePointFromDirection(nodeWidthPx, nodeHeightPx, targetCenter.x, targetCenter.y, -unitX, -unitY, false)
                    
                    // 创建更平滑的贝塞尔曲线
                    val edgeDx = targetPoint.x - sourcePoint.x
                    val edgeDy = targetPoint.y - sourcePoint.y
                    val edgeDistance = sqrt(edgeDx * edgeDx + edgeDy * edgeDy)
                    // Handles here are 40% of the gap, a little looser than the 35% used for
                    // reference edges.
                    val controlPointDistance = edgeDistance * 0.4f
                    
                    // As with reference edges, the handles are horizontal, so the end tangent is
                    // horizontal and the t = 1 arrow below points along +x.
                    val controlPoint1 = Offset(sourcePoint.x + controlPointDistance, sourcePoint.y)
                    val controlPoint2 = Offset(targetPoint.x - controlPointDistance, targetPoint.y)
                    
                    // The same path object feeds the shadow pass, the main stroke, and the label
                    // and arrow positions.
                    val path = Path().apply {
                        moveTo(sourcePoint.x, sourcePoint.y)
                        cubicTo(
                            controlPoint1.x, controlPoint1.y,
                            controlPoint2.x, controlPoint2.y,
                            targetPoint.x, targetPoint.y
                        )
                    }

                    // 连接线描边
                    drawPath(
                        path = path,
                        color = if (isExecutionRun && !isActive) Color(0x14000000) else Color(0x30000000),
                        style = Stroke(
                            width = strokeWidth + 1.5f,
                            cap = StrokeCap.Round,
                            pathEffect = lineDashEffect
                        )
                    )

                    // 连接线主体
                    drawPath(
                        path = path,
                        color = lineColor,
                        style = Stroke(
                            width = strokeWidth,
                            cap = StrokeCap.Round,
                            pathEffect = lineDashEffect
                        )
                    )

                    // 条件文字（中点圆角标签）
                    val (labelCenter, labelTangentAngle) = getBezierPointAndTangent(
                        p0 = sourcePoint,
                        p1 = controlPoint1,
                        p2 = controlPoint2,
                        p3 = targetPoint,
                        t = 0.5f
                    )

                    // Labels are drawn only when connectionLabelText returns text; unlabeled
                    // connections still get both arrows.
                    val labelText = connectionLabelText(nodeById, connection)
                    if (labelText != null) {
                        // The label box is sized in raw pixels: text 20 px wide gives a 48 by 54
                        // px box centered on the curve midpoint.
                        val paddingX = 14f
                        val paddingY = 10f
                        val rectHeight = 34f + paddingY * 2f
                        val rectWidth = textPaint.measureText(labelText) + paddingX * 2f
                        val topLeft = Offset(labelCenter.x - rectWidth / 2f, labelCenter.y - rectHeight / 2f)

                        // The near-opaque white fill hides the line behind the text before the
                        // border is stroked.
                        drawRoundRect(
                            color = Color(0xE0FFFFFF),
                            topLeft = topLeft,
                            size = Size(rectWidth, rectHeight),
                            cornerRadius = CornerRadius(10f, 10f)
                        )
                        // The border uses the line's color at 90% alpha, so a label reads as
                        // belonging to its connection.
                        drawRoundRect(
                            color = lineColor.copy(alpha = 0.9f),
                            topLeft = topLeft,
                            size = Size(rectWidth, rectHeight),
                            cornerRadius = CornerRadius(12f, 12f),
                            style = Stroke(width = 2.5f)
                        )

                        // DrawScope has no plain text call here, so text goes through the native
                        // canvas. The baseline sits 10 + 34*0.85 = 38.9 px below the box top,
                        // roughly centering the 34 px glyphs.
                        drawContext.canvas.nativeCanvas.drawText(
                            labelText,
                            topLeft.x + paddingX,
                            topLeft.y + paddingY + 34f * 0.85f,
                            textPaint
                        )
                    }

                    // 两个箭头（中点 / 终点，贝塞尔曲线切线角度）
                    drawConnectionArrow(
                        hasExecutionStates = hasExecutionStates,
                        isActive = isActive,
                        color = lineColor,
                        center = labelCenter,
                        angle = labelTangentAngle,
                        arrowSize = 18f
                    )

                    // At t = 1 the point equals targetPoint, so this second arrow sits at the
                    // target border.
                    val (midPoint, midAngle) = getBezierPointAndTangent(
                        p0 = sourcePoint,
                        p1 = controlPoint1,
                        p2 = controlPoint2,
                        p3 = targetPoint,
                        t = 1.0f
                    )
                    // Drawn last, so this arrow stays on top of the line end.
                    drawConnectionArrow(
                        hasExecutionStates = hasExecutionStates,
                        isActive = isActive,
                        color = lineColor,
                        center = midPoint,
                        angle = midAngle,
                        arrowSize = 18f
                    )
                }
            }
            
            // 绘制节点
            nodes.forEach { node ->
                // 获取当前位置
                val basePosition = nodePositions[node.id] ?: Offset.Zero
                
                // 如果正在拖动此节点，增加拖动偏移量
                val currentPosition = if (node.id == draggingNodeId) {
                    // Only the dragged card moves by dragOffset; its stored position stays
                    // unchanged until the drag stops.
                    basePosition + dragOffset
                } else {
                    basePosition
                }
                
                // 绘制节点容器
                Box(
                    modifier = Modifier
                        .offset { IntOffset(currentPosition.x.roundToInt(), currentPosition.y.roundToInt()) }
                ) {
                    // Passed to the card so it can show its dragging look while the pointer moves
                    // it.
                    val isDragging = node.id == draggingNodeId
                    
                    // 绘制实际节点卡片
                    val nodeExecutionState = nodeExecutionStates[node.id]
                    // Callbacks are closures over the shared state above; onDrag ignores movement
                    // unless this node is the one that started the drag.
                    DraggableNodeCard(
                        node = node,
                        isDragging = isDragging,
                        executionState = nodeExecutionState,
                        onDragStart = {
                            draggingNodeId = node.id
                        },
                        onDrag = { change ->
                            if (node.id == draggingNodeId) {
                                // 考虑缩放因子调整拖动距离
                                dragOffset += change / scale
                            }
                        },
                        onDragStop = {
                            if (draggingNodeId != null) {
                                // 获取当前节点位置
                                val nodeId = draggingNodeId!!
                                // The dragged position is the stored base plus the unscaled drag.
                                // At scale 2 a 40 px finger move adds 20 canvas px, which shows as
                                // 40 px on screen.
                                val currentPos = (nodePositions[nodeId] ?: Offset.Zero) + dragOffset
                                
                                // 将节点吸附到最近的网格点
                                val gridX = (currentPos.x / cellSizePx).roundToInt() * cellSizePx
                                // Snaps to the nearest grid multiple: with 80 px cells, x = 130
                                // gives 130/80 = 1.625, which rounds to 2, so x = 160.
                                val gridY = (currentPos.y / cellSizePx).roundToInt() * cellSizePx
                                
                                // 更新位置
                                nodePositions[nodeId] = Offset(gridX, gridY)
                                
                                // 通知位置变化
                                onNodePositionChanged(nodeId, gridX, gridY)
                            }
                            
                            draggingNodeId = null
                            dragOffset = Offset.Zero
                        },
                        onDragCancel = {
                            draggingNodeId = null
                            dragOffset = Offset.Zero
                        },
                        onLongPress = {
                            onNodeLongPress(node.id)
                        },
                        onClick = {
                            onNodeClick(node.id)
                        }
                    )
                }
            }
        }
        
        // 显示缩放比例
        if (scale != 1f || panOffset != Offset.Zero) {
            // The indicator shows only while zoomed or panned; a double tap resets both values and
            // hides it.
            Card(
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(16.dp),
                shape = RoundedCornerShape(8.dp),
                colors = CardDefaults.cardColors(
                    containerColor = Color(0xE0FFFFFF)
                ),
                elevation = CardDefaults.cardElevation(defaultElevation = 4.dp)
            ) {
                // toInt truncates, so a scale of 1.555 shows as 155%.
                Text(
                    text = "${(scale * 100).toInt()}%",
                    modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp),
                    style = MaterialTheme.typography.bodyMedium.copy(
                        color = Color(0xFF1A73E8),
                        fontSize = 14.sp
                    )
                )
            }
        }
    }
}

// 计算从矩形中心到箭头目标点的边缘点
private fun getEdgePoint(width: Float, height: Float, origin: Offset, direction: Offset): Offset {
    // Finds where a ray from the center of a width-by-height rectangle meets its border: for each
    // axis the ray moves along, it computes the distance to that axis's half-extent and takes the
    // smallest. Example: 240 by 160 px, direction (0.6, 0.8): tx = 120/0.6 = 200 and ty = 80/0.8 =
    // 100, so t = 100 and the point is center + (60, 80), on the bottom edge.
    val dx = direction.x
    val dy = direction.y
    
    val halfWidth = width / 2
    val halfHeight = height / 2
    
    // 计算与边框的交点
    val tx = if (dx > 0 && abs(dx) > 0) halfWidth / abs(dx) else Float.POSITIVE_INFINITY
    // Each candidate exists only for the sign of the component; the others stay infinite so they
    // never win the minimum.
    val tx2 = if (dx < 0 && abs(dx) > 0) halfWidth / abs(dx) else Float.POSITIVE_INFINITY
    val ty = if (dy > 0 && abs(dy) > 0) halfHeight / abs(dy) else Float.POSITIVE_INFINITY
    val ty2 = if (dy < 0 && abs(dy) > 0) halfHeight / abs(dy) else Float.POSITIVE_INFINITY
    
    // With a zero direction all four are infinite; the caller excludes that case by skipping
    // near-zero distances.
    val t = minOf(tx, tx2, ty, ty2)
    
    return Offset(
        origin.x + dx * t,
        origin.y + dy * t
    )
}

// 绘制箭头的辅助方法
private fun DrawScope.drawArrow(end: Offset, angle: Float, color: Color, arrowSize: Float = 14f) {
    // The two back corners sit 30 degrees to either side of the reversed heading, each arrowSize
    // away from the tip.
    val arrowAngle = Math.PI / 6f // 30度角的箭头
    
    // With angle 0 and size 16, the corners are at end + (-13.86, 8) and end + (-13.86, -8), so
    // the tip points toward +x.
    val path = Path().apply {
        moveTo(end.x, end.y)
        lineTo(
            end.x - arrowSize * cos(angle - arrowAngle).toFloat(),
            end.y - arrowSize * sin(angle - arrowAngle).toFloat()
        )
        lineTo(
            end.x - arrowSize * cos(angle + arrowAngle).toFloat(),
            end.y - arrowSize * sin(angle + arrowAngle).toFloat()
        )
        close()
    }
    
    drawPath(
        path = path,
        color = color
    )
}

/**
 * Builds the same triangle as drawArrow, then fills it twice: first in translucent black (lighter
 * for inactive connections during a run), then in the line color on top.
 */
private fun DrawScope.drawConnectionArrow(
    hasExecutionStates: Boolean,
    isActive: Boolean,
    color: Color,
    center: Offset,
    angle: Float,
    arrowSize: Float = 12f
) {
    val arrowAngle = Math.PI / 6f

    val arrowPath = Path().apply {
        moveTo(center.x, center.y)
        lineTo(
            center.x - arrowSize * cos(angle - arrowAngle).toFloat(),
            center.y - arrowSize * sin(angle - arrowAngle).toFloat()
        )
        lineTo(
            center.x - arrowSize * cos(angle + arrowAngle).toFloat(),
            center.y - arrowSize * sin(angle + arrowAngle).toFloat()
        )
        close()
    }

    drawPath(
        path = arrowPath,
        color = if (hasExecutionStates && !isActive) Color(0x24000000) else Color(0x40000000)
    )

    drawPath(
        path = arrowPath,
        color = color
    )
}

// 计算从节点中心沿单位方向射出时与节点边框的交点
private fun getEdgePointFromDirection(
    width: Float,
    height: Float,
    centerX: Float,
    centerY: Float,
    dirX: Float,
    dirY: Float,
    isSource: Boolean
): Offset {
    // This is the same ray-to-rectangle method as getEdgePoint, with the center and direction
    // passed as separate floats; isSource does not change the result.
    val halfWidth = width / 2
    val halfHeight = height / 2
    val absX = abs(dirX)
    val absY = abs(dirY)

    // The caller always passes a unit vector with at least one non-zero part, so at least one
    // candidate is finite.
    val t = minOf(
        if (dirX > 0) halfWidth / absX else Float.POSITIVE_INFINITY,
        if (dirX < 0) halfWidth / absX else Float.POSITIVE_INFINITY,
        if (dirY > 0) halfHeight / absY else Float.POSITIVE_INFINITY,
        if (dirY < 0) halfHeight / absY else Float.POSITIVE_INFINITY
    )

    return Offset(centerX + dirX * t, centerY + dirY * t)
}

// 三次贝塞尔曲线在 t 处的点及切线角度
private fun getBezierPointAndTangent(
    p0: Offset,
    p1: Offset,
    p2: Offset,
    p3: Offset,
    t: Float
): Pair<Offset, Float> {
    // Evaluates the cubic Bezier in Bernstein form with u = 1 - t; at t = 0.5 the weights are
    // 0.125, 0.375, 0.375 and 0.125.
    val u = 1 - t
    val uu = u * u
    val uuu = uu * u
    val tt = t * t
    val ttt = tt * t

    // At t = 1 only ttt is non-zero, so the point is exactly p3.
    val x = uuu * p0.x + 3 * uu * t * p1.x + 3 * u * tt * p2.x + ttt * p3.x
    val y = uuu * p0.y + 3 * uu * t * p1.y + 3 * u * tt * p2.y + ttt * p3.y

    // This is the first derivative of the curve, expanded; at t = 1 it reduces to 3*(p3 - p2), and
    // at t = 0 to 3*(p1 - p0).
    val tangentX = -3 * uu * p0.x + 3 * uu * p1.x - 6 * u * t * p1.x + 6 * u * t * p2.x - 3 * tt * p2.x + 3 * tt * p3.x
    val tangentY = -3 * uu * p0.y + 3 * uu * p1.y - 6 * u * t * p1.y + 6 * u * t * p2.y - 3 * tt * p2.y + 3 * tt * p3.y

    // The angle is in radians measured from +x, which is what the arrow helpers pass to cos and
    // sin.
    val angle = atan2(tangentY, tangentX)
    return Pair(Offset(x, y), angle)
}

// 连接线上显示的条件标签；无需标签时返回 null
private fun connectionLabelText(nodeById: Map<String, WorkflowNode>, connection: WorkflowNodeConnection): String? {
    // A null condition is treated as blank, and leading or trailing spaces are removed before
    // matching.
    val condition = connection.condition?.trim() ?: ""
    val sourceNode = nodeById[connection.sourceNodeId]
    val isBranchSource = sourceNode is ConditionNode || sourceNode is LogicNode

    // Unconditioned edges from branching nodes are labelled T, the same default isConnectionActive
    // uses; other unconditioned edges get no label.
    if (condition.isBlank()) {
        return if (isBranchSource) "T" else null
    }

    // Matching is case-insensitive under the root locale, so TRUE and False map to T and F
    // whatever the device language.
    val normalized = condition.lowercase(Locale.ROOT)
    if (normalized == "true") return "T"
    if (normalized == "false") return "F"

    // Any other condition is shown as a regex tag cut to 12 characters: status_code_ok_200 becomes
    // R:status_code_… so the label width stays bounded.
    return "R:" + (if (condition.length > 12) condition.take(12) + "…" else condition)
}

/**
 * Maps common truthy and falsy spellings to a Boolean and returns null for anything else, so
 * callers can tell unknown text from an explicit false.
 */
private fun parseBooleanLike(value: String): Boolean? {
    return when (value.trim().lowercase(Locale.ROOT)) {
        "true", "1", "yes", "y", "on" -> true
        "false", "0", "no", "n", "off" -> false
        else -> null
    }
}

// 判断连接是否被源节点的执行结果激活
private fun isConnectionActive(
    states: Map<String, NodeExecutionState>,
    nodeById: Map<String, WorkflowNode>,
    connection: WorkflowNodeConnection
): Boolean {
    // Only a Success state with a non-null result can activate an edge; running, failed, missing
    // or skipped sources all return false.
    val sourceState = states[connection.sourceNodeId]
    // A null result also returns false, just like a missing state.
    val result = (sourceState as? NodeExecutionState.Success)?.result ?: return false

    // A result equal to the reason a default Skipped state carries counts as not having produced
    // output.
    if (result == NodeExecutionState.Skipped().reason) return false

    // The same blank-to-true default as in connectionLabelText, so the T label and the activation
    // rule agree.
    var condition = connection.condition?.trim() ?: ""
    val sourceNode = nodeById[connection.sourceNodeId]
    if (condition.isBlank() && (sourceNode is ConditionNode || sourceNode is LogicNode)) {
        condition = "true"
    }
    // A plain edge from a non-branching node fires on any successful result.
    if (condition.isBlank()) return true

    // Literal true or false in any case is matched as a Boolean; anything else is treated as a
    // regular expression.
    val expected = when (condition.lowercase(Locale.ROOT)) {
        "true" -> true
        "false" -> false
        else -> null
    }
    // Results that are not Boolean-like count as false. So a result of abc takes false edges and
    // never true ones, while yes with condition false is inactive.
    if (expected != null) {
        return (parseBooleanLike(result) ?: false) == expected
    }

    // containsMatchIn looks for the pattern anywhere in the result, so the pattern 200 matches
    // code 200 ok.
    return try {
        // The regex is compiled on every call, which happens for each connection on every redraw.
        Regex(condition).containsMatchIn(result)
    } catch (e: Exception) {
        // A condition that is not a valid pattern makes Regex throw; that case is caught and the
        // edge is shown as inactive instead of crashing the draw pass.
        false
    }
}

// 提供网格坐标系统的默认配置
private val CELL_SIZE = 40.dp // 每格40dp
/**
 * Node sizes are whole multiples of the cell, so a card snapped to a grid point has all four
 * corners on grid points.
 */
private val NODE_WIDTH = 120.dp // 3格宽
private val NODE_HEIGHT = 80.dp // 2格高
/**
 * The canvas is a whole number of cells, so the grid's last row and column of points lie exactly
 * on its right and bottom edges.
 */
private val CANVAS_WIDTH = 4000.dp // 画布宽度 (100格)
private val CANVAS_HEIGHT = 3000.dp // 画布高度 (75格)
