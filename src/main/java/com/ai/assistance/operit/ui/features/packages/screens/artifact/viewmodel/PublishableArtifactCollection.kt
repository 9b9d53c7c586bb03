/*
 * Builds the list of local artifacts offered for publishing by mapping each package source from
 * packageManager to a LocalPublishableArtifact, dropping sources whose type cannot be inferred or
 * is outside supportedTypes, then sorting the result.
 */
package com.ai.assistance.operit.ui.features.packages.screens.artifact.viewmodel

import com.ai.assistance.operit.ui.features.packages.market.LocalPublishableArtifact
import java.io.File

/**
 * The sort goes by type ordinal, then by lowercased display name, so two same-type entries "beta"
 * and "Alpha" come out as Alpha, beta.
 */
internal fun ArtifactMarketViewModel.collectPublishableArtifacts(): List<LocalPublishableArtifact> =
    buildList {
        packageManager.getPublishablePackageSources().forEach { source ->
            val inferredType =
                inferArtifactType(
                    isToolPkg = source.isToolPkg,
                    fileExtension = source.fileExtension
                ) ?: return@forEach
            // Sources of an unsupported type are skipped without any report.
            if (inferredType !in supportedTypes) {
                return@forEach
            }
            add(
                LocalPublishableArtifact(
                    type = inferredType,
                    packageName = source.packageName,
                    displayName = source.displayName,
                    description = source.description,
                    author = source.author,
                    sourceFile = File(source.sourcePath),
                    inferredVersion = source.inferredVersion,
                    apiVersion = source.apiVersion
                )
            )
        }
    }.sortedWith(
        compareBy<LocalPublishableArtifact> { it.type.ordinal }
            .thenBy { it.displayName.lowercase() }
    )
