/*
 * Holds one HTTP reply: the status, the body text and an optional retry delay in seconds.
 */
package fr.jaldeza.app

data class AddressHttpReply(val status: Int, val body: String = "", val retrySeconds: Long? = null)
