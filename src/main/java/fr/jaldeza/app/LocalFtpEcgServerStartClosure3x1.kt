/*
 * Binds a server and a client socket, so that running the action calls server.handleClient on that
 * socket.
 */
package fr.jaldeza.app

import java.net.Socket

internal class LocalFtpEcgServerStartClosure3x1(
    private val server: LocalFtpEcgServer,
    private val client: Socket,
) : () -> Unit {
    override fun invoke() {
        server.handleClient(client)
    }
}
