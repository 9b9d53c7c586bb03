/*
 * Sealed root type for animation commands; implementers must share this package and module.
 */
package com.alrorel

sealed interface AnimationCommand
