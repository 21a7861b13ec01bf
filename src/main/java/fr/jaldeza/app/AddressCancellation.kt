package fr.jaldeza.app

import java.net.HttpURLConnection
import java.util.concurrent.CancellationException

/** Cancels one address request: the open connection is closed and the next check() throws. */
class AddressCancellation {
    @Volatile private var cancelled = false
    @Volatile private var connection: HttpURLConnection? = null

    fun attach(connection: HttpURLConnection) {
        this.connection = connection
        if (cancelled) connection.disconnect()
    }

    fun cancel() {
        cancelled = true
        connection?.disconnect()
    }

    fun check() {
        if (cancelled) throw CancellationException("Recherche d'adresse annulée")
    }
}
