/*
 * Runs a minimal FTP server that only accepts PDF uploads and lists directories, each session on
 * its own daemon thread. start binds the listening socket and accepts connections in a loop; each
 * accepted socket is tracked in clients and given a session thread. handleClient parses commands
 * and tracks login and data-channel state per session. transferData opens the one-shot passive or
 * active data connection, and receivePdf streams the upload into a temporary file, checks it, and
 * hands it to protectIncomingEcgPdf. stop clears running and closes every open socket, which ends
 * the accept loop and the sessions.
 */
package fr.jaldeza.app

import android.content.Context
import android.util.Log
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.File
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.Inet4Address
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.Socket
import java.net.SocketException
import java.nio.charset.StandardCharsets
import java.security.MessageDigest
import java.util.Collections
import java.util.Locale
import kotlin.concurrent.thread

/**
 * Serveur FTP volontairement restrictif : il n'accepte que le dépôt de fichiers PDF ECG.
 */
class LocalFtpEcgServer(
    private val context: Context,
    private val port: Int,
    private val username: String,
    private val password: String,
    private val receptionDirectory: File
) {
    private var listener: ServerSocket? = null
    @Volatile private var running = false
    /**
     * Written by the accept thread, removed from by each session's finally block, and iterated by
     * stop inside synchronized(clients), which a synchronizedSet needs for safe iteration.
     */
    private val clients = Collections.synchronizedSet(mutableSetOf<Socket>())

    fun start() {
        // A second start while running fails here; the listener is bound before running is set, so
        // a bind failure leaves the server stopped.
        if (running) throw IllegalStateException("Le serveur FTP ECG est déjà démarré.")
        listener = ServerSocket().apply {
            reuseAddress = true
            bind(InetSocketAddress(port))
        }
        running = true
        thread(isDaemon = true, name = "jaldeza-ecg-ftp") {
            while (running) {
                val client = try {
                    listener?.accept()
                } catch (_: SocketException) {
                    // After stop closes the listener, accept throws SocketException; continue goes
                    // back to the while check, which now sees running false and ends the loop.
                    continue
                } catch (error: Exception) {
                    Log.w("JaldeZaEcg", "Connexion FTP ECG refusée", error)
                    continue
                } ?: break
                clients += client
                thread(
                    isDaemon = true,
                    name = "jaldeza-ecg-ftp-client",
                    block = LocalFtpEcgServerStartClosure3x1(this, client)
                )
            }
        }
    }

    fun stop() {
        // Clearing running first makes the accept loop and session loops exit rather than retry
        // once their sockets are closed below.
        running = false
        runCatching { listener?.close() }
        listener = null
        synchronized(clients) {
            clients.forEach { runCatching { it.close() } }
            clients.clear()
        }
    }

    internal fun handleClient(control: Socket) {
        var currentPassive: ServerSocket? = null
        var activeDataAddress: InetSocketAddress? = null
        try {
            // Blocking reads on the control connection give up after 25 s; the resulting exception
            // is caught below and ends the session.
            control.soTimeout = SOCKET_TIMEOUT_MS
            val input = BufferedReader(InputStreamReader(control.getInputStream(), StandardCharsets.US_ASCII))
            val output = BufferedWriter(OutputStreamWriter(control.getOutputStream(), StandardCharsets.US_ASCII))
            var userOk = false
            var loggedIn = false
            var authFailures = 0

            fun reply(code: Int, message: String) {
                output.write("$code $message\r\n")
                output.flush()
            }

            reply(220, "JaldeZa ECG FTP ready")
            while (running) {
                // A null line means the client closed the control connection.
                val rawLine = input.readLine() ?: break
                val firstSpace = rawLine.indexOf(' ')
                // The verb is upper-cased and everything after the first space is trimmed, so
                // "stor  scan.PDF" becomes STOR with argument "scan.PDF".
                val command = (if (firstSpace < 0) rawLine else rawLine.substring(0, firstSpace)).uppercase(Locale.ROOT)
                val argument = if (firstSpace < 0) "" else rawLine.substring(firstSpace + 1).trim()
                when (command) {
                    "USER" -> {
                        // A new USER always clears loggedIn, so the password must be sent again
                        // after it.
                        userOk = argument == username
                        loggedIn = false
                        reply(if (userOk) 331 else 530, if (userOk) "Password required" else "Unknown user")
                    }
                    "PASS" -> {
                        // PASS only succeeds after a matching USER; MessageDigest.isEqual compares
                        // the whole byte arrays.
                        val ok = userOk && MessageDigest.isEqual(
                            argument.toByteArray(StandardCharsets.UTF_8),
                            password.toByteArray(StandardCharsets.UTF_8)
                        )
                        loggedIn = ok
                        if (ok) {
                            authFailures = 0
                            reply(230, "Login successful")
                        } else {
                            authFailures++
                            Thread.sleep(minOf(250L * authFailures, 1_250L))
                            if (authFailures >= 5) {
                                reply(421, "Too many login failures")
                                break
                            }
                            reply(530, "Login incorrect")
                        }
                    }
                    "SYST" -> reply(215, "UNIX Type: L8")
                    "FEAT" -> {
                        // Multi-line reply: a "211-" opening line, one feature per space-indented
                        // line, then a closing "211 " line.
                        output.write("211-Features\r\n UTF8\r\n EPSV\r\n PASV\r\n211 End\r\n")
                        output.flush()
                    }
                    "OPTS", "NOOP" -> reply(200, "OK")
                    "TYPE" -> if (loggedIn) reply(200, "Type set") else reply(530, "Login required")
                    "CWD", "CDUP" -> if (loggedIn) reply(250, "Directory changed") else reply(530, "Login required")
                    "PWD" -> if (loggedIn) reply(257, "\"/\"") else reply(530, "Login required")
                    "PORT" -> if (!loggedIn) reply(530, "Login required") else {
                        // A null result means the argument was rejected, and the previous active
                        // address is discarded.
                        activeDataAddress = parseActiveDestination(argument, control.inetAddress)
                        reply(if (activeDataAddress == null) 501 else 200,
                            if (activeDataAddress == null) "Invalid PORT" else "PORT accepted")
                    }
                    "PASV", "EPSV" -> if (!loggedIn) reply(530, "Login required") else {
                        // Only one passive listener per session; a new PASV or EPSV closes the
                        // earlier one.
                        runCatching { currentPassive?.close() }
                        // Port 0 lets the system pick a free port; accept on it times out after
                        // SOCKET_TIMEOUT_MS.
                        currentPassive = ServerSocket(0).apply { soTimeout = SOCKET_TIMEOUT_MS }
                        val dataPort = currentPassive.localPort
                        if (command == "EPSV") reply(229, "Entering Extended Passive Mode (|||$dataPort|)")
                        else {
                            val hostAddress = control.localAddress as? Inet4Address
                            if (hostAddress == null) {
                                currentPassive.close()
                                currentPassive = null
                                reply(425, "IPv4 passive mode unavailable")
                            } else {
                                // Masking turns signed bytes into 0..255, so a byte of -64 prints
                                // as 192.
                                val octets = hostAddress.address.joinToString(",") { (it.toInt() and 0xff).toString() }
                                // The port is split into high and low bytes: 50000 gives 195,80
                                // because 195 * 256 + 80 = 50000.
                                reply(227, "Entering Passive Mode ($octets,${dataPort / 256},${dataPort % 256})")
                            }
                        }
                    }
                    "STOR" -> {
                        if (!loggedIn) reply(530, "Login required")
                        else if (!argument.lowercase(Locale.ROOT).endsWith(".pdf")) reply(553, "PDF required")
                        else {
                            // The 150 reply is sent before transferData waits for or opens the
                            // data connection.
                            reply(150, "Ready to receive PDF")
                            val transfer = transferData(control, currentPassive, activeDataAddress) { data ->
                                receivePdf(data)
                            }
                            // transferData has already closed the passive socket, so both channels
                            // are reset and the next transfer needs a new PASV, EPSV or PORT.
                            currentPassive = null; activeDataAddress = null
                            if (transfer.isSuccess) reply(226, "PDF received")
                            transfer.exceptionOrNull()?.let {
                                Log.w("JaldeZaEcg", "Réception FTP ECG impossible", it)
                                reply(451, "PDF transfer failed")
                            }
                        }
                    }
                    "LIST", "NLST" -> {
                        if (!loggedIn) reply(530, "Login required")
                        else {
                            val transfer = transferData(
                                control,
                                currentPassive,
                                activeDataAddress,
                                LocalFtpEcgServerHandleClientClosure2
                            )
                            currentPassive = null; activeDataAddress = null
                            if (transfer.isSuccess) reply(226, "Directory send OK")
                            // Any failure, including one inside the listing block, is reported as
                            // 425.
                            if (transfer.isFailure) reply(425, "Data connection unavailable")
                        }
                    }
                    "QUIT" -> { reply(221, "Goodbye"); break }
                    else -> reply(502, "Command not implemented")
                }
            }
        } catch (error: Exception) {
            Log.w("JaldeZaEcg", "Session FTP ECG interrompue", error)
        } finally {
            // Runs on QUIT, on EOF, on errors and after stop, so the passive socket and control
            // socket never outlive the session.
            runCatching { currentPassive?.close() }
            clients -= control
            runCatching { control.close() }
        }
    }

    private fun parseActiveDestination(value: String, clientAddress: InetAddress): InetSocketAddress? =
        runCatching {
            // Non-numeric fields make toInt throw, which runCatching turns into null.
            val fields = value.split(',').map { it.trim().toInt() }
            if (fields.size != 6 || fields.any { it !in 0..255 }) return null
            // Four numeric octets form an address literal, so no name lookup happens.
            val address = InetAddress.getByName("${fields[0]}.${fields[1]}.${fields[2]}.${fields[3]}")
            // Protection anti-bounce FTP : le transfert ne peut viser que l'hôte du client connecté.
            if (address != clientAddress) return null
            // Port is high * 256 + low: "…,4,1" gives 1025, while "…,0,21" gives 21 and is
            // rejected below.
            val destinationPort = fields[4] * 256 + fields[5]
            if (destinationPort !in 1024..65535) return null
            InetSocketAddress(address, destinationPort)
        }.getOrNull()

    private fun transferData(
        control: Socket,
        passive: ServerSocket?,
        activeAddress: InetSocketAddress?,
        block: (Socket) -> Unit
    ): Result<Unit> = runCatching {
        // Exactly one connection is taken per transfer; the finally block closes the passive
        // listener whether accept succeeds, times out or is rejected.
        val data = try {
            if (passive != null) {
                passive.accept().also { accepted ->
                    if (accepted.inetAddress != control.inetAddress) {
                        error("Adresse de données FTP inattendue")
                    }
                }
            } else {
                // With neither PASV/EPSV nor PORT set beforehand, this throws and the transfer
                // fails.
                val destination = checkNotNull(activeAddress) { "Canal de données FTP manquant" }
                Socket().apply { connect(destination, SOCKET_TIMEOUT_MS) }
            }
        } finally {
            passive?.close()
        }
        // use closes the data socket once block returns or throws, which signals end of data to
        // the client.
        data.use(block)
    }

    private fun receivePdf(socket: Socket) {
        // The hidden .part name is used while bytes arrive; the final name adds a random
        // four-digit suffix to the millisecond timestamp.
        val temporary = File(receptionDirectory, ".ecg_${System.currentTimeMillis()}.part")
        val destination = File(
            receptionDirectory,
            "ecg_${System.currentTimeMillis()}_${(1000..9999).random()}.pdf.amb"
        )
        var totalBytes = 0L
        try {
            socket.getInputStream().use { input ->
                temporary.outputStream().use { output ->
                    val buffer = ByteArray(16_384)
                    while (true) {
                        val read = input.read(buffer)
                        if (read < 0) break
                        totalBytes += read
                        // The limit is checked before writing, so the chunk that crosses
                        // 15,728,640 bytes is never written and the exception aborts the upload.
                        check(totalBytes <= MAX_PDF_BYTES) { "PDF ECG trop volumineux" }
                        output.write(buffer, 0, read)
                    }
                    // Forces the written bytes to storage before the file is checked and
                    // processed.
                    output.fd.sync()
                }
            }
            // More than five bytes are required, so there is at least one byte after the five-byte
            // header.
            check(totalBytes > 5) { "PDF ECG vide" }
            temporary.inputStream().use { input ->
                val header = ByteArray(5)
                // The first five bytes must be exactly "%PDF-"; a short read also fails.
                check(input.read(header) == header.size &&
                    header.contentEquals("%PDF-".toByteArray(StandardCharsets.US_ASCII))) {
                    "Fichier ECG non PDF"
                }
            }
            // protectIncomingEcgPdf must return true, and afterwards the destination must exist as
            // a non-empty file.
            check(protectIncomingEcgPdf(context, temporary, destination)) {
                "Protection du PDF ECG impossible"
            }
            check(destination.isFile && destination.length() > 0L) { "Archivage ECG impossible" }
        } finally {
            // The temporary file is removed on success and on every failure; only the destination
            // file is kept.
            if (temporary.exists()) temporary.delete()
        }
    }

    companion object {
        /**
         * Shared by the control read timeout, the passive accept timeout and the active connect
         * timeout.
         */
        private const val SOCKET_TIMEOUT_MS = 25_000
        /**
         * 15 MiB, the largest accepted upload.
         */
        private const val MAX_PDF_BYTES = 15L * 1024L * 1024L
    }
}
