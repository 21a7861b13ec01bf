/*
 * Address search goes through an HTTP transport, with a small time-limited cache and a backoff
 * window after failed replies. `search` runs `searchBlocking` on a two-thread daemon pool and
 * bridges it to a coroutine. Cancelling the coroutine cancels the shared `AddressCancellation`
 * token and interrupts the worker. `searchBlocking` prunes expired cache entries and returns a
 * cached result when the URL is present. Otherwise it honours the backoff window, then fetches and
 * parses, caching only 200 replies.
 */
package fr.jaldeza.app

import java.util.concurrent.CancellationException
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

class IgnAddressSearchService(
    private val transport: AddressHttpTransport = IgnAddressTransport(),
    private val now: () -> Long = { System.nanoTime() / 1_000_000 },
    private val ttlMillis: Long = 5 * 60 * 1000L
) : AddressSearchService {
    private data class Cached(val at: Long, val result: AddressSearchResult)

    // Access-ordered map, so `keys.first()` is the least recently used URL; the map is guarded by
    // its own monitor.
    private val cache = LinkedHashMap<String, Cached>(32, 0.75f, true)
    @Volatile private var unavailableUntil = 0L
    private val executor = Executors.newFixedThreadPool(2) { task -> Thread(task, "address-search").apply { isDaemon = true } }

    internal fun searchBlocking(query: String, bias: AddressBias?, cancellation: AddressCancellation): AddressSearchResult {
        val safeQuery = safeAddressQuery(query) ?: return AddressSearchResult()
        val url = addressSearchUrl(safeQuery, bias)
        cancellation.check()
        synchronized(cache) {
            // Expired entries are pruned on every call, so a stale entry is never returned.
            cache.entries.removeAll { now() - it.value.at >= ttlMillis }
            cache[url]?.let { return it.result }
        }
        if (now() < unavailableUntil) return AddressSearchResult(unavailable = true)
        return try {
            val reply = transport.get(url, cancellation)
            cancellation.check()
            // For a 429, `Retry-After` is clamped to 1–300 seconds and defaults to 60 when
            // missing; for example, 600 gives a 300-second backoff.
            if (reply.status == 200) {
                val result = AddressSearchResult(parseAddressResponse(reply.body))
                synchronized(cache) {
                    cache[url] = Cached(now(), result)
                    // Caps the cache at 32 URLs by evicting the least recently used.
                    while (cache.size > 32) cache.remove(cache.keys.first())
                }
                result
            } else {
                // Back off: honour Retry-After on 429, otherwise wait 10 seconds
                unavailableUntil = now() + if (reply.status == 429) ((reply.retrySeconds ?: 60).coerceIn(1, 300) * 1000L) else 10_000L
                AddressSearchResult(unavailable = true)
            }
        } catch (error: CancellationException) {
            // Rethrown so the generic catch below does not turn a cancellation into an
            // "unavailable" result.
            throw error
        } catch (_: Exception) {
            AddressSearchResult(unavailable = true)
        }
    }

    override suspend fun search(query: String, bias: AddressBias?): AddressSearchResult = suspendCancellableCoroutine { continuation ->
        val cancellation = AddressCancellation()
        val future = executor.submit {
            try {
                val result = searchBlocking(query, bias, cancellation)
                // Skips resuming a continuation that was already cancelled.
                if (continuation.isActive) continuation.resume(result)
            } catch (error: CancellationException) {
                continuation.cancel()
            }
        }
        continuation.invokeOnCancellation {
            cancellation.cancel()
            future.cancel(true)
        }
    }
}
