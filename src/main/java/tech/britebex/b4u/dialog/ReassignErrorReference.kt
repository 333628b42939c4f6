/*
 * Wraps a BottomSheet as a one-argument Kotlin function: invoking it with a Throwable passes it to
 * that sheet's onError, and the overrides report the name, owner and JVM signature Kotlin
 * reflection asks for.
 */
package tech.britebex.b4u.dialog

import kotlin.jvm.internal.FunctionReference
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

// Bound reference to BottomSheet.onError
internal class ReassignErrorReference internal constructor(sheet: BottomSheet) : FunctionReference(1, sheet), Function1<Throwable, Any?> {

    override fun getOwner(): KDeclarationContainer =
        Reflection.getOrCreateKotlinClass(BottomSheet::class.java)

    override val name: String
        get() = "onError"

    override fun getSignature(): String = "onError(Ljava/lang/Throwable;)V"

    operator override fun invoke(throwable: Throwable) {
        (receiver as BottomSheet).onError(throwable)
    }
}
