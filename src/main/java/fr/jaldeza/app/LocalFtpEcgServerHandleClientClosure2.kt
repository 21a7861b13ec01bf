/*
 * Socket handler whose body does nothing with the socket it receives.
 */
package fr.jaldeza.app

import java.net.Socket

internal object LocalFtpEcgServerHandleClientClosure2 : (Socket) -> Unit {
                override fun invoke(socket: Socket) = Unit
            }
