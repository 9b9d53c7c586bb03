/*
 * Builds a MarkdownNode tree from a parsed StreamGroup and passes the root, with the target
 * component, to a caller-supplied render function. Each group's stream is read to the end before
 * its children are visited, so bind suspends until every nested stream completes.
 */
package com.ai.assistance.operit.util.markdown

import com.ai.assistance.operit.util.stream.StreamGroup

/**
 * Markdown UI 绑定器
 * 
 * 将解析后的Markdown StreamGroup绑定到UI组件
 * 这是一个通用的绑定器,不依赖具体的UI框架
 * 你可以为不同的UI框架实现不同的渲染回调
 */
class MarkdownUIBinder<T>(
    private val component: T,
    private val renderStrategy: suspend (T, MarkdownNode) -> Unit
) {
    
    /**
     * 绑定并渲染Markdown组
     */
    suspend fun bind(group: StreamGroup<MarkdownProcessorType>) {
        // 将StreamGroup转换为树形结构
        val rootNodes = processGroupToNodes(group)
        
        // 应用渲染策略
        renderStrategy(component, rootNodes)
    }
    
    /**
     * 将分组转换为节点树
     */
    @Suppress("UNCHECKED_CAST")
    private suspend fun processGroupToNodes(
        group: StreamGroup<MarkdownProcessorType>
    ): MarkdownNode {
        val content = StringBuilder()
        // Chunks are joined in arrival order, so chunks "**" and "bold" give content "**bold".
        group.stream.collect { chunk ->
            content.append(chunk)
        }
        
        val node = MarkdownNode(
            type = group.tag,
            content = content.toString()
        )
        
        // 递归处理子节点
        group.children.forEach { childGroup ->
            val childNode = processGroupToNodes(childGroup as StreamGroup<MarkdownProcessorType>)
            // Children are added in the group's order, depth first, and each child's subtree is
            // finished before the next child is read.
            node.children.add(childNode)
        }
        
        return node
    }
}
