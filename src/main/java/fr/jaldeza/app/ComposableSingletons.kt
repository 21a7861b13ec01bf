/*
 * Holds composable lambdas that take a RowScope. Each one is built once, when the object is first
 * accessed, and every caller then shares it instead of recreating it on recomposition. Every
 * property passes an integer key, tracked = false and a closure block to composableLambdaInstance.
 * It then casts the result with asComposable to (RowScope, Composer, Int) -> Unit, so callers can
 * pass it where row-scoped composable content is expected. The properties share no mutable state
 * and need no call order; they differ only in key and block.
 */
package fr.jaldeza.app

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

/**
 * Composable singletons for [MainActivity].
 */
@Suppress("UNCHECKED_CAST")
object `ComposableSingletons$MainActivityKt` {
    /**
     * composableLambdaInstance wraps the block in a ComposableLambda whose key identifies its
     * group in the composition. Because tracked = false, the instance does not record the scopes
     * that invoke it. The Int parameter of the resulting function carries the Composer's change
     * flags for the call.
     */
    internal val lambda_17: (RowScope, Composer, Int) -> Unit =
        composableLambdaInstance(
            key = -1574948890,
            tracked = false,
            block = ComposableSingletonsMainActivityKtClosure79).asComposable()

    /**
     * Built the same way as lambda_17, with its own key and block. All keys in this object are
     * distinct, and the number in a property's name never matches the number in its block's name.
     */
    internal val lambda_36: (RowScope, Composer, Int) -> Unit =
        composableLambdaInstance(
            key = -1009320140,
            tracked = false,
            block = ComposableSingletonsMainActivityKtClosure130).asComposable()

    internal val lambda_37: (RowScope, Composer, Int) -> Unit =
        composableLambdaInstance(
            key = 481034307,
            tracked = false,
            block = ComposableSingletonsMainActivityKtClosure131).asComposable()

    internal val lambda_105: (RowScope, Composer, Int) -> Unit =
        composableLambdaInstance(
            key = 1432588814,
            tracked = false,
            block = ComposableSingletonsMainActivityKtClosure8).asComposable()

    internal val lambda_161: (RowScope, Composer, Int) -> Unit =
        composableLambdaInstance(
            key = -741200433,
            tracked = false,
            block = ComposableSingletonsMainActivityKtClosure70).asComposable()

    internal val lambda_162: (RowScope, Composer, Int) -> Unit =
        composableLambdaInstance(
            key = -1819773894,
            tracked = false,
            block = ComposableSingletonsMainActivityKtClosure71).asComposable()

    internal val lambda_163: (RowScope, Composer, Int) -> Unit =
        composableLambdaInstance(
            key = -1960789067,
            tracked = false,
            block = ComposableSingletonsMainActivityKtClosure72).asComposable()

    internal val lambda_164: (RowScope, Composer, Int) -> Unit =
        composableLambdaInstance(
            key = 1316745919,
            tracked = false,
            block = ComposableSingletonsMainActivityKtClosure73).asComposable()

    internal val lambda_165: (RowScope, Composer, Int) -> Unit =
        composableLambdaInstance(
            key = -1475612861,
            tracked = false,
            block = ComposableSingletonsMainActivityKtClosure74).asComposable()

    internal val lambda_166: (RowScope, Composer, Int) -> Unit =
        composableLambdaInstance(
            key = 1645245198,
            tracked = false,
            block = ComposableSingletonsMainActivityKtClosure75).asComposable()

    internal val lambda_167: (RowScope, Composer, Int) -> Unit =
        composableLambdaInstance(
            key = -1443796272,
            tracked = false,
            block = ComposableSingletonsMainActivityKtClosure76).asComposable()

    internal val lambda_168: (RowScope, Composer, Int) -> Unit =
        composableLambdaInstance(
            key = -1212854314,
            tracked = false,
            block = ComposableSingletonsMainActivityKtClosure77).asComposable()

    internal val lambda_169: (RowScope, Composer, Int) -> Unit =
        composableLambdaInstance(
            key = 1010052685,
            tracked = false,
            block = ComposableSingletonsMainActivityKtClosure78).asComposable()

    /**
     * The block here is Closure80, which follows Closure78 in lambda_169, while Closure79 belongs
     * to lambda_17. Find a block by its name rather than by where it sits in this object.
     */
    internal val lambda_170: (RowScope, Composer, Int) -> Unit =
        composableLambdaInstance(
            key = -178766039,
            tracked = false,
            block = ComposableSingletonsMainActivityKtClosure80).asComposable()
}

/**
 * A composable lambda as the function type its callers take. A Kotlin `as` to a function type checks the arity,
 * which [androidx.compose.runtime.internal.ComposableLambda] (a Function2 first) fails; this cast does not check it.
 */
@Suppress("UNCHECKED_CAST")
internal fun <T> Any.asComposable(): T = this as T
