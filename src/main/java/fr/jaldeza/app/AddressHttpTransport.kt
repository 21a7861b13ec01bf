/*
 * Fetches one URL as a single blocking call that can be cancelled, and returns its reply.
 */
package fr.jaldeza.app

import java.io.IOException
import java.net.URISyntaxException

fun interface AddressHttpTransport {
    @Throws(IOException::class, URISyntaxException::class)
    fun get(url: String, cancellation: AddressCancellation): AddressHttpReply
}
