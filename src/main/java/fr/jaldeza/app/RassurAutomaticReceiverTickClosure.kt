/*
 * Runs one step of a repeating check on the receiver, then posts itself back to the receiver's
 * handler until the receiver is no longer active. Each step can close the receiver, time out or
 * abort an acceptance, reload the list, or run a page script whose decoded result goes to the
 * receiver's snapshot.
 */
package fr.jaldeza.app

import android.net.Uri
import android.os.SystemClock
import java.time.LocalDate
import java.time.ZoneId

/** Periodic cycle of the hidden automatic receiver, rescheduled every 1.5 seconds while active. */
class RassurAutomaticReceiverTickClosure internal constructor(
    private val receiver: RassurAutomaticReceiver,
) : Runnable {
    override fun run() {
        // Returning before the repost ends the cycle.
        if (!receiver.active()) return
        val now = SystemClock.elapsedRealtime()

        // A new service day stops automatic reception.
        if (LocalDate.now(ZoneId.of("Europe/Paris")) != receiver.today) {
            receiver.status("Réception SAMU suspendue : nouvelle journée de service.")
            receiver.close()
            // Also skips the repost, so no further step runs.
            return
        }

        // An acceptance still pending after 20 seconds is abandoned.
        if (receiver.accepting != null && now - receiver.requestedAt > 20_000L) {
            receiver.abortAcceptance("Mission non vérifiée : aucune donnée remplacée.")
        }
        // The list is reloaded every 30 seconds while idle.
        if (receiver.dialog == null && receiver.accepting == null &&
            now - receiver.loadedAt >= 30_000L
        ) {
            receiver.loadList()
        }

        if (receiver.pageReady && !receiver.failed && !receiver.busy &&
            receiver.dialog == null && receiver.activity.hasWindowFocus() &&
            now >= receiver.postponeUntil &&
            RassurAutomaticReceiver.trustedRassurPage(
                Uri.parse(receiver.webView.url.orEmpty()),
            )
        ) {
            // Captured so that a script result arriving after the generation changes is ignored.
            val generation = receiver.generation
            // Blocks another script run until this callback clears the flag.
            receiver.busy = true
            receiver.webView.evaluateJavascript(
                rassurAutomaticPageScript(
                    receiver.vehicle,
                    receiver.accepting?.number.orEmpty(),
                ),
            ) { javascript ->
                if (!receiver.active() || receiver.generation != generation) return@evaluateJavascript
                receiver.busy = false
                // A decode or snapshot failure aborts the acceptance instead of throwing.
                runCatching {
                    receiver.snapshot(receiver.decodeJsString(javascript))
                }.onFailure {
                    receiver.abortAcceptance(
                        "Lecture de mission non reconnue : aucune recopie.",
                    )
                }
            }
        }
        receiver.handler.postDelayed(this, 1500L)
    }
}
