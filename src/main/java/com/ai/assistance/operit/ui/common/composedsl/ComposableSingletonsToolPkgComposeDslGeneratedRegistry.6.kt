/*
 * Gives access to a fixed set of renderer lambdas for ToolPkgComposeDslNode values through one
 * internal object, with one getter per lambda. Each getter only reads and returns a field of that
 * same object whose name carries the getter's numeric suffix, so the getters add no state or logic
 * of their own. Every returned value has the same Function6 shape: a node, a callback taking a
 * String and any value, a nullable String, a function that turns a Modifier and a property map
 * into a Modifier, and finally a Composer and an Int. Because the last two parameters are the
 * Composer and the Int that Compose threads through composable code, a caller can only invoke
 * these values from inside a composition and must pass its own Composer on.
 */
package com.ai.assistance.operit.ui.common.composedsl

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import com.ai.assistance.operit.core.tools.packTool.ToolPkgComposeDslNode

// Accessors that expose the generated composable node renderer lambdas.
internal object `ComposableSingletons$ToolPkgComposeDslGeneratedRegistryKt` {
    /**
     * Read the Function6 type arguments in order: the ToolPkgComposeDslNode being drawn, a
     * callback of (String, Any?) with no result, a String that may be null, a Modifier-producing
     * function, then the Composer and the Int. The seventh argument, Unit, is the result, so a
     * renderer emits UI through the Composer rather than returning anything. A call therefore
     * takes the form getLambda$_977403215().invoke(node, callback, text, modifierFn, composer,
     * flags), with every argument in that fixed order.
     */
    internal fun `getLambda$_977403215`(): Function6<ToolPkgComposeDslNode, Function2<String, Any?, Unit>, String?, Function4<Modifier, Map<String, Any?>, Composer?, Int, Modifier>, Composer?, Int, Unit> {
        // This field name starts with an underscore before lambda, unlike the field in every later
        // getter, while the getter name has its underscore only after the dollar sign. Renaming
        // one of this pair therefore cannot follow the same pattern used for the others.
        return `ComposableSingletons$ToolPkgComposeDslGeneratedRegistryKt`.`_lambda$_977403215`
    }

    /**
     * From here to the end, the returned field is named lambda$ followed by exactly the digits in
     * the getter name, so a getter and its field can be found together by searching for the suffix
     * alone.
     */
    internal fun `getLambda$1018548106`(): Function6<ToolPkgComposeDslNode, Function2<String, Any?, Unit>, String?, Function4<Modifier, Map<String, Any?>, Composer?, Int, Modifier>, Composer?, Int, Unit> {
        // Only a field read happens here: the getter builds no lambda and caches nothing itself.
        // Two calls return the identical object unless that field is reassigned between them.
        return `ComposableSingletons$ToolPkgComposeDslGeneratedRegistryKt`.`lambda$1018548106`
    }

    /**
     * The fourth parameter, Function4<Modifier, Map<String, Any?>, Composer?, Int, Modifier>,
     * takes a base Modifier and a map whose values may be null. It also takes its own Composer and
     * Int, so a renderer can call it only during composition and must pass its Composer along. Its
     * result is the Modifier the renderer then applies.
     */
    internal fun `getLambda$1054405608`(): Function6<ToolPkgComposeDslNode, Function2<String, Any?, Unit>, String?, Function4<Modifier, Map<String, Any?>, Composer?, Int, Modifier>, Composer?, Int, Unit> {
        return `ComposableSingletons$ToolPkgComposeDslGeneratedRegistryKt`.`lambda$1054405608`
    }

    /**
     * The third argument is declared String?, so every renderer handed out here must accept null
     * for it. Code that calls these renderers may pass null there without a compile error.
     */
    internal fun `getLambda$1088538997`(): Function6<ToolPkgComposeDslNode, Function2<String, Any?, Unit>, String?, Function4<Modifier, Map<String, Any?>, Composer?, Int, Modifier>, Composer?, Int, Unit> {
        return `ComposableSingletons$ToolPkgComposeDslGeneratedRegistryKt`.`lambda$1088538997`
    }

    /**
     * For the map inside the modifier function, a lookup gives null both when a key is missing and
     * when the key maps to null, because the values are Any?. A renderer can tell those two cases
     * apart only with containsKey.
     */
    internal fun `getLambda$1124396499`(): Function6<ToolPkgComposeDslNode, Function2<String, Any?, Unit>, String?, Function4<Modifier, Map<String, Any?>, Composer?, Int, Modifier>, Composer?, Int, Unit> {
        return `ComposableSingletons$ToolPkgComposeDslGeneratedRegistryKt`.`lambda$1124396499`
    }

    internal fun `getLambda$1160254001`(): Function6<ToolPkgComposeDslNode, Function2<String, Any?, Unit>, String?, Function4<Modifier, Map<String, Any?>, Composer?, Int, Modifier>, Composer?, Int, Unit> {
        return `ComposableSingletons$ToolPkgComposeDslGeneratedRegistryKt`.`lambda$1160254001`
    }

    internal fun `getLambda$1161707437`(): Function6<ToolPkgComposeDslNode, Function2<String, Any?, Unit>, String?, Function4<Modifier, Map<String, Any?>, Composer?, Int, Modifier>, Composer?, Int, Unit> {
        return `ComposableSingletons$ToolPkgComposeDslGeneratedRegistryKt`.`lambda$1161707437`
    }

    /**
     * internal limits every getter, like the object itself, to the same module. Any code that
     * calls these accessors must live in this module.
     */
    internal fun `getLambda$1196111503`(): Function6<ToolPkgComposeDslNode, Function2<String, Any?, Unit>, String?, Function4<Modifier, Map<String, Any?>, Composer?, Int, Modifier>, Composer?, Int, Unit> {
        return `ComposableSingletons$ToolPkgComposeDslGeneratedRegistryKt`.`lambda$1196111503`
    }

    internal fun `getLambda$1231969005`(): Function6<ToolPkgComposeDslNode, Function2<String, Any?, Unit>, String?, Function4<Modifier, Map<String, Any?>, Composer?, Int, Modifier>, Composer?, Int, Unit> {
        return `ComposableSingletons$ToolPkgComposeDslGeneratedRegistryKt`.`lambda$1231969005`
    }

    internal fun `getLambda$1267826507`(): Function6<ToolPkgComposeDslNode, Function2<String, Any?, Unit>, String?, Function4<Modifier, Map<String, Any?>, Composer?, Int, Modifier>, Composer?, Int, Unit> {
        return `ComposableSingletons$ToolPkgComposeDslGeneratedRegistryKt`.`lambda$1267826507`
    }

    /**
     * Apart from the first getter, the getters are listed in character-by-character order of their
     * suffix, not in numeric order. That is why 127282895 sits after 1267826507 and before
     * 1303684009: the digits 126 sort below 127, and 127 sorts below 130.
     */
    internal fun `getLambda$127282895`(): Function6<ToolPkgComposeDslNode, Function2<String, Any?, Unit>, String?, Function4<Modifier, Map<String, Any?>, Composer?, Int, Modifier>, Composer?, Int, Unit> {
        return `ComposableSingletons$ToolPkgComposeDslGeneratedRegistryKt`.`lambda$127282895`
    }

    internal fun `getLambda$1303684009`(): Function6<ToolPkgComposeDslNode, Function2<String, Any?, Unit>, String?, Function4<Modifier, Map<String, Any?>, Composer?, Int, Modifier>, Composer?, Int, Unit> {
        return `ComposableSingletons$ToolPkgComposeDslGeneratedRegistryKt`.`lambda$1303684009`
    }

    internal fun `getLambda$1339541511`(): Function6<ToolPkgComposeDslNode, Function2<String, Any?, Unit>, String?, Function4<Modifier, Map<String, Any?>, Composer?, Int, Modifier>, Composer?, Int, Unit> {
        return `ComposableSingletons$ToolPkgComposeDslGeneratedRegistryKt`.`lambda$1339541511`
    }

    /**
     * The declared return type is a non-null Function6, so a caller can invoke the result directly
     * without a null check.
     */
    internal fun `getLambda$1409532402`(): Function6<ToolPkgComposeDslNode, Function2<String, Any?, Unit>, String?, Function4<Modifier, Map<String, Any?>, Composer?, Int, Modifier>, Composer?, Int, Unit> {
        return `ComposableSingletons$ToolPkgComposeDslGeneratedRegistryKt`.`lambda$1409532402`
    }

    internal fun `getLambda$1445389904`(): Function6<ToolPkgComposeDslNode, Function2<String, Any?, Unit>, String?, Function4<Modifier, Map<String, Any?>, Composer?, Int, Modifier>, Composer?, Int, Unit> {
        return `ComposableSingletons$ToolPkgComposeDslGeneratedRegistryKt`.`lambda$1445389904`
    }

    internal fun `getLambda$1446843340`(): Function6<ToolPkgComposeDslNode, Function2<String, Any?, Unit>, String?, Function4<Modifier, Map<String, Any?>, Composer?, Int, Modifier>, Composer?, Int, Unit> {
        return `ComposableSingletons$ToolPkgComposeDslGeneratedRegistryKt`.`lambda$1446843340`
    }

    internal fun `getLambda$1481247406`(): Function6<ToolPkgComposeDslNode, Function2<String, Any?, Unit>, String?, Function4<Modifier, Map<String, Any?>, Composer?, Int, Modifier>, Composer?, Int, Unit> {
        return `ComposableSingletons$ToolPkgComposeDslGeneratedRegistryKt`.`lambda$1481247406`
    }

    internal fun `getLambda$1517104908`(): Function6<ToolPkgComposeDslNode, Function2<String, Any?, Unit>, String?, Function4<Modifier, Map<String, Any?>, Composer?, Int, Modifier>, Composer?, Int, Unit> {
        return `ComposableSingletons$ToolPkgComposeDslGeneratedRegistryKt`.`lambda$1517104908`
    }

    internal fun `getLambda$1552962410`(): Function6<ToolPkgComposeDslNode, Function2<String, Any?, Unit>, String?, Function4<Modifier, Map<String, Any?>, Composer?, Int, Modifier>, Composer?, Int, Unit> {
        return `ComposableSingletons$ToolPkgComposeDslGeneratedRegistryKt`.`lambda$1552962410`
    }

    internal fun `getLambda$1588819912`(): Function6<ToolPkgComposeDslNode, Function2<String, Any?, Unit>, String?, Function4<Modifier, Map<String, Any?>, Composer?, Int, Modifier>, Composer?, Int, Unit> {
        return `ComposableSingletons$ToolPkgComposeDslGeneratedRegistryKt`.`lambda$1588819912`
    }

    /**
     * Under the same ordering, 163140397 follows 1588819912 because its second digit, 6, is higher
     * than 5. It precedes 1694668305 because at the third digit, 3 is lower than 9.
     */
    internal fun `getLambda$163140397`(): Function6<ToolPkgComposeDslNode, Function2<String, Any?, Unit>, String?, Function4<Modifier, Map<String, Any?>, Composer?, Int, Modifier>, Composer?, Int, Unit> {
        return `ComposableSingletons$ToolPkgComposeDslGeneratedRegistryKt`.`lambda$163140397`
    }

    internal fun `getLambda$1694668305`(): Function6<ToolPkgComposeDslNode, Function2<String, Any?, Unit>, String?, Function4<Modifier, Map<String, Any?>, Composer?, Int, Modifier>, Composer?, Int, Unit> {
        return `ComposableSingletons$ToolPkgComposeDslGeneratedRegistryKt`.`lambda$1694668305`
    }

    internal fun `getLambda$1730525807`(): Function6<ToolPkgComposeDslNode, Function2<String, Any?, Unit>, String?, Function4<Modifier, Map<String, Any?>, Composer?, Int, Modifier>, Composer?, Int, Unit> {
        return `ComposableSingletons$ToolPkgComposeDslGeneratedRegistryKt`.`lambda$1730525807`
    }

    internal fun `getLambda$1731979243`(): Function6<ToolPkgComposeDslNode, Function2<String, Any?, Unit>, String?, Function4<Modifier, Map<String, Any?>, Composer?, Int, Modifier>, Composer?, Int, Unit> {
        return `ComposableSingletons$ToolPkgComposeDslGeneratedRegistryKt`.`lambda$1731979243`
    }

    internal fun `getLambda$1766383309`(): Function6<ToolPkgComposeDslNode, Function2<String, Any?, Unit>, String?, Function4<Modifier, Map<String, Any?>, Composer?, Int, Modifier>, Composer?, Int, Unit> {
        return `ComposableSingletons$ToolPkgComposeDslGeneratedRegistryKt`.`lambda$1766383309`
    }

    internal fun `getLambda$1802240811`(): Function6<ToolPkgComposeDslNode, Function2<String, Any?, Unit>, String?, Function4<Modifier, Map<String, Any?>, Composer?, Int, Modifier>, Composer?, Int, Unit> {
        return `ComposableSingletons$ToolPkgComposeDslGeneratedRegistryKt`.`lambda$1802240811`
    }

    internal fun `getLambda$1838098313`(): Function6<ToolPkgComposeDslNode, Function2<String, Any?, Unit>, String?, Function4<Modifier, Map<String, Any?>, Composer?, Int, Modifier>, Composer?, Int, Unit> {
        return `ComposableSingletons$ToolPkgComposeDslGeneratedRegistryKt`.`lambda$1838098313`
    }

    /**
     * 19710389 has only eight digits, yet it falls between 1838098313 and 1979804208. Comparing
     * 197103 with 197980, the fourth digit decides the order: 1 is lower than 9.
     */
    internal fun `getLambda$19710389`(): Function6<ToolPkgComposeDslNode, Function2<String, Any?, Unit>, String?, Function4<Modifier, Map<String, Any?>, Composer?, Int, Modifier>, Composer?, Int, Unit> {
        return `ComposableSingletons$ToolPkgComposeDslGeneratedRegistryKt`.`lambda$19710389`
    }

    internal fun `getLambda$1979804208`(): Function6<ToolPkgComposeDslNode, Function2<String, Any?, Unit>, String?, Function4<Modifier, Map<String, Any?>, Composer?, Int, Modifier>, Composer?, Int, Unit> {
        return `ComposableSingletons$ToolPkgComposeDslGeneratedRegistryKt`.`lambda$1979804208`
    }

    internal fun `getLambda$198997899`(): Function6<ToolPkgComposeDslNode, Function2<String, Any?, Unit>, String?, Function4<Modifier, Map<String, Any?>, Composer?, Int, Modifier>, Composer?, Int, Unit> {
        return `ComposableSingletons$ToolPkgComposeDslGeneratedRegistryKt`.`lambda$198997899`
    }

    internal fun `getLambda$2015661710`(): Function6<ToolPkgComposeDslNode, Function2<String, Any?, Unit>, String?, Function4<Modifier, Map<String, Any?>, Composer?, Int, Modifier>, Composer?, Int, Unit> {
        return `ComposableSingletons$ToolPkgComposeDslGeneratedRegistryKt`.`lambda$2015661710`
    }

    internal fun `getLambda$2017115146`(): Function6<ToolPkgComposeDslNode, Function2<String, Any?, Unit>, String?, Function4<Modifier, Map<String, Any?>, Composer?, Int, Modifier>, Composer?, Int, Unit> {
        return `ComposableSingletons$ToolPkgComposeDslGeneratedRegistryKt`.`lambda$2017115146`
    }

    internal fun `getLambda$2051519212`(): Function6<ToolPkgComposeDslNode, Function2<String, Any?, Unit>, String?, Function4<Modifier, Map<String, Any?>, Composer?, Int, Modifier>, Composer?, Int, Unit> {
        return `ComposableSingletons$ToolPkgComposeDslGeneratedRegistryKt`.`lambda$2051519212`
    }

    internal fun `getLambda$2087376714`(): Function6<ToolPkgComposeDslNode, Function2<String, Any?, Unit>, String?, Function4<Modifier, Map<String, Any?>, Composer?, Int, Modifier>, Composer?, Int, Unit> {
        return `ComposableSingletons$ToolPkgComposeDslGeneratedRegistryKt`.`lambda$2087376714`
    }

    /**
     * 268988790 comes right after 2087376714 because its second digit, 6, is higher than 0.
     * Shorter suffixes are therefore mixed in among longer ones rather than grouped before them.
     */
    internal fun `getLambda$268988790`(): Function6<ToolPkgComposeDslNode, Function2<String, Any?, Unit>, String?, Function4<Modifier, Map<String, Any?>, Composer?, Int, Modifier>, Composer?, Int, Unit> {
        return `ComposableSingletons$ToolPkgComposeDslGeneratedRegistryKt`.`lambda$268988790`
    }

    /**
     * The Int that follows the Composer in each returned type is passed straight through by
     * callers together with the Composer. Any renderer must receive both in the positions that
     * Function6 fixes.
     */
    internal fun `getLambda$304846292`(): Function6<ToolPkgComposeDslNode, Function2<String, Any?, Unit>, String?, Function4<Modifier, Map<String, Any?>, Composer?, Int, Modifier>, Composer?, Int, Unit> {
        return `ComposableSingletons$ToolPkgComposeDslGeneratedRegistryKt`.`lambda$304846292`
    }

    internal fun `getLambda$340703794`(): Function6<ToolPkgComposeDslNode, Function2<String, Any?, Unit>, String?, Function4<Modifier, Map<String, Any?>, Composer?, Int, Modifier>, Composer?, Int, Unit> {
        return `ComposableSingletons$ToolPkgComposeDslGeneratedRegistryKt`.`lambda$340703794`
    }

    internal fun `getLambda$376561296`(): Function6<ToolPkgComposeDslNode, Function2<String, Any?, Unit>, String?, Function4<Modifier, Map<String, Any?>, Composer?, Int, Modifier>, Composer?, Int, Unit> {
        return `ComposableSingletons$ToolPkgComposeDslGeneratedRegistryKt`.`lambda$376561296`
    }

    internal fun `getLambda$412418798`(): Function6<ToolPkgComposeDslNode, Function2<String, Any?, Unit>, String?, Function4<Modifier, Map<String, Any?>, Composer?, Int, Modifier>, Composer?, Int, Unit> {
        return `ComposableSingletons$ToolPkgComposeDslGeneratedRegistryKt`.`lambda$412418798`
    }

    internal fun `getLambda$448276300`(): Function6<ToolPkgComposeDslNode, Function2<String, Any?, Unit>, String?, Function4<Modifier, Map<String, Any?>, Composer?, Int, Modifier>, Composer?, Int, Unit> {
        return `ComposableSingletons$ToolPkgComposeDslGeneratedRegistryKt`.`lambda$448276300`
    }

    internal fun `getLambda$484133802`(): Function6<ToolPkgComposeDslNode, Function2<String, Any?, Unit>, String?, Function4<Modifier, Map<String, Any?>, Composer?, Int, Modifier>, Composer?, Int, Unit> {
        return `ComposableSingletons$ToolPkgComposeDslGeneratedRegistryKt`.`lambda$484133802`
    }

    internal fun `getLambda$518267191`(): Function6<ToolPkgComposeDslNode, Function2<String, Any?, Unit>, String?, Function4<Modifier, Map<String, Any?>, Composer?, Int, Modifier>, Composer?, Int, Unit> {
        return `ComposableSingletons$ToolPkgComposeDslGeneratedRegistryKt`.`lambda$518267191`
    }

    internal fun `getLambda$554124693`(): Function6<ToolPkgComposeDslNode, Function2<String, Any?, Unit>, String?, Function4<Modifier, Map<String, Any?>, Composer?, Int, Modifier>, Composer?, Int, Unit> {
        return `ComposableSingletons$ToolPkgComposeDslGeneratedRegistryKt`.`lambda$554124693`
    }

    /**
     * 55567891 is placed after 554124693 because at the third digit, 5 is higher than 4. Inserting
     * a new getter means finding its slot by this same digit-by-digit comparison, not by numeric
     * size.
     */
    internal fun `getLambda$55567891`(): Function6<ToolPkgComposeDslNode, Function2<String, Any?, Unit>, String?, Function4<Modifier, Map<String, Any?>, Composer?, Int, Modifier>, Composer?, Int, Unit> {
        return `ComposableSingletons$ToolPkgComposeDslGeneratedRegistryKt`.`lambda$55567891`
    }

    internal fun `getLambda$589982195`(): Function6<ToolPkgComposeDslNode, Function2<String, Any?, Unit>, String?, Function4<Modifier, Map<String, Any?>, Composer?, Int, Modifier>, Composer?, Int, Unit> {
        return `ComposableSingletons$ToolPkgComposeDslGeneratedRegistryKt`.`lambda$589982195`
    }

    internal fun `getLambda$625839697`(): Function6<ToolPkgComposeDslNode, Function2<String, Any?, Unit>, String?, Function4<Modifier, Map<String, Any?>, Composer?, Int, Modifier>, Composer?, Int, Unit> {
        return `ComposableSingletons$ToolPkgComposeDslGeneratedRegistryKt`.`lambda$625839697`
    }

    internal fun `getLambda$661697199`(): Function6<ToolPkgComposeDslNode, Function2<String, Any?, Unit>, String?, Function4<Modifier, Map<String, Any?>, Composer?, Int, Modifier>, Composer?, Int, Unit> {
        return `ComposableSingletons$ToolPkgComposeDslGeneratedRegistryKt`.`lambda$661697199`
    }

    internal fun `getLambda$697554701`(): Function6<ToolPkgComposeDslNode, Function2<String, Any?, Unit>, String?, Function4<Modifier, Map<String, Any?>, Composer?, Int, Modifier>, Composer?, Int, Unit> {
        return `ComposableSingletons$ToolPkgComposeDslGeneratedRegistryKt`.`lambda$697554701`
    }

    internal fun `getLambda$733412203`(): Function6<ToolPkgComposeDslNode, Function2<String, Any?, Unit>, String?, Function4<Modifier, Map<String, Any?>, Composer?, Int, Modifier>, Composer?, Int, Unit> {
        return `ComposableSingletons$ToolPkgComposeDslGeneratedRegistryKt`.`lambda$733412203`
    }

    internal fun `getLambda$769269705`(): Function6<ToolPkgComposeDslNode, Function2<String, Any?, Unit>, String?, Function4<Modifier, Map<String, Any?>, Composer?, Int, Modifier>, Composer?, Int, Unit> {
        return `ComposableSingletons$ToolPkgComposeDslGeneratedRegistryKt`.`lambda$769269705`
    }

    /**
     * The callback type Function2<String, Any?, Unit> lets a renderer report a String paired with
     * any value, including null. It returns nothing to the renderer, so any effect of a report
     * happens only on the caller's side.
     */
    internal fun `getLambda$803403094`(): Function6<ToolPkgComposeDslNode, Function2<String, Any?, Unit>, String?, Function4<Modifier, Map<String, Any?>, Composer?, Int, Modifier>, Composer?, Int, Unit> {
        return `ComposableSingletons$ToolPkgComposeDslGeneratedRegistryKt`.`lambda$803403094`
    }

    internal fun `getLambda$839260596`(): Function6<ToolPkgComposeDslNode, Function2<String, Any?, Unit>, String?, Function4<Modifier, Map<String, Any?>, Composer?, Int, Modifier>, Composer?, Int, Unit> {
        return `ComposableSingletons$ToolPkgComposeDslGeneratedRegistryKt`.`lambda$839260596`
    }

    internal fun `getLambda$875118098`(): Function6<ToolPkgComposeDslNode, Function2<String, Any?, Unit>, String?, Function4<Modifier, Map<String, Any?>, Composer?, Int, Modifier>, Composer?, Int, Unit> {
        return `ComposableSingletons$ToolPkgComposeDslGeneratedRegistryKt`.`lambda$875118098`
    }

    internal fun `getLambda$910975600`(): Function6<ToolPkgComposeDslNode, Function2<String, Any?, Unit>, String?, Function4<Modifier, Map<String, Any?>, Composer?, Int, Modifier>, Composer?, Int, Unit> {
        return `ComposableSingletons$ToolPkgComposeDslGeneratedRegistryKt`.`lambda$910975600`
    }

    /**
     * 91425393 lies between 910975600 and 946833102. At the third digit, 4 is higher than 0 and 1
     * is lower than 4 on the other side, so its shorter length plays no part in where it goes.
     */
    internal fun `getLambda$91425393`(): Function6<ToolPkgComposeDslNode, Function2<String, Any?, Unit>, String?, Function4<Modifier, Map<String, Any?>, Composer?, Int, Modifier>, Composer?, Int, Unit> {
        return `ComposableSingletons$ToolPkgComposeDslGeneratedRegistryKt`.`lambda$91425393`
    }

    internal fun `getLambda$946833102`(): Function6<ToolPkgComposeDslNode, Function2<String, Any?, Unit>, String?, Function4<Modifier, Map<String, Any?>, Composer?, Int, Modifier>, Composer?, Int, Unit> {
        return `ComposableSingletons$ToolPkgComposeDslGeneratedRegistryKt`.`lambda$946833102`
    }

    /**
     * This accessor comes last because its suffix begins with 98, above every other. Each getter
     * is reached only by its own name, so renaming or removing one breaks every caller that uses
     * that name. A new getter also needs a matching lambda field in this object to return.
     */
    internal fun `getLambda$982690604`(): Function6<ToolPkgComposeDslNode, Function2<String, Any?, Unit>, String?, Function4<Modifier, Map<String, Any?>, Composer?, Int, Modifier>, Composer?, Int, Unit> {
        return `ComposableSingletons$ToolPkgComposeDslGeneratedRegistryKt`.`lambda$982690604`
    }
}
