/*
 * Adapts a Kotlin lambda to an RxJava Consumer, discarding the lambda's result.
 */
package tech.britebex.b4u.activity

import io.reactivex.functions.Consumer

internal class FunctionConsumer(val function: (Any?) -> Any): Consumer<Any?> {
    override fun accept(t: Any?) {
        function(t)
    }

}
