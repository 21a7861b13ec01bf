/*
 * Shows a grid of items that the user reorders by long-press dragging, and stores the order as a
 * '|'-joined string of ids in preferences. ReorderableInterfaceGrid reads that string, normalizes
 * it against knownIds and records each tile's root bounds. On each drag step it calls
 * moveToFinger, which finds the tile under the finger and rewrites the string through
 * moveInterfaceItem. A LaunchedEffect scrolls the LocalInterfaceDragScroll container near the
 * screen edges and repeats that step. The string is written on drag end and on accessibility
 * moves, and cleared by reset; a cancelled drag restores the string captured at its start.
 */
package fr.jaldeza.app

import android.content.SharedPreferences
import android.os.SystemClock
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.detectDragGesturesAfterLongPress
import androidx.compose.foundation.gestures.scrollBy
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.findRootCoordinates
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.semantics.CustomAccessibilityAction
import androidx.compose.ui.semantics.customActions
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex
import kotlinx.coroutines.delay

/** Zone défilante parente, défilée automatiquement pendant un déplacement. */
val LocalInterfaceDragScroll: ProvidableCompositionLocal<ScrollState?> = compositionLocalOf {
    // Defaults to null; the grid still reorders, but the edge auto-scroll loop then neither
    // scrolls nor repeats the move step.
    null
}

/**
 * Grille réordonnable par appui long, conservant l'ordre de lecture naturel ligne par ligne.
 * L'ordre est enregistré dans les préférences au relâchement.
 */
@Composable
fun <T> ReorderableInterfaceGrid(
    items: List<T>,
    storageKey: String,
    itemId: (T) -> String,
    knownIds: List<String> = items.map(itemId),
    columns: Int = 1,
    onActivate: (T) -> Unit,
    content: @Composable (T, () -> Unit) -> Unit
) {
    val context = LocalContext.current
    // Remembered per context, so the same preferences object serves the initial read, every
    // persist call and the reset button.
    val preferences = remember(context) { securePrefs(context) }
    // Keyed on storageKey, so a new key re-reads its stored string, and a missing key gives an
    // empty string. Drags change only this in-memory copy; preferences are written only where
    // persist is called or on reset.
    var savedOrder by rememberSaveable(storageKey) { mutableStateOf(preferences.getString(storageKey, "").orEmpty()) }
    // Splitting an empty string yields one empty id, so the result depends on how
    // normalizedInterfaceOrder treats that against knownIds. It is recomputed from savedOrder on
    // every recomposition.
    val order = normalizedInterfaceOrder(
        savedOrder.split('|'),
        knownIds
    )
    // Ids in the order with no matching item drop out of display; if two items share an id,
    // associateBy keeps the last one.
    val byId = items.associateBy(itemId)
    val displayed = order.mapNotNull(byId::get)
    // These holders let the long-lived pointer, accessibility and scroll-loop lambdas read the
    // latest order, displayed ids and callback instead of values captured when those lambdas were
    // built.
    val currentOrder by rememberUpdatedState(order)
    val currentDisplayed by rememberUpdatedState(displayed.map(itemId))
    val currentOnActivate by rememberUpdatedState(onActivate)
    // Tile rectangles in root coordinates, keyed by id. moveToFinger hit-tests against them, so a
    // tile not yet positioned can neither be a drop target nor start a drag.
    val bounds = remember { mutableStateMapOf<String, Rect>() }
    var draggedId by remember { mutableStateOf<String?>(null) }
    // Finger position in root coordinates; touchOffset is where the press landed inside the tile,
    // so the floating tile's top-left is finger minus touchOffset.
    var fingerPosition by remember { mutableStateOf(Offset.Zero) }
    var touchOffset by remember { mutableStateOf(Offset.Zero) }
    // Snapshot of savedOrder taken at drag start and restored by onDragCancel.
    var originalOrder by remember { mutableStateOf("") }
    // Uptime deadline before which tile activation is ignored, so the release that ends a long
    // press or drag does not also fire onActivate.
    var suppressClickUntil by remember { mutableLongStateOf(0L) }
    // Root height in pixels; it stays 0 until the first positioning, which disables the
    // bottom-edge scroll.
    var rootHeight by remember { mutableIntStateOf(0) }
    val haptic = LocalHapticFeedback.current
    val scroll = LocalInterfaceDragScroll.current
    val density = LocalDensity.current
    // At density 2.0 the edge band is 144 px and each scroll step is 24 px.
    val edge = with(density) { 72.dp.toPx() }
    val speed = with(density) { 12.dp.toPx() }

    // Restarts whenever a drag begins or ends or the scroll container changes, and polls every 16
    // ms while draggedId is set.
    LaunchedEffect(draggedId, scroll) {
        while (draggedId != null) {
            // Example: with rootHeight 2000 and edge 144, a finger at y 1900 passes 1856 and
            // scrolls down, one at y 100 scrolls up, and one in between does nothing. The top
            // check is tested first.
            val delta = when {
                fingerPosition.y < edge -> -speed
                rootHeight > 0 && fingerPosition.y > rootHeight - edge -> speed
                else -> 0f
            }
            if (delta != 0f && scroll != null) {
                scroll.scrollBy(delta)
                // Scrolling moves tiles under a finger that has not moved, so the move step runs
                // here too; without it the order would change only on the next drag event.
                moveToFinger(
                    draggedId = { draggedId },
                    currentDisplayed = { currentDisplayed },
                    bounds = bounds,
                    fingerPosition = { fingerPosition },
                    currentOrder = { currentOrder },
                    updateSavedOrder = { savedOrder = it }
                )
            }
            delay(16)
        }
    }

    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Text(
                if (draggedId == null) {
                    "Appui long sur une icône, puis déplacez-la."
                } else {
                    "Déplacez l’icône et relâchez pour enregistrer."
                },
                modifier = Modifier.weight(1f),
                color = uiMuted,
                fontSize = 12.sp
            )
            // Reset clears both the in-memory string and the stored key. It is enabled only when
            // no drag is active and the normalized order differs from the deduplicated knownIds.
            TextButton(
                onClick = { savedOrder = ""; preferences.edit().remove(storageKey).apply() },
                enabled = draggedId == null && order != knownIds.distinct()
            ) { Text("Réinitialiser") }
        }

        // A custom Layout places tiles row by row, so the visual order matches the displayed list
        // order.
        Layout(
            modifier = Modifier.fillMaxWidth(),
            content = {
                displayed.forEach { item ->
                    val id = itemId(item)
                    // Keying by id keeps each tile's pointerInput coroutine and remembered state
                    // attached to the same item when the order changes mid-drag.
                    key(id) {
                        val isDragged = draggedId == id
                        // The dragged tile is laid out in its new slot but drawn shifted, so its
                        // top-left tracks the finger. Example: slot at (0, 300), touchOffset (40,
                        // 20) and finger (200, 500) give an offset of (160, 180).
                        val origin = bounds[id]?.topLeft ?: Offset.Zero
                        val floatingOffset = if (isDragged) {
                            fingerPosition - touchOffset - origin
                        } else {
                            Offset.Zero
                        }
                        // A raised zIndex draws the dragged tile above its neighbours.
                        Box(
                            modifier = Modifier
                                .zIndex(if (isDragged) 1f else 0f)
                                .onGloballyPositioned { coordinates ->
                                    val newBounds = Rect(
                                        coordinates.positionInRoot(),
                                        androidx.compose.ui.geometry.Size(
                                            coordinates.size.width.toFloat(),
                                            coordinates.size.height.toFloat()
                                        )
                                    )
                                    // Writes only changed rectangles, because each write to the
                                    // state map is a state change that can trigger recomposition.
                                    if (bounds[id] != newBounds) bounds[id] = newBounds
                                    rootHeight = coordinates.findRootCoordinates().size.height
                                }
                                .semantics {
                                    // The accessibility move actions swap the tile with its
                                    // previous or next displayed neighbour through
                                    // moveInterfaceItem and save at once. They return false at
                                    // either end of the list or when the id is no longer
                                    // displayed.
                                    customActions = listOf(
                                        CustomAccessibilityAction("Déplacer avant") {
                                            val index = currentDisplayed.indexOf(id)
                                            val targetId = currentDisplayed.getOrNull(index - 1)
                                            if (index < 0 || targetId == null) {
                                                false
                                            } else {
                                                savedOrder = moveInterfaceItem(currentOrder, id, targetId).joinToString("|")
                                                persist(preferences, storageKey, savedOrder)
                                                true
                                            }
                                        },
                                        CustomAccessibilityAction("Déplacer après") {
                                            val index = currentDisplayed.indexOf(id)
                                            val targetId = currentDisplayed.getOrNull(index + 1)
                                            if (index < 0 || targetId == null) {
                                                false
                                            } else {
                                                savedOrder = moveInterfaceItem(currentOrder, id, targetId).joinToString("|")
                                                persist(preferences, storageKey, savedOrder)
                                                true
                                            }
                                        }
                                    )
                                }
                                .pointerInput(id) {
                                    // A drag starts only after a long press. If the tile has no
                                    // bounds yet, the start is ignored and no drag state is set.
                                    // The end handler saves only if this tile is still the dragged
                                    // one, and cancel restores the snapshot; all three paths push
                                    // the click deadline 350 ms ahead.
                                    detectDragGesturesAfterLongPress(
                                        onDragStart = { startPosition ->
                                            val itemBounds = bounds[id] ?: return@detectDragGesturesAfterLongPress
                                            originalOrder = savedOrder
                                            touchOffset = startPosition
                                            fingerPosition = itemBounds.topLeft + startPosition
                                            draggedId = id
                                            suppressClickUntil = SystemClock.uptimeMillis() + 350
                                            haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                                        },
                                        onDragEnd = {
                                            if (draggedId == id) persist(preferences, storageKey, savedOrder)
                                            draggedId = null
                                            suppressClickUntil = SystemClock.uptimeMillis() + 350
                                        },
                                        onDragCancel = {
                                            savedOrder = originalOrder
                                            draggedId = null
                                            suppressClickUntil = SystemClock.uptimeMillis() + 350
                                        },
                                        onDrag = { change, dragAmount ->
                                            change.consume()
                                            fingerPosition += dragAmount
                                            moveToFinger(
                                                draggedId = { draggedId },
                                                currentDisplayed = { currentDisplayed },
                                                bounds = bounds,
                                                fingerPosition = { fingerPosition },
                                                currentOrder = { currentOrder },
                                                updateSavedOrder = { savedOrder = it }
                                            )
                                        }
                                    )
                                }
                        ) {
                            Box(
                                Modifier
                                    .graphicsLayer {
                                        translationX = floatingOffset.x
                                        translationY = floatingOffset.y
                                        // The lift shadow and the cyan border mark only the tile
                                        // being dragged.
                                        shadowElevation = if (isDragged) 12.dp.toPx() else 0f
                                    }
                                    .then(
                                        if (isDragged) {
                                            Modifier.border(2.dp, uiCyan, RoundedCornerShape(12.dp))
                                        } else {
                                            Modifier
                                        }
                                    )
                            ) {
                                // The click lambda passed to content does nothing during a drag,
                                // or within 350 ms after a drag starts, ends or is cancelled.
                                content(item) {
                                    if (draggedId == null && SystemClock.uptimeMillis() >= suppressClickUntil) {
                                        currentOnActivate(item)
                                    }
                                }
                            }
                        }
                    }
                }
            }
        ) { measurables, constraints ->
            val columnCount = columns.coerceAtLeast(1)
            val spacing = 9.dp.roundToPx()
            // An unbounded width falls back to 280 dp.
            val width = if (constraints.hasBoundedWidth) constraints.maxWidth else 280.dp.roundToPx()
            // Example: width 1080, spacing 27 px and 3 columns give (1080 - 54) / 3 = 342 px per
            // tile; any remainder of the integer division stays empty at the right.
            val tileWidth = ((width - spacing * (columnCount - 1)) / columnCount).coerceAtLeast(1)
            val placeables = measurables.map { it.measure(Constraints.fixedWidth(tileWidth)) }
            // Seven tiles in 3 columns form rows of 3, 3 and 1, and each row is as tall as its
            // tallest tile.
            val rows = placeables.chunked(columnCount)
            val rowHeights = rows.map { row -> row.maxOf { placeable -> placeable.height } }
            // Spacing is added only between rows; with no tiles, rows is empty and the height is
            // 0.
            val totalHeight = rowHeights.sum() + spacing * (rows.size - 1).coerceAtLeast(0)

            layout(width, totalHeight) {
                var y = 0
                rows.forEachIndexed { rowIndex, row ->
                    row.forEachIndexed { column, placeable ->
                        val x = column * (tileWidth + spacing)
                        placeable.place(x, y)
                    }
                    // Each row starts below the previous row's height plus the spacing.
                    y += rowHeights[rowIndex] + spacing
                }
            }
        }
    }
}

private fun persist(
    preferences: android.content.SharedPreferences,
    storageKey: String,
    savedOrder: String
) {
    // apply updates the in-memory preferences at once and writes to disk in the background, so it
    // returns immediately.
    preferences.edit().putString(storageKey, savedOrder).apply()
}

/**
 * Takes getters rather than values, so each call reads the current state. If no drag is active,
 * the finger is over no tile, or it is over the dragged tile's own slot, the order is left
 * unchanged. Otherwise the saved string becomes moveInterfaceItem's result joined with '|'.
 */
private fun moveToFinger(
    draggedId: () -> String?,
    currentDisplayed: () -> List<String>,
    bounds: Map<String, Rect>,
    fingerPosition: () -> Offset,
    currentOrder: () -> List<String>,
    updateSavedOrder: (String) -> Unit
) {
    val activeId = draggedId() ?: return
    // Tiles are checked in display order, so where rectangles overlap the earlier tile wins.
    val targetId = currentDisplayed().firstOrNull { id ->
        bounds[id]?.contains(fingerPosition()) == true
    } ?: return
    if (targetId != activeId) {
        updateSavedOrder(moveInterfaceItem(currentOrder(), activeId, targetId).joinToString("|"))
    }
}

/**
 * Writes the current value of the given state under storageKey, the same way the grid saves.
 */
internal fun persistSavedOrder(prefs: android.content.SharedPreferences, storageKey: String, savedOrder: androidx.compose.runtime.MutableState<String>) =
    persist(prefs, storageKey, savedOrder.value)

/** moveToFinger tel que le geste de glissement l'appelle, avec les états de la grille. */
internal fun moveToFinger(
    draggedId: androidx.compose.runtime.MutableState<String?>,
    currentDisplayed: androidx.compose.runtime.State<List<String>>,
    bounds: Map<String, Rect>,
    finger: androidx.compose.runtime.MutableState<Offset>,
    currentOrder: androidx.compose.runtime.State<List<String>>,
    savedOrder: androidx.compose.runtime.MutableState<String>
) = moveToFinger({ draggedId.value }, { currentDisplayed.value }, bounds, { finger.value }, { currentOrder.value }, { savedOrder.value = it })
