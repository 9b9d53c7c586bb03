/*
 * Relaxes a graph layout by simulation, starting from the given positions and moving nodes toward
 * a state where the opposing forces balance. Each iteration first adds every force into a fresh
 * per-node map, then blends those forces into persistent velocities and moves nodes by a step that
 * shrinks over time. It then pushes apart pairs that are still too close, measures how far nodes
 * moved on average, and publishes a snapshot. The loop stops early once movement has stayed low
 * for a run of frames. The mutable position and velocity maps are owned by one call and shared by
 * all its passes.
 */
package com.ai.assistance.operit.ui.features.memory.screens

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import com.ai.assistance.operit.ui.features.memory.screens.graph.model.Graph
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlin.math.*

/**
 * Force-directed layout animation: node repulsion, edge springs, cluster cohesion and separation,
 * center gravity, edge avoidance and overlap resolution. Intermediate positions are published
 * to [nodePositions] on the main thread after every iteration.
 */
suspend fun animateNodeLayout(
    newPositions: Map<String, Offset>,
    graph: Graph,
    clusterLayoutInfo: ClusterLayoutInfo,
    incrementalUpdate: Boolean,
    changeScore: Float,
    center: Offset,
    nodePositions: MutableState<Map<String, Offset>>
) {
    // Use current node positions as initial values
    val simPos = newPositions.toMutableMap()
    // Velocities carry over between iterations, so each node's movement is a damped blend of past
    // and current forces rather than a jump straight along the current force.
    val velocityMap = mutableMapOf<String, Offset>()
    for (node in graph.nodes) {
        velocityMap[node.id] = Offset.Zero
    }
    val nodeArray = graph.nodes.toTypedArray()
    val nodeCount = graph.nodes.size

    // Node ids grouped by their cluster
    val clusterMembers = mutableMapOf<Int, MutableList<String>>()
    // Built once from the cluster assignment. Every id listed here must also be a graph node,
    // because inter-cluster separation dereferences its force entry with !!.
    for ((nodeId, clusterId) in clusterLayoutInfo.clusterByNodeId) {
        clusterMembers.getOrPut(clusterId) { mutableListOf() }.add(nodeId)
    }

    // Larger graphs get fewer full-layout iterations, which bounds total work. For example, 120
    // nodes fall into the over-100 case and get 200 iterations.
    val baseIter = when {
        nodeCount > 200 -> 150
        nodeCount > 100 -> 200
        nodeCount > 50 -> 250
        else -> 300
    }

    // Incremental updates only need a short relaxation, scaled by how much changed
    val actualIterations = if (incrementalUpdate) {
        // With changeScore 5.0, the second case applies and the incremental run lasts 46
        // iterations.
        when {
            changeScore <= 2.5f -> 28
            changeScore <= 8.0f -> 46
            else -> 72
        }
    } else {
        // For example, the warm-up is 200 / 10 = 20 iterations for a full run, and max(2, 46 / 18)
        // = 2 for a 46-iteration incremental run.
        baseIter
    }

    // Edge avoidance only starts after these warm-up iterations
    val warmupIterations = if (incrementalUpdate) max(2, actualIterations / 18) else actualIterations / 10

    // On dense graphs each edge avoidance pass only samples every n-th edge
    val edgeSampleStride = when {
        // With 1000 edges the stride is 3. Successive avoidance passes then use phases 0, 1 and 2
        // in turn, so every edge is checked once per three passes.
        graph.edges.size > 2800 -> 6
        graph.edges.size > 1600 -> 4
        graph.edges.size > 900 -> 3
        graph.edges.size > 450 -> 2
        else -> 1
    }

    // Incremental runs use a smaller maximum step and higher friction, so existing positions shift
    // gently instead of being rearranged.
    val maxStep = if (incrementalUpdate) 89.6f else 235.2f
    val minStep = if (incrementalUpdate) 0.55f else 0.9f
    val vFriction = if (incrementalUpdate) 0.86f else 0.78f
    // Used in three places: as the distance for the short-range push, as the base of the cluster
    // radius, and as the cell size and target gap in overlap resolution.
    val minNodeDistance = 380f
    val edgeClearance = 235.6f
    val edgeAvoidStrength = 105f
    val gridCell = 1400f
    // Pairs farther apart than this get no repulsion. The 1400 grid cell means only pairs in the
    // same or adjacent cells are considered at all.
    val repulsionCutoff = 1680f
    val minMove = if (incrementalUpdate) 0.24f else 0.18f
    val springLength = 560f
    val energyThresholdPerNode = if (incrementalUpdate) 0.3f else 0.42f
    val springStrength = 0.07f
    val kCenter = 0.005f
    val repulsionStrength = 380000f

    // Counts consecutive iterations whose average movement stayed below energyThresholdPerNode. It
    // resets to zero on any busier iteration.
    var lowEnergyFrames = 0

    // Forces are rebuilt from zero each iteration. Only simPos and velocityMap keep state across
    // iterations.
    repeat(actualIterations) { iter ->
        val forces = mutableMapOf<String, Offset>()
        for (node in graph.nodes) {
            forces[node.id] = Offset.Zero
        }

        // Spatial grid so repulsion only checks neighboring cells
        val grid = mutableMapOf<Pair<Int, Int>, MutableList<Int>>()
        // Cell keys come from truncating position divided by gridCell. The grid is rebuilt every
        // iteration because nodes move.
        for (i in nodeArray.indices) {
            val p = simPos[nodeArray[i].id] ?: continue
            val cellKey = (p.x / gridCell).toInt() to (p.y / gridCell).toInt()
            grid.getOrPut(cellKey) { mutableListOf() }.add(i)
        }

        // Node repulsion (inverse square) plus a stronger push when closer than minNodeDistance
        for ((cellKey, cellList) in grid) {
            val (cx, cy) = cellKey
            for (dx in -1..1) {
                for (dy in -1..1) {
                    val neighVec = grid[(cx + dx) to (cy + dy)] ?: continue
                    // Each cell visits its neighbours and is also visited by them. The a >= b
                    // check keeps only the orientation with the smaller index first, so every
                    // unordered pair is handled exactly once.
                    for (a in cellList) {
                        val node1 = nodeArray[a]
                        val pos1 = simPos[node1.id] ?: continue
                        for (b in neighVec) {
                            if (a >= b) continue
                            val node2 = nodeArray[b]
                            val pos2 = simPos[node2.id] ?: continue
                            val diff = pos1 - pos2
                            val absX = abs(diff.x)
                            val absY = abs(diff.y)
                            // This is a cheap Manhattan-distance rejection before the exact
                            // squared-distance test against the cutoff.
                            if (absX + absY > 1.5f * repulsionCutoff) continue
                            val distSq = absX * absX + absY * absY
                            val dist = sqrt(distSq).coerceAtLeast(1f)
                            if (distSq > repulsionCutoff * repulsionCutoff) continue
                            // The force magnitude falls with the square of the distance. At a
                            // distance of 1000 it is 380000 / 1e6 = 0.38.
                            val repulsion = repulsionStrength / distSq.coerceAtLeast(1f)
                            val invDist = 1f / dist
                            val force = Offset(diff.x * invDist * repulsion, diff.y * invDist * repulsion)
                            forces[node1.id] = forces[node1.id]!! + force
                            forces[node2.id] = forces[node2.id]!! - force
                            if (dist < minNodeDistance) {
                                // The extra push grows steeply as the gap closes. At a distance of
                                // 190, ((380 - 190) / 380)^2.25 × 1200 ≈ 252.
                                val closeRepulsion = ((minNodeDistance - dist) / minNodeDistance).pow(2.25f) * 1200f
                                val closeForce = Offset(
                                    diff.x * invDist * closeRepulsion,
                                    diff.y * invDist * closeRepulsion
                                )
                                forces[node1.id] = forces[node1.id]!! + closeForce
                                forces[node2.id] = forces[node2.id]!! - closeForce
                            }
                        }
                    }
                }
            }
        }

        // Edge springs: cross-folder links are longer and softer
        for (edge in graph.edges) {
            // Edges whose endpoints lack positions are skipped. An endpoint that has a position
            // must also be a graph node, because its force entry is read with !!.
            val p1 = simPos[edge.sourceId]
            val p2 = simPos[edge.targetId]
            if (p1 != null && p2 != null) {
                val dr = p2 - p1
                val dist = sqrt(dr.x * dr.x + dr.y * dr.y).coerceAtLeast(1f)
                val lw = edge.weight * 0.35f + 1f
                val sk = if (edge.isCrossFolderLink) 0.45f else 1.95f
                val compressFactor = if (edge.isCrossFolderLink) 0.8f else 2.15f
                // The rest length is 403.2 for ordinary edges and 756 for cross-folder links, and
                // the stiffness factor is 1.95 versus 0.45.
                val eqLen = if (edge.isCrossFolderLink) springLength * 1.35f else 0.72f * springLength
                val k = lw * springStrength * sk
                val invDist = 1f / dist
                val stretch = (dist - eqLen) / eqLen
                val absStretch = abs(stretch)
                // A positive strength pulls the source toward the target; a negative one pushes
                // them apart. For a weight-1 ordinary edge, k ≈ 0.184. At distance 604.8 the
                // stretch is 0.5, giving 0.184 × 403.2 × 0.5^1.35 ≈ 29.1. Within ±6% of the rest
                // length the response is linear and scaled down, so edges near their rest length
                // settle without jitter.
                var strength = when {
                    absStretch < 0.06f -> k * eqLen * stretch * 0.18f
                    stretch > 0f -> k * eqLen * stretch.pow(1.35f)
                    else -> absStretch.pow(2.35f) * (-k * eqLen) * 0.78f * compressFactor
                }
                val minLen = eqLen * 0.62f
                if (dist < minLen) {
                    // Below 62% of the rest length (250 for an ordinary edge), an additional
                    // repulsive term is subtracted so that linked nodes cannot collapse onto each
                    // other.
                    strength -= k * eqLen * ((minLen - dist) / minLen).coerceIn(0f, 1f).pow(2.8f) * 1.05f * compressFactor
                }
                // The force points along the source-to-target direction. The source receives it
                // and the target receives its negation, so the pair's net force is zero.
                val force = Offset(dr.x * invDist * strength, dr.y * invDist * strength)
                forces[edge.sourceId] = forces[edge.sourceId]!! + force
                forces[edge.targetId] = forces[edge.targetId]!! - force
            }
        }

        // Cluster centroids
        val clusterSums = mutableMapOf<Int, Offset>()
        val clusterCounts = mutableMapOf<Int, Int>()
        for (node in graph.nodes) {
            val clusterId = clusterLayoutInfo.clusterByNodeId[node.id] ?: continue
            val p = simPos[node.id] ?: continue
            clusterSums[clusterId] = (clusterSums[clusterId] ?: Offset.Zero) + p
            clusterCounts[clusterId] = (clusterCounts[clusterId] ?: 0) + 1
        }
        val centroids = mutableMapOf<Int, Offset>()
        for ((clusterId, sum) in clusterSums) {
            val count = clusterCounts[clusterId] ?: 1
            centroids[clusterId] = sum / count.toFloat()
        }

        // Cluster cohesion: pull members that drift beyond the cluster radius back to the centroid
        for (node in graph.nodes) {
            val clusterId = clusterLayoutInfo.clusterByNodeId[node.id] ?: continue
            // The radius uses the size from clusterSizes, while the centroid averages only the
            // members that have positions, so the two counts may differ.
            val clusterSize = clusterLayoutInfo.clusterSizes[clusterId] ?: 1
            if (clusterSize <= 1) continue
            val centroid = centroids[clusterId] ?: continue
            val p = simPos[node.id] ?: continue
            val toCentroid = centroid - p
            val dist = toCentroid.getDistance().coerceAtLeast(1f)
            // Member counts above 25 do not widen the radius further. For size 10 the radius is
            // 159.6 + 9 × 3.2 = 188.4, and the largest possible radius is 236.4.
            val clusterRadius = minNodeDistance * 0.42f + (clusterSize - 1).coerceAtMost(24) * 3.2f
            if (dist <= clusterRadius) continue
            // At twice the radius (376.8 for size 10) the pull is 1^1.2 × 46 = 46.
            val pull = ((dist - clusterRadius) / clusterRadius.coerceAtLeast(1f)).pow(1.2f) * 46f
            forces[node.id] = forces[node.id]!! + (toCentroid / dist) * pull
        }

        // Inter-cluster separation: push whole clusters apart when their centroids are too close
        val clusterIds = centroids.keys.toList()
        // Each unordered pair of clusters is compared once.
        for (i in 0 until clusterIds.size) {
            for (j in i + 1 until clusterIds.size) {
                val clusterId1 = clusterIds[i]
                val clusterId2 = clusterIds[j]
                val centroid1 = centroids[clusterId1] ?: continue
                val centroid2 = centroids[clusterId2] ?: continue
                val diff = centroid1 - centroid2
                val distSq = diff.x * diff.x + diff.y * diff.y
                if (distSq < 1f) continue
                val dist = sqrt(distSq)
                val separation = 1.15f * springLength
                if (dist >= separation) continue
                // The separation distance is 644. Centroids 322 apart give 0.5^1.35 × 38 ≈ 14.9.
                // That push is added to every member, so the force does not depend on cluster
                // size.
                val push = ((separation - dist) / separation).coerceIn(0f, 1f).pow(1.35f) * 38f
                val dir = diff / dist
                clusterMembers[clusterId1]?.forEach { id ->
                    forces[id] = forces[id]!! + dir * push
                }
                clusterMembers[clusterId2]?.forEach { id ->
                    forces[id] = forces[id]!! - dir * push
                }
            }
        }

        // Center gravity
        for (node in graph.nodes) {
            val p = simPos[node.id] ?: continue
            // The spring toward center is linear, so a node 1000 units away feels a force of 5.
            forces[node.id] = forces[node.id]!! + (center - p) * kCenter
        }

        // Periodic edge avoidance: push nodes off edges they do not belong to, on every second iteration
        if (iter >= warmupIterations && iter % 2 == 0) {
            // This pass runs only on even iterations after the warm-up. The phase picks which
            // residue class of edge indices is sampled on this pass.
            val phase = if (edgeSampleStride == 1) 0 else (iter / 2) % edgeSampleStride
            for (node in graph.nodes) {
                val id = node.id
                val p = simPos[id] ?: continue
                var force = forces[id] ?: Offset.Zero
                for (edgeIndex in 0 until graph.edges.size) {
                    if (edgeSampleStride > 1 && edgeIndex % edgeSampleStride != phase) continue
                    val edge = graph.edges[edgeIndex]
                    // A node is never pushed away from its own edges.
                    if (edge.sourceId == id || edge.targetId == id) continue
                    val p1 = simPos[edge.sourceId] ?: continue
                    val p2 = simPos[edge.targetId] ?: continue
                    val minX = min(p1.x, p2.x) - edgeClearance
                    val maxX = max(p1.x, p2.x) + edgeClearance
                    val minY = min(p1.y, p2.y) - edgeClearance
                    val maxY = max(p1.y, p2.y) + edgeClearance
                    // A bounding box widened by edgeClearance cheaply rejects edges that are far
                    // from the node before the segment projection.
                    if (p.x !in minX..maxX) continue
                    if (p.y !in minY..maxY) continue
                    val segDiff = p2 - p1
                    val segSqd = segDiff.x * segDiff.x + segDiff.y * segDiff.y
                    if (segSqd < 1f) continue
                    val toNode = p - p1
                    // Nearest point on the segment
                    val t = ((toNode.x * segDiff.x + toNode.y * segDiff.y) / segSqd).coerceIn(0f, 1f)
                    // sep runs from the nearest point on the segment to the node, so dividing it
                    // by gap gives the direction away from the edge.
                    val sep = p - (p1 + segDiff * t)
                    val gap = sep.getDistance().coerceAtLeast(0.001f)
                    if (gap >= edgeClearance) continue
                    val closeness = ((edgeClearance - gap) / edgeClearance).coerceIn(0f, 1f)
                    // For example, a gap of half the clearance gives 105 × 0.5^1.95 ≈ 27 for an
                    // ordinary edge, and 60% of that for a cross-folder link.
                    val strength = (if (edge.isCrossFolderLink) 0.6f else 1f) * edgeAvoidStrength * closeness.pow(1.95f)
                    force = force + (sep / gap) * strength
                }
                // The accumulated force started from the node's existing entry, so writing it back
                // keeps all earlier forces.
                forces[id] = force
            }
        }

        // Apply forces with velocity damping and a cooling step limit
        val progress = iter.toFloat() / (actualIterations - 1).coerceAtLeast(1)
        // The step limit cools from maxStep to near zero along a power curve. Halfway through a
        // full run it is 235.2 × 0.5^2.15 ≈ 53, and minStep is its floor.
        val cooledStep = (1f - progress).pow(2.15f) * maxStep
        val temperature = max(minStep, cooledStep)
        // Overlap pushes are scaled by this ratio, so they also weaken as the layout cools.
        val stepRatio = (temperature / maxStep).coerceIn(0.18f, 1f)

        var totalDelta = 0f
        for (node in graph.nodes) {
            val id = node.id
            val f = forces[id] ?: Offset.Zero
            // In a full run only 22% of the new force enters the velocity each iteration, and the
            // remaining 78% is the previous velocity. This smooths out oscillation.
            val velocity = (velocityMap[id] ?: Offset.Zero) * vFriction + f * (1f - vFriction)
            velocityMap[id] = velocity
            val mag = velocity.getDistance()
            if (mag < 0.0001f) continue
            val stepScale = (0.28f * stepRatio + 0.62f).coerceIn(0.58f, 0.9f)
            // The node moves along its velocity direction. The distance is the speed, capped by
            // the temperature and then scaled down.
            val move = min(mag, temperature) * stepScale
            // Tiny moves are dropped, but the velocity is still stored, so it can build up and
            // cross minMove later.
            if (move < minMove) continue
            val displacement = velocity * (move / mag)
            simPos[id] = simPos[id]!! + displacement
            totalDelta += displacement.getDistance()
        }

        // Overlap resolution on a grid sized to the minimum node distance
        val overlapGrid = mutableMapOf<Pair<Int, Int>, MutableList<Int>>()
        // The cell size equals the minimum distance, so any pair closer than that lies in the same
        // or an adjacent cell.
        for (i in nodeArray.indices) {
            val p = simPos[nodeArray[i].id] ?: continue
            val cellKey = (p.x / minNodeDistance).toInt() to (p.y / minNodeDistance).toInt()
            overlapGrid.getOrPut(cellKey) { mutableListOf() }.add(i)
        }
        for ((cellKey, cellList) in overlapGrid) {
            val (cx, cy) = cellKey
            for (dx in -1..1) {
                for (dy in -1..1) {
                    val neighVec = overlapGrid[(cx + dx) to (cy + dy)] ?: continue
                    for (a in cellList) {
                        val node1 = nodeArray[a]
                        var pos1 = simPos[node1.id] ?: continue
                        for (b in neighVec) {
                            // The pass reads and writes positions as it goes, so later pairs see
                            // the shifts made by earlier ones. Cells still come from the positions
                            // at the start of the pass.
                            if (a >= b) continue
                            val node2 = nodeArray[b]
                            val pos2 = simPos[node2.id] ?: continue
                            val diff = pos2 - pos1
                            val dist = diff.getDistance()
                            if (dist >= minNodeDistance) continue
                            val dir = if (dist < 0.001f) {
                                // Coincident nodes: deterministic pseudo-random direction from the index pair
                                val angle = ((73856093 * a xor 19349663 * b) % 6283) / 1000f
                                // The angle is derived from the two indices alone, so identical
                                // inputs always separate the same way. The remainder by 6283
                                // scaled by 1000 keeps the angle within about ±6.28 radians.
                                Offset(cos(angle), sin(angle))
                            } else {
                                diff / dist
                            }
                            // Nodes 190 apart overlap by 190, which gives 190 × (0.5^1.9 × 0.3 +
                            // 0.07) ≈ 28.6 before scaling by stepRatio.
                            val overlap = minNodeDistance - dist
                            val push = overlap *
                                ((overlap / minNodeDistance).coerceIn(0f, 1f).pow(1.9f) * 0.3f + 0.07f) * stepRatio
                            // Pushes smaller than 4.56 units are skipped, so almost-separated
                            // pairs do not cause endless tiny corrections.
                            if (push < 0.012f * minNodeDistance) continue
                            val shift = dir * push
                            // Both nodes move by the same amount in opposite directions. The local
                            // pos1 is updated so the remaining neighbours are measured from the
                            // new position.
                            pos1 = pos1 - shift
                            simPos[node1.id] = pos1
                            simPos[node2.id] = pos2 + shift
                            totalDelta += (shift * 2f).getDistance()
                        }
                    }
                }
            }
        }

        // Convergence: count consecutive iterations with little average movement
        val avgMovement = totalDelta / nodeCount.coerceAtLeast(1)
        // Average movement covers both the force steps and the overlap shifts. Dividing by
        // nodeCount is guarded so an empty graph does not divide by zero.
        lowEnergyFrames = if (avgMovement < energyThresholdPerNode) lowEnergyFrames + 1 else 0

        // Update UI on the main thread
        withContext(Dispatchers.Main) {
            // A copy is published so the UI never sees the mutable working map. Compose state is
            // written on the main dispatcher.
            nodePositions.value = simPos.toMap()
        }

        // Stopping after twelve quiet frames happens only after the latest positions have been
        // published.
        if (lowEnergyFrames >= 12) return

        // The pause of roughly one 60 Hz frame spaces out visible updates. It is also a suspension
        // point where cancellation of the calling coroutine is honoured.
        delay(16L)
    }
}
