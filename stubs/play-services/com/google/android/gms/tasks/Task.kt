// Stand-in for Google Play services tasks (not served here): every task is already complete,
// holding a result or an exception, and listeners run at once on the calling thread.
package com.google.android.gms.tasks

fun interface OnSuccessListener<T> {
    fun onSuccess(result: T)
}

fun interface OnFailureListener {
    fun onFailure(e: Exception)
}

class Task<T> private constructor(private val result: T?, private val exception: Exception?) {

    @Suppress("UNCHECKED_CAST")
    fun addOnSuccessListener(listener: OnSuccessListener<in T>): Task<T> {
        if (exception == null) listener.onSuccess(result as T)
        return this
    }

    fun addOnFailureListener(listener: OnFailureListener): Task<T> {
        if (exception != null) listener.onFailure(exception)
        return this
    }

    internal companion object {
        fun <T> forResult(result: T): Task<T> = Task(result, null)
        fun <T> forException(exception: Exception): Task<T> = Task(null, exception)
    }
}
