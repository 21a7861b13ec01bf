package fr.jaldeza.app

import java.net.Socket

private object LocalFtpEcgServerHandleClientClosure2 : (Socket) -> Unit {
                override fun invoke(socket: Socket) = Unit
            }
