/*
 * Bundles the skeleton, texture JSON and texture image paths that AlroRelController.load stores.
 */
package com.alrorel

data class AlroRelModel(val skeletonPath: String, val textureJsonPath: String, val textureImagePath: String)
