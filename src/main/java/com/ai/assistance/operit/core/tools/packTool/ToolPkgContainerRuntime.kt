package com.ai.assistance.operit.core.tools.packTool

/** A loaded tool-package container: its name, version, subpackages and what it requires. */
data class ToolPkgContainerRuntime(
        val packageName: String,
        val version: String,
        val subpackages: List<ToolPkgSubpackageRuntime>,
        val requires: List<ToolPkgManifestRequirement> = emptyList()
)

/** Containers in the order they load, and why the others cannot. */
data class ToolPkgLoadOrderResult(
        val orderedContainers: List<ToolPkgContainerRuntime>,
        val errorsByContainerName: Map<String, String>
)

/**
 * One "requires" entry of a container manifest: a package or container id with an optional
 * version constraint such as ">=1.2", "1.0" (exact) or "<2".
 */
data class ToolPkgManifestRequirement(
        val id: String,
        val description: String = "",
        val version: String? = null
) {
    fun versionConstraintText(): String? = version?.trim()?.takeIf { it.isNotEmpty() }

    /** Why [version] does not meet the constraint, or null when it does. */
    fun targetVersionFailure(version: String): String? {
        val constraint = versionConstraintText() ?: return null
        val op = listOf(">=", "<=", "==", ">", "<", "=").firstOrNull { constraint.startsWith(it) } ?: "=="
        val wanted = constraint.removePrefix(op).trim()
        if (version.isBlank()) return "its version is unknown"
        val cmp = compareVersions(version, wanted)
        val ok =
                when (op) {
                    ">=" -> cmp >= 0
                    "<=" -> cmp <= 0
                    ">" -> cmp > 0
                    "<" -> cmp < 0
                    else -> cmp == 0
                }
        return if (ok) null else "version $version does not satisfy $constraint"
    }

    companion object {
        fun compareVersions(a: String, b: String): Int {
            val pa = a.trim().removePrefix("v").split('.', '-')
            val pb = b.trim().removePrefix("v").split('.', '-')
            for (i in 0 until maxOf(pa.size, pb.size)) {
                val x = pa.getOrNull(i) ?: "0"
                val y = pb.getOrNull(i) ?: "0"
                val nx = x.toIntOrNull()
                val ny = y.toIntOrNull()
                val c = if (nx != null && ny != null) nx.compareTo(ny) else x.compareTo(y)
                if (c != 0) return c
            }
            return 0
        }
    }
}
