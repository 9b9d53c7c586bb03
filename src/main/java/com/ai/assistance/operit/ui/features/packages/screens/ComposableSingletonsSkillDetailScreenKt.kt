/*
 * Holds twelve shared composable lambdas for the skill detail screen, and each is built once when
 * the object initialises and is then reused. Every field wraps a block that captures nothing,
 * using composableLambdaInstance, which gives the composer a fixed key and a single instance to
 * pass around. Each Function type names the slot its block fills: a bare Composer plus Int, a
 * RowScope or LazyItemScope receiver, or an AnimatedContentScope with an Int state. Callers may
 * read the @JvmField field or the matching getter, and both return the same object.
 */
package com.ai.assistance.operit.ui.features.packages.screens

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

object `ComposableSingletons$SkillDetailScreenKt` {

    /**
     * The integer is this lambda's key for the composer, and every entry here uses a different
     * key. False is the tracked flag. The cast fixes the call shape, in which the trailing Int is
     * the changed-bits value that Compose passes.
     */
    @JvmField
    val lambda_1: Function2<Composer, Int, Unit> =
            composableLambdaInstance(
                    -575619602,
                    false,
                    ComposableSingletonsSkillDetailScreenKt1
            ) as Function2<Composer, Int, Unit>

    /**
     * The LazyItemScope receiver means this block runs as the content of one item in a lazy list.
     */
    @JvmField
    val lambda_2: Function3<LazyItemScope, Composer, Int, Unit> =
            composableLambdaInstance(
                    1828062930,
                    false,
                    ComposableSingletonsSkillDetailScreenKt5
            ) as Function3<LazyItemScope, Composer, Int, Unit>

    @JvmField
    val lambda_3: Function3<LazyItemScope, Composer, Int, Unit> =
            composableLambdaInstance(
                    -84546198,
                    false,
                    ComposableSingletonsSkillDetailScreenKt6
            ) as Function3<LazyItemScope, Composer, Int, Unit>

    /**
     * The first Int after AnimatedContentScope is the target state that animated content hands in,
     * and the second Int is the changed-bits value.
     */
    @JvmField
    val lambda_4: Function4<AnimatedContentScope, Int, Composer, Int, Unit> =
            composableLambdaInstance(
                    -609675008,
                    false,
                    ComposableSingletonsSkillDetailScreenKt7
            ) as Function4<AnimatedContentScope, Int, Composer, Int, Unit>

    /**
     * Wraps ComposableSingletonsSkillDetailScreenKt8, the check icon with the installed label, for
     * a row slot such as button content.
     */
    @JvmField
    val lambda_5: Function3<RowScope, Composer, Int, Unit> =
            composableLambdaInstance(
                    987309582,
                    false,
                    ComposableSingletonsSkillDetailScreenKt8
            ) as Function3<RowScope, Composer, Int, Unit>

    /**
     * Wraps ComposableSingletonsSkillDetailScreenKt9, the spinner with the installing label, and
     * it fills the same RowScope shape as lambda_5.
     */
    @JvmField
    val lambda_6: Function3<RowScope, Composer, Int, Unit> =
            composableLambdaInstance(
                    797227077,
                    false,
                    ComposableSingletonsSkillDetailScreenKt9
            ) as Function3<RowScope, Composer, Int, Unit>

    @JvmField
    val lambda_7: Function3<RowScope, Composer, Int, Unit> =
            composableLambdaInstance(
                    912159013,
                    false,
                    ComposableSingletonsSkillDetailScreenKt10
            ) as Function3<RowScope, Composer, Int, Unit>

    @JvmField
    val lambda_8: Function3<RowScope, Composer, Int, Unit> =
            composableLambdaInstance(
                    -1798851728,
                    false,
                    ComposableSingletonsSkillDetailScreenKt11
            ) as Function3<RowScope, Composer, Int, Unit>

    @JvmField
    val lambda_9: Function2<Composer, Int, Unit> =
            composableLambdaInstance(
                    -2129237628,
                    false,
                    ComposableSingletonsSkillDetailScreenKt12
            ) as Function2<Composer, Int, Unit>

    @JvmField
    val lambda_10: Function3<RowScope, Composer, Int, Unit> =
            composableLambdaInstance(
                    -1326444437,
                    false,
                    ComposableSingletonsSkillDetailScreenKt2
            ) as Function3<RowScope, Composer, Int, Unit>

    @JvmField
    val lambda_11: Function2<Composer, Int, Unit> =
            composableLambdaInstance(
                    1625230384,
                    false,
                    ComposableSingletonsSkillDetailScreenKt3
            ) as Function2<Composer, Int, Unit>

    @JvmField
    val lambda_12: Function2<Composer, Int, Unit> =
            composableLambdaInstance(
                    1710132394,
                    false,
                    ComposableSingletonsSkillDetailScreenKt4
            ) as Function2<Composer, Int, Unit>

    /**
     * Each getter returns the stored field itself, so Kotlin and Java callers share one instance
     * and no block is rebuilt per call.
     */
    internal fun getLambda_1(): Function2<Composer, Int, Unit> = lambda_1

    internal fun getLambda_10(): Function3<RowScope, Composer, Int, Unit> = lambda_10

    internal fun getLambda_11(): Function2<Composer, Int, Unit> = lambda_11

    internal fun getLambda_12(): Function2<Composer, Int, Unit> = lambda_12

    internal fun getLambda_2(): Function3<LazyItemScope, Composer, Int, Unit> = lambda_2

    internal fun getLambda_3(): Function3<LazyItemScope, Composer, Int, Unit> = lambda_3

    internal fun getLambda_4(): Function4<AnimatedContentScope, Int, Composer, Int, Unit> = lambda_4

    internal fun getLambda_5(): Function3<RowScope, Composer, Int, Unit> = lambda_5

    internal fun getLambda_6(): Function3<RowScope, Composer, Int, Unit> = lambda_6

    internal fun getLambda_7(): Function3<RowScope, Composer, Int, Unit> = lambda_7

    internal fun getLambda_8(): Function3<RowScope, Composer, Int, Unit> = lambda_8

    internal fun getLambda_9(): Function2<Composer, Int, Unit> = lambda_9
}
