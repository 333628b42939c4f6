/*
 * Immutable record of an id, a longitude and latitude pair, and an optional name.
 */
package tech.britebex.b4u.models

class DataModel(val id: Int, val longitude: Double, val latitude: Double, val name: String?)
