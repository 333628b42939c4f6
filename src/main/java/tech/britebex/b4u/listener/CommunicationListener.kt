/*
 * Single callback that passes one String, named settings, when a button is clicked.
 */
package tech.britebex.b4u.listener

interface CommunicationListener {
    fun onButtonClicked(settings: String)
}
