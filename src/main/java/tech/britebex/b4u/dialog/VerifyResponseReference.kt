/*
 * Turns a BottomSheet into a function from MessagePojo: invoke forwards each response to the
 * sheet's onResponse, and the owner, name and JVM descriptor describe that method, whose "V"
 * ending marks a void return.
 */
package tech.britebex.b4u.dialog

import kotlin.jvm.internal.FunctionReference
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

import tech.britebex.b4u.network.models.MessagePojo

// Bound reference to BottomSheet.onResponse
internal class VerifyResponseReference internal constructor(sheet: BottomSheet) : FunctionReference(1, sheet), Function1<MessagePojo, Any?> {

    override fun getOwner(): KDeclarationContainer =
        Reflection.getOrCreateKotlinClass(BottomSheet::class.java)

    override val name: String
        get() = "onResponse"

    override fun getSignature(): String = "onResponse(Ltech/britebex/b4u/network/models/MessagePojo;)V"

    operator override fun invoke(response: MessagePojo) {
        (receiver as BottomSheet).onResponse(response)
    }
}
