/*
 * Orders the tool-package containers that are switched on so that each one loads after the
 * containers it depends on, and gives a reason for each container that cannot load. resolve builds
 * lookups that ignore case and picks the containers to load. It then checks every requirement and
 * turns each one that is met into a dependency edge. Failures spread to dependents until nothing
 * changes. A topological sort, with ties broken by the preferred order, then orders the rest, and
 * whatever is left over is reported as a cycle.
 */
package com.ai.assistance.operit.core.tools.packTool

import com.ai.assistance.operit.core.tools.ToolPackage
import java.util.Locale

object ToolPkgLoadOrderResolver {
    fun resolve(
        containers: Collection<ToolPkgContainerRuntime>,
        availablePackages: Map<String, ToolPackage>,
        enabledPackageNames: Collection<String>,
        preferredOrder: List<String>
    ): ToolPkgLoadOrderResult {
        // putIfAbsent keeps the first package whose lowercased name collides with another, so
        // later entries that differ only by case are ignored.
        val packageLookup = linkedMapOf<String, ToolPackage>()
        availablePackages.forEach { (name, pkg) ->
            packageLookup.putIfAbsent(name.lowercase(Locale.ROOT), pkg)
        }

        val containerLookup = linkedMapOf<String, ToolPkgContainerRuntime>()
        val subpackageLookup = linkedMapOf<String, ToolPkgSubpackageRuntime>()
        containers.forEach { container ->
            containerLookup.putIfAbsent(container.packageName.lowercase(Locale.ROOT), container)
            container.subpackages.forEach { subpackage ->
                subpackageLookup.putIfAbsent(subpackage.packageName.lowercase(Locale.ROOT), subpackage)
                // Subpackages are indexed by both package name and subpackage id, so a requirement
                // can name either one; a package-name key claimed first is not overwritten by a
                // later id.
                subpackageLookup.putIfAbsent(subpackage.subpackageId.lowercase(Locale.ROOT), subpackage)
            }
        }

        val enabledLookup =
            enabledPackageNames
                .map { value -> value.trim() }
                .filter { value -> value.isNotBlank() }
                .map { value -> value.lowercase(Locale.ROOT) }
                .toSet()
        // A container is loaded when its own name or any of its subpackages' names is enabled;
        // subpackage ids are not checked here.
        val containersToLoad =
            containers.filter { container ->
                enabledLookup.contains(container.packageName.lowercase(Locale.ROOT)) ||
                    container.subpackages.any { subpackage ->
                        enabledLookup.contains(subpackage.packageName.lowercase(Locale.ROOT))
                    }
            }
        val loadLookup =
            containersToLoad.associateBy { container ->
                container.packageName.lowercase(Locale.ROOT)
            }

        val errors = linkedMapOf<String, String>()
        // Tries container names first, then subpackage names or ids, then standalone packages, so
        // a name shared by a container and a package resolves to the container; a blank id yields
        // null.
        fun resolveReference(requirement: ToolPkgManifestRequirement): PackageReference? {
            val id = requirement.id.trim()
            if (id.isBlank()) {
                return null
            }

            containerLookup[id.lowercase(Locale.ROOT)]?.let { container ->
                return PackageReference.Container(
                    packageName = container.packageName,
                    version = container.version
                )
            }

            subpackageLookup[id.lowercase(Locale.ROOT)]?.let { subpackage ->
                return PackageReference.Package(
                    packageName = subpackage.packageName,
                    version = packageLookup[subpackage.packageName.lowercase(Locale.ROOT)]?.version.orEmpty(),
                    containerPackageName = subpackage.containerPackageName
                )
            }

            packageLookup[id.lowercase(Locale.ROOT)]?.let { pkg ->
                return PackageReference.Package(
                    packageName = pkg.name,
                    version = pkg.version,
                    containerPackageName = null
                )
            }

            return null
        }

        // Example: id "core", description "base", constraint ">=1.0" gives 'core' (base) [>=1.0];
        // the description and bracket parts are left out when absent.
        fun requirementLabel(requirement: ToolPkgManifestRequirement): String {
            val versionText = requirement.versionConstraintText()
            return buildString {
                append("'")
                append(requirement.id)
                append("'")
                if (requirement.description.isNotBlank()) {
                    append(" (")
                    append(requirement.description)
                    append(")")
                }
                if (versionText != null) {
                    append(" [")
                    append(versionText)
                    append("]")
                }
            }
        }

        // Edges point from a dependency container to the containers that require it.
        val edges = linkedMapOf<String, LinkedHashSet<String>>()
        // Every loaded container gets an entry up front, so addEdge can use getValue on any source
        // it is given.
        containersToLoad.forEach { container ->
            edges[container.packageName] = linkedSetOf()
        }

        fun addEdge(
            fromContainerName: String,
            toContainerName: String
        ) {
            edges.getValue(fromContainerName).add(toContainerName)
        }

        // errors holds one message per container, and return@forEach only skips the current
        // requirement, so a later failing requirement replaces an earlier message and later
        // requirements can still add edges.
        containersToLoad.forEach { container ->
            container.requires.forEach { requirement ->
                val resolved =
                    resolveReference(requirement)
                    if (resolved == null) {
                        errors[container.packageName] =
                            "ToolPkg '${container.packageName}' requires ${requirementLabel(requirement)}, but that package is not available."
                            return@forEach
                    }
                requirement.targetVersionFailure(resolved.version)?.let { reason ->
                    errors[container.packageName] =
                        "ToolPkg '${container.packageName}' requires ${requirementLabel(requirement)}, but $reason."
                    return@forEach
                }
                // A Container reference reports its own name as containerPackageName, so this
                // catches a container requiring itself and also a container requiring one of its
                // own subpackages.
                if (
                    resolved.packageName.equals(container.packageName, ignoreCase = true) ||
                        resolved.containerPackageName.equals(container.packageName, ignoreCase = true)
                ) {
                    errors[container.packageName] =
                        "ToolPkg '${container.packageName}' cannot require itself."
                    return@forEach
                }
                when (resolved) {
                    is PackageReference.Container -> {
                        // A container dependency must itself be in the load set; being available
                        // is not enough.
                        if (!loadLookup.containsKey(resolved.packageName.lowercase(Locale.ROOT))) {
                            errors[container.packageName] =
                                "ToolPkg '${container.packageName}' requires ${requirementLabel(requirement)} to be enabled."
                            return@forEach
                        }
                        addEdge(
                            fromContainerName = resolved.packageName,
                            toContainerName = container.packageName
                        )
                    }

                    is PackageReference.Package -> {
                        // A package dependency only has to be enabled; an edge is added only when
                        // its owning container is also being loaded, so a standalone package adds
                        // no ordering constraint.
                        if (!enabledLookup.contains(resolved.packageName.lowercase(Locale.ROOT))) {
                            errors[container.packageName] =
                                "ToolPkg '${container.packageName}' requires ${requirementLabel(requirement)} to be enabled."
                            return@forEach
                        }
                        val dependencyContainerName =
                            resolved.containerPackageName?.takeIf { candidate ->
                                loadLookup.containsKey(candidate.lowercase(Locale.ROOT))
                            }
                        if (dependencyContainerName != null) {
                            addEdge(
                                fromContainerName = dependencyContainerName,
                                toContainerName = container.packageName
                            )
                        }
                    }
                }
            }
        }

        // Propagate failures to containers that depend on a failed container until nothing changes.
        var changed: Boolean
        do {
            changed = false
            // Example: C requires B and B requires A, and A has failed. If C is visited before B,
            // the first pass marks only B, and a second pass marks C. The loop ends because each
            // pass that changes anything adds at least one error, and there are only finitely many
            // containers.
            containersToLoad.forEach { container ->
                if (errors.containsKey(container.packageName)) {
                    return@forEach
                }
                // Requirements are resolved again here. Only a resolved containerPackageName that
                // exactly matches a failed container's name counts, because error keys are exact
                // names.
                val failedRequirement =
                    container.requires.firstOrNull { requirement ->
                        resolveReference(requirement)?.containerPackageName?.let { candidate ->
                            errors.containsKey(candidate)
                        } == true
                    }
                if (failedRequirement != null) {
                    errors[container.packageName] =
                        "ToolPkg '${container.packageName}' requires ${requirementLabel(failedRequirement)}, which cannot be loaded."
                    changed = true
                }
            }
        } while (changed)

        // associate keeps the last index for a name listed twice, so its later position wins.
        val preferredLookup =
            preferredOrder
                .map { it.trim() }
                .filter { it.isNotBlank() }
                .map { it.lowercase(Locale.ROOT) }
                .withIndex()
                .associate { it.value to it.index }

        // Names are ordered by preferred index, with unlisted names sorted last as Int.MAX_VALUE.
        // Ties are broken by lowercase name and then by exact name. Example: preferred ["b"] and
        // candidates A, B, c give B, then A, then c.
        val loadOrderComparator: Comparator<String> =
            compareBy<String> { preferredLookup[it.lowercase(Locale.ROOT)] ?: Int.MAX_VALUE }
                .thenBy { it.lowercase(Locale.ROOT) }
                .thenBy { it }

        // Containers that already have an error are left out of the sort, and edges that touch
        // them are not counted below.
        val pending = containersToLoad.map { container -> container.packageName }.filterNot { errors.containsKey(it) }.toMutableSet()
        val indegree = linkedMapOf<String, Int>()
        pending.forEach { name -> indegree[name] = 0 }
        edges.forEach { (from, targets) ->
            if (!pending.contains(from)) {
                return@forEach
            }
            targets
                .filter { pending.contains(it) }
                .forEach { target ->
                    indegree[target] = indegree.getValue(target) + 1
                }
        }

        // This is Kahn's algorithm. Each step takes the smallest ready container by the comparator
        // and then lowers the in-degree of the containers that depend on it.
        val ordered = mutableListOf<String>()
        while (pending.isNotEmpty()) {
            val nextName =
                pending
                    .filter { name -> indegree.getValue(name) == 0 }
                    .minWithOrNull(loadOrderComparator)
                ?: break
            pending.remove(nextName)
            ordered += nextName
            edges[nextName].orEmpty()
                .filter { target -> pending.contains(target) }
                .forEach { target ->
                    indegree[target] = indegree.getValue(target) - 1
                }
        }

        if (pending.isNotEmpty()) {
            // Every container still pending gets the same message naming all of them, including
            // ones that only depend on a cycle member.
            val cycleText = pending.toList().sortedWith(loadOrderComparator).joinToString(", ")
            pending.forEach { name ->
                errors[name] =
                    "ToolPkg load order contains a dependency cycle involving: $cycleText."
            }
        }

        val containerByName = containersToLoad.associateBy { container -> container.packageName }
        return ToolPkgLoadOrderResult(
            orderedContainers = ordered.mapNotNull(containerByName::get),
            errorsByContainerName = errors
        )
    }

    /**
     * Describes what a requirement resolved to: a plain package, which may belong to a container,
     * or a whole container.
     */
    private sealed interface PackageReference {
        val packageName: String
        val version: String
        val containerPackageName: String?

        data class Package(
            override val packageName: String,
            override val version: String,
            override val containerPackageName: String? = null
        ) : PackageReference

        data class Container(
            override val packageName: String,
            override val version: String
        ) : PackageReference {
            /**
             * A container counts as its own container, which lets the self-require check and the
             * failure propagation treat both kinds of reference the same way.
             */
            override val containerPackageName: String = packageName
        }
    }
}
