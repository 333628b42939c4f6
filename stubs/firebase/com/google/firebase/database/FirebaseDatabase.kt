// Stand-in for Firebase Realtime Database (not served here): one process-wide in-memory tree of
// nested maps; writes apply at once and nothing is sent anywhere.
package com.google.firebase.database

class FirebaseDatabase private constructor() {

    internal val root = HashMap<String, Any?>()

    val reference: DatabaseReference
        get() = DatabaseReference(this, emptyList())

    fun getReference(path: String): DatabaseReference = reference.child(path)

    companion object {
        private val instance = FirebaseDatabase()

        @JvmStatic
        fun getInstance(): FirebaseDatabase = instance
    }
}

class DatabaseReference internal constructor(private val db: FirebaseDatabase, private val path: List<String>) {

    /** A null path throws, as the real child() does. */
    fun child(pathString: String?): DatabaseReference {
        if (pathString == null) throw NullPointerException("Can't pass null for argument 'pathString' in child()")
        return DatabaseReference(db, path + pathString.split('/').filter { it.isNotEmpty() })
    }

    /** Stores the object itself (not a copy); null removes the node. */
    fun setValue(value: Any?) {
        put(db.root, 0, value)
    }

    /** The priority is ignored. */
    fun setValue(value: Any?, priority: Any?) {
        setValue(value)
    }

    fun removeValue() {
        setValue(null)
    }

    /** For tests: what is stored here (a map for inner nodes), or null. */
    val value: Any?
        get() = path.fold(db.root as Any?) { node, key -> (node as? Map<*, *>)?.get(key) }

    // Walks down from node, creating inner maps, and drops maps left empty by a removal.
    @Suppress("UNCHECKED_CAST")
    private fun put(node: HashMap<String, Any?>, i: Int, value: Any?) {
        val key = path[i]
        if (i == path.size - 1) {
            if (value == null) node.remove(key) else node[key] = value
            return
        }
        val next = node[key] as? HashMap<String, Any?>
            ?: if (value == null) return else HashMap<String, Any?>().also { node[key] = it }
        put(next, i + 1, value)
        if (next.isEmpty()) node.remove(key)
    }
}
