/*
 * Shows a PIN lock screen over the app's content. On first run it creates a code and stores it in
 * securePrefs as a salted SHA-256 hash; after that it checks each entered code against that hash.
 * The gate is locked while no code exists or while the remembered unlock event differs from
 * appLockEvent. The caller relocks by changing appLockEvent, and the idle timer relocks by
 * resetting the remembered event. Wrong codes are counted in prefs, and from the fifth one on,
 * each wrong code blocks further tries for 30 seconds on the boot-time clock.
 */
package fr.jaldeza.app

import android.os.SystemClock
import androidx.activity.ComponentActivity
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.security.MessageDigest
import java.security.SecureRandom
import kotlinx.coroutines.delay

private const val LOCAL_PIN_HASH_KEY = "code_local_empreinte"
private const val LOCAL_PIN_SALT_KEY = "code_local_sel"
/**
 * 15 minutes. The idle timer below measures it against SystemClock.elapsedRealtime, so
 * lastUserInteractionAt must be taken from that same clock.
 */
internal const val LOCAL_LOCK_AFTER_MS = 900_000L
private const val LOCAL_PIN_FAILURES_KEY = "code_local_echecs"
/**
 * Holds an elapsedRealtime instant, which restarts from zero at boot, not a wall-clock time.
 */
private const val LOCAL_PIN_BLOCKED_UNTIL_KEY = "code_local_bloque_jusqua"
// After this many wrong codes in a row, each further try waits LOCAL_PIN_WAIT_MS (time since the tablet started:
// a longer wait dates from before a restart).
private const val LOCAL_PIN_FREE_ATTEMPTS = 5
private const val LOCAL_PIN_WAIT_MS = 30_000L

/**
 * Hashes the text "salt:pin" and returns it as 64 lowercase hex characters; the same salt and code
 * always give the same string, which is what the unlock check compares.
 */
private fun localPinHash(salt: String, pin: String): String =
    MessageDigest.getInstance("SHA-256").digest("$salt:$pin".toByteArray()).joinToString("") { "%02x".format(it) }

/**
 * Verrou local : le code confidentiel est créé à la première ouverture, puis demandé à chaque verrouillage
 * (retour après 15 minutes hors de l'application, ou 15 minutes sans toucher l'écran). Rien n'est affiché avant le
 * premier déverrouillage ; ensuite le contenu reste composé sous le verrou, le bilan en cours n'est donc pas perdu.
 */
@Composable
internal fun JaldeZaSecurityGate(activity: ComponentActivity, appLockEvent: Int, lastUserInteractionAt: Long, content: @Composable () -> Unit) {
    val prefs = remember { securePrefs(activity) }
    val setup = remember { mutableStateOf(prefs.getString(LOCAL_PIN_HASH_KEY, null) == null) }
    // Starts at -1, so nothing is unlocked; a correct code copies the current appLockEvent here.
    val unlockedEvent = remember { mutableIntStateOf(-1) }
    val locked = setup.value || unlockedEvent.intValue != appLockEvent
    val everUnlocked = remember { mutableStateOf(false) }
    // Once set, this never goes back to false, so after the first unlock the content stays
    // composed under the overlay.
    if (!locked) everUnlocked.value = true
    // Keyed on the interaction time and the lock state, so each new touch cancels the pending
    // delay and starts a new one. Example: a last touch 60 000 ms ago gives a delay of 840 000 ms,
    // and a negative remainder makes delay return at once.
    LaunchedEffect(lastUserInteractionAt, locked) {
        if (!locked) {
            delay(LOCAL_LOCK_AFTER_MS - (SystemClock.elapsedRealtime() - lastUserInteractionAt))
            // Resetting to -1 makes locked true again whenever appLockEvent is not -1.
            unlockedEvent.intValue = -1
        }
    }
    Box(Modifier.fillMaxSize()) {
        // Drawn first inside the Box, so the lock column, drawn after it, covers it.
        if (everUnlocked.value) content()
        if (locked) {
            // Remembered inside the locked branch, so the typed code and the error are dropped
            // when the overlay leaves composition.
            val pin = remember { mutableStateOf("") }
            val error = remember { mutableStateOf("") }
            // The clickable with no indication consumes taps, so they do not reach the content
            // underneath.
            Column(
                Modifier.fillMaxSize().background(uiSurface)
                    .clickable(remember { MutableInteractionSource() }, null) {}
                    .padding(32.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(localPinProtectionTitle(BuildConfig.PLAY_DISTRIBUTION, setup.value), color = uiText, fontSize = 22.sp, fontWeight = FontWeight.Bold)
                Text(localPinProtectionMessage(BuildConfig.PLAY_DISTRIBUTION, setup.value), color = uiMuted)
                OutlinedTextField(
                    value = pin.value,
                    onValueChange = { pin.value = it.filter(Char::isDigit).take(8); error.value = "" },
                    label = { Text("Code confidentiel") },
                    visualTransformation = PasswordVisualTransformation(),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
                    singleLine = true,
                    modifier = Modifier.widthIn(max = 320.dp),
                )
                if (error.value.isNotEmpty()) Text(error.value, color = uiRed)
                Button(onClick = {
                    val salt = prefs.getString(LOCAL_PIN_SALT_KEY, null)
                    val waitMs = prefs.getLong(LOCAL_PIN_BLOCKED_UNTIL_KEY, 0L) - SystemClock.elapsedRealtime()
                    when {
                        // Branch order matters: code creation skips the wait check, and the wait
                        // check comes before hashing, so even the right code is refused while
                        // blocked.
                        setup.value && pin.value.length < 4 -> error.value = "Le code doit compter au moins 4 chiffres."
                        setup.value -> {
                            // 16 random bytes written as 32 hex characters; commit writes the salt
                            // and the hash together before the gate opens.
                            val newSalt = ByteArray(16).also(SecureRandom()::nextBytes).joinToString("") { "%02x".format(it) }
                            prefs.edit().putString(LOCAL_PIN_SALT_KEY, newSalt).putString(LOCAL_PIN_HASH_KEY, localPinHash(newSalt, pin.value)).commit()
                            setup.value = false
                            unlockedEvent.intValue = appLockEvent
                        }
                        // Applies only when 1 to 30 000 ms are left, and the shown count rounds
                        // up, e.g. 12 345 ms shows 13 s. Zero or a past instant lets the try
                        // through.
                        waitMs in 1..LOCAL_PIN_WAIT_MS -> error.value = "Trop de codes incorrects : réessayez dans ${(waitMs + 999) / 1000} s."
                        // A missing salt falls through to the failure branch, like a wrong code.
                        salt != null && localPinHash(salt, pin.value) == prefs.getString(LOCAL_PIN_HASH_KEY, null) -> {
                            // Success clears the failure count. The stored blocked-until instant
                            // is left in place, but it is then in the past or outside the 1 to 30
                            // 000 ms window.
                            prefs.edit().remove(LOCAL_PIN_FAILURES_KEY).commit()
                            unlockedEvent.intValue = appLockEvent
                        }
                        else -> {
                            // The count only grows between successes. With 5 free attempts, the
                            // 5th and every later wrong code set a new 30 000 ms block, while
                            // earlier ones store 0.
                            val failures = prefs.getInt(LOCAL_PIN_FAILURES_KEY, 0) + 1
                            val blockedUntil = if (failures >= LOCAL_PIN_FREE_ATTEMPTS) SystemClock.elapsedRealtime() + LOCAL_PIN_WAIT_MS else 0L
                            prefs.edit().putInt(LOCAL_PIN_FAILURES_KEY, failures).putLong(LOCAL_PIN_BLOCKED_UNTIL_KEY, blockedUntil).commit()
                            error.value = "Code incorrect."
                        }
                    }
                    pin.value = ""
                }) { Text(if (setup.value) "CRÉER LE CODE" else "DÉVERROUILLER") }
            }
        }
    }
}
