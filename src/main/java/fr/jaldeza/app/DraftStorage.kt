/*
 * Pushes the previous draft onto the front of a JSON history of {at, data} entries, then trims the
 * older entries by age, by count and by total text length.
 */
package fr.jaldeza.app

import org.json.JSONArray
import org.json.JSONObject

fun retainedDraftHistory(previous: String?, next: String?, history: String, now: Long, force: Boolean): String {
    val old = JSONArray(history)
    if (previous == null || previous == next) return history
    // Rotation is throttled: if the newest entry at index 0 is under 60 s old, the history comes
    // back unchanged unless force is set.
    if (!force && old.length() > 0 && now - old.getJSONObject(0).getLong("at") < 60_000L) return history
    require(previous.length <= 5_000_000) { "Brouillon trop volumineux pour une restauration sure." }
    val rotated = JSONArray().put(JSONObject().put("at", now).put("data", previous))
    var total = previous.length
    for (i in 0 until old.length()) {
        if (rotated.length() >= 20) break
        val item = old.getJSONObject(i)
        val at = item.getLong("at")
        val data = item.getString("data")
        // Only entries under seven days old are kept, and the loop stops once the history holds 20
        // entries, counting the new one.
        if (now - at < 7L * 24 * 60 * 60 * 1000) {
            // Older entries are dropped once the total size budget is exceeded.
            if (total + data.length > 5_000_000) break
            total += data.length
            rotated.put(item)
        }
    }
    return rotated.toString()
}
