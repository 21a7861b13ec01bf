/*
 * Draws the main content area of the app as one Compose layout node: a Box that fills its weighted
 * share of the enclosing Column and shows at most one screen, chosen from the route string held in
 * currentScreenState. invoke sets up the Box node, then opens a movable group keyed by
 * draftGeneration and normalizes the route. The matching when branch then reads the current bilan,
 * service or theme values, builds action objects from the shared state holders, and remembers
 * navigation callbacks before calling one screen composable. Every branch works on the same
 * holders passed to the constructor, so what one screen writes through its closures is what the
 * next invocation reads. Each group, marker and node opened on the way in is closed in reverse
 * order on the way out.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")
@file:OptIn(androidx.compose.ui.ExperimentalComposeUiApi::class, androidx.compose.runtime.InternalComposeApi::class)

package fr.jaldeza.app

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.maybeCachedBoxMeasurePolicy
import androidx.compose.runtime.Applier
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.Updater
import androidx.compose.runtime.invalidApplier
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.materialize
import androidx.compose.ui.node.ComposeUiNode

/**
 * Composition body for the routed content area, invoked as a Function2 with a Composer and change
 * flags. The constructor captures several things: the Column scope, needed only for the weight
 * modifier; the draft generation, used as the key of the content group and handed to most action
 * objects; the scores switch; the context; and the secure preferences. It also captures the
 * mutable holders for the route, bilan, active service, applied theme, preview theme and active
 * draft generation. Closures built in invoke receive these holders rather than their current
 * values, so every screen and every later invocation shares one set of state.
 */
internal class MainActivityAmbuBilanAppClosure21x1x10x1x1(
    private val scope: ColumnScope,
    private val draftGeneration: Long,
    private val currentScreenState: MutableState<String>,
    private val context: Context,
    private val scoresEnabled: Boolean,
    private val bilanState: MutableState<BilanData>,
    private val activeServiceState: MutableState<ActiveAmbuService?>,
    private val appSecurePrefs: SharedPreferences,
    private val appliedThemeConfigState: MutableState<AmbuThemeConfig>,
    private val previewThemeConfigState: MutableState<AmbuThemeConfig?>,
    private val activeDraftGenerationState: MutableState<Long?>,
) : Function2<Composer, Int, Unit> {
    /**
     * Emits one Box node and, inside it, the screen for the current route. The order is fixed: an
     * optional skip, an optional trace start, node setup, a movable group keyed by
     * draftGeneration, one replace group per route, and then the matching closes in reverse order.
     * A start call added or removed without its matching end call leaves the composer's group
     * stack unbalanced for everything composed after this body.
     */
    override fun invoke(
        composer: Composer,
        changed: Int,
    ) {
        // Attaches a source-information string to the current group for tooling; it does not
        // change what is measured or drawn.
        sourceInformation(composer, "C9766@474198L14556:MainActivity.kt#8px3ok")
        // Skips the whole body when the change flags masked with 0xb equal 2 and the composer
        // allows skipping. With changed = 2, 2 and 0xb gives 2, so a skipping composer jumps to
        // the group end. With changed = 0 the result is 0, and with changed = 3 the result is 3,
        // so the body runs in both cases.
        if ((changed and 0x0000000b) == 0x00000002 && composer.skipping) {
            // Keeps what the previous composition produced for this group; the return keeps the
            // node and group calls below from running on a group that was already skipped.
            composer.skipToGroupEnd()
            return
        }
        // A trace section is opened only while a trace is being recorded; the traceEventEnd at the
        // end of invoke sits under the same check, so the two calls stay paired.
        if (isTraceInProgress()) {
            traceEventStart(
                15396082,
                changed,
                -1,
                "fr.jaldeza.app.JaldeZaApp.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (MainActivity.kt:9766)",
            )
        }
        // Built inside the Column scope because weight is only reachable there. fillMaxSize
        // together with weight 1f gives this box its weighted share of the height left over by the
        // Column's other children, so every routed screen is laid out in the same area whatever
        // its own size.
        val boxModifier =
            with(scope) {
                Modifier.fillMaxSize().weight(1f)
            }
        // Opens the marker for the Box layout, the outermost of the five markers opened on the way
        // in and the last one closed before tracing ends.
        sourceInformationMarkerStart(composer, 733328855, "CC(Box)P(2,1,3)72@3384L130:Box.kt#2w3rfo")
        // Places the single child at the top start corner. With propagateMinConstraints false, the
        // box's minimum size is not passed down, so a screen that measures smaller than the box
        // leaves empty space below it and toward the end side.
        val measurePolicy = maybeCachedBoxMeasurePolicy(Alignment.Companion.TopStart, propagateMinConstraints = false)
        sourceInformationMarkerStart(composer, -1323940314, "CC(Layout)P(!1,2)79@3208L23,82@3359L411:Layout.kt#80mrfh")
        // The compound key hash, the composition-local map and the materialized modifier are all
        // captured before the node is started; the updater below writes each of them onto the
        // node.
        val compositeKeyHash = composer.compoundKeyHash
        val localMap = composer.currentCompositionLocalMap
        // Resolves boxModifier against this composer into the modifier chain that the node stores
        // through SetModifier.
        val materialized = composer.materialize(boxModifier)
        // The constructor is only used when the composer is inserting; on later runs the existing
        // node is reused and the constructor is not called.
        val factory = ComposeUiNode.Companion.Constructor
        sourceInformationMarkerStart(composer, -692256719, "CC(ReusableComposeNode)P(1,2)376@14062L9:Composables.kt#9igjgp")
        // The node calls below go through the composer's applier, so they run only after this
        // check on the applier's type.
        if (composer.applier !is Applier<*>) {
            invalidApplier()
        }
        // Starts a reusable node group that endNode closes after the route groups; the movable
        // group and the two inner markers opened between them are closed before endNode runs.
        composer.startReusableNode()
        // On first insertion the node is created; on later compositions useNode takes the node
        // already held in the slot table, so the set calls that follow update that node rather
        // than a new one.
        if (composer.inserting) {
            composer.createNode(factory)
        } else {
            composer.useNode()
        }
        // Wraps the composer so that each set call writes its value onto the node that was just
        // created or reused.
        val updater = Updater<ComposeUiNode>(composer)
        // Installs the top-start Box measure policy captured above.
        updater.set(measurePolicy, ComposeUiNode.Companion.SetMeasurePolicy)
        // Gives the node the composition locals that were in effect when this body started.
        updater.set(localMap, ComposeUiNode.Companion.SetResolvedCompositionLocals)
        // The key hash is written only when inserting, or when it differs from the value
        // remembered in this slot. For example, a remembered 17 and a current hash of 17 skip the
        // write. A current hash of 18 replaces the remembered value and applies
        // SetCompositeKeyHash with 18.
        val setHash = ComposeUiNode.Companion.SetCompositeKeyHash
        if (composer.inserting ||
            composer.rememberedValue() != Integer.valueOf(
                compositeKeyHash,
            )
        ) {
            // The hash is remembered before it is applied, so the next run compares against the
            // value that was just written to the node.
            composer.updateRememberedValue(Integer.valueOf(compositeKeyHash))
            composer.apply(Integer.valueOf(compositeKeyHash), setHash)
        }
        // The modifier is set last, after the measure policy, the locals and the key hash.
        updater.set(materialized, ComposeUiNode.Companion.SetModifier)
        // Opens the marker for the Box content; everything drawn for the route is emitted as a
        // child of the node started above.
        sourceInformationMarkerStart(composer, -2146769399, "C73@3429L9:Box.kt#2w3rfo")
        // Marks the content as coming from the main activity file; it is the first marker closed
        // after the movable group ends.
        sourceInformationMarkerStart(composer, 1720069412, "C:MainActivity.kt#8px3ok")
        // Keys all route content by draftGeneration. When the generation changes, for example from
        // 5 to 6, the key no longer matches the stored group. The old content, with every callback
        // remembered inside it and any state the screens remembered, is dropped and built again
        // for the new generation. On runs where the generation is unchanged, the stored group and
        // its slots are reused.
        composer.startMovableGroup(1163864767, draftGeneration)
        // The movable group carries an empty source-information string.
        sourceInformation(composer, "")
        // Reading the route value records a read in this recompose scope, so storing a new string
        // in currentScreenState leads to another run of this body and a fresh branch choice.
        with(currentScreenState.value) {
            // Exam sub-routes and allergies are shown by the clinical hub.
            val route = if (this.startsWith("examen:") || this == "allergies") "examen" else this
            // Routes are matched by exact string equality after normalization. For example,
            // "examen:abdomen" and "allergies" both become "examen", "transport" stays
            // "transport", and a string that differs only in case, such as "Accueil", falls to the
            // else branch.
            when (route) {
                "accueil" -> {
                    // Each branch opens its own replace group with a distinct key. When the route
                    // changes, the previous branch's group and its remembered callbacks are
                    // removed instead of being matched against the new screen's slots.
                    composer.startReplaceGroup(1163856636)
                    sourceInformation(composer, "9772@474608L22,9769@474449L266")
                    // Reads the current BilanData once for this run; the read also makes this body
                    // run again when a new value is stored in bilanState.
                    val bilan = bilanState.value
                    // This action object is not remembered: it is created anew on every run of
                    // this branch. It is given the holders themselves plus draftGeneration, the
                    // preferences and the context, rather than the bilan value read above.
                    val action = MainActivityAmbuBilanAppClosure21x1x10x1x1x1x1(draftGeneration, bilanState, activeServiceState, appSecurePrefs, context)
                    composer.startReplaceGroup(1163861480)
                    sourceInformation(composer, "CC(remember):MainActivity.kt#9igjgp")
                    // Pattern used for every navigation callback in this body. composer.changed is
                    // true when currentScreenState is not equal to the object recorded on the
                    // previous run, and rememberedValue is Empty on first insertion. In either
                    // case a new callback bound to the holder is stored. Otherwise the stored
                    // instance is reused, so the screen receives the same callback across runs
                    // while the holder stays the same.
                    val stateChanged = composer.changed(currentScreenState)
                    var remembered = composer.rememberedValue()
                    if (stateChanged || remembered === Composer.Companion.Empty) {
                        remembered = MainActivityAmbuBilanAppClosure21x1x10x1x1x1x2x1(currentScreenState)
                        composer.updateRememberedValue(remembered)
                    }
                    // The slot holds an untyped value, so it is cast back to a one-argument
                    // callback. The cast is unchecked and relies on this slot always holding the
                    // value stored just above.
                    val navigate = remembered as (Any?) -> Unit
                    composer.endReplaceGroup()
                    // Besides the bilan value, the action and the navigation callback, the screen
                    // receives the active service value, which may be null, and the scores switch.
                    AccueilScreen(bilan, action, navigate, activeServiceState.value, scoresEnabled, composer, 4104, 0)
                    composer.endReplaceGroup()
                }

                "secours_personne", "examen", "gynecologie" -> {
                    // This group serves three routes: "secours_personne", "gynecologie", and the
                    // normalized "examen", which also covers every "examen:" sub-route and
                    // "allergies".
                    composer.startReplaceGroup(1727254622)
                    sourceInformation(composer, "9904@482046L29,9905@482105L33,9907@482265L22,9902@481943L370")
                    val bilan = bilanState.value
                    // Uses the raw route rather than the normalized one, so a sub-route such as
                    // "examen:abdomen" or the "allergies" route still reaches
                    // clinicalThemeIdFromRoute with its full text.
                    val clinicalThemeId = clinicalThemeIdFromRoute(currentScreenState.value)
                    // Built on every run of this branch, like the other bilan actions, from the
                    // same five values.
                    val action = MainActivityAmbuBilanAppClosure21x1x10x1x1x1x44(draftGeneration, bilanState, activeServiceState, appSecurePrefs, context)
                    composer.startReplaceGroup(1164099503)
                    sourceInformation(composer, "CC(remember):MainActivity.kt#9igjgp")
                    // Each of the three callbacks sits in its own replace group with a fixed key.
                    // Their order here fixes their positions in the slot table, and each group is
                    // keyed on the same holder.
                    val stateChanged1 = composer.changed(currentScreenState)
                    var remembered1 = composer.rememberedValue()
                    if (stateChanged1 || remembered1 === Composer.Companion.Empty) {
                        remembered1 = MainActivityAmbuBilanAppClosure21x1x10x1x1x1x45x1(currentScreenState)
                        composer.updateRememberedValue(remembered1)
                    }
                    val goToAccueil = remembered1 as () -> Unit
                    composer.endReplaceGroup()
                    composer.startReplaceGroup(1164101395)
                    sourceInformation(composer, "CC(remember):MainActivity.kt#9igjgp")
                    val stateChanged2 = composer.changed(currentScreenState)
                    var remembered2 = composer.rememberedValue()
                    if (stateChanged2 || remembered2 === Composer.Companion.Empty) {
                        remembered2 = MainActivityAmbuBilanAppClosure21x1x10x1x1x1x46x1(currentScreenState)
                        composer.updateRememberedValue(remembered2)
                    }
                    val goToTraumatisme = remembered2 as () -> Unit
                    composer.endReplaceGroup()
                    composer.startReplaceGroup(1164106504)
                    sourceInformation(composer, "CC(remember):MainActivity.kt#9igjgp")
                    val stateChanged3 = composer.changed(currentScreenState)
                    var remembered3 = composer.rememberedValue()
                    if (stateChanged3 || remembered3 === Composer.Companion.Empty) {
                        remembered3 = MainActivityAmbuBilanAppClosure21x1x10x1x1x1x47x1(currentScreenState)
                        composer.updateRememberedValue(remembered3)
                    }
                    val navigate = remembered3 as (Any?) -> Unit
                    composer.endReplaceGroup()
                    // The hub receives two plain callbacks and one one-argument callback, together
                    // with the theme id worked out from the raw route.
                    ClinicalHubScreen(bilan, action, goToAccueil, goToTraumatisme, navigate, clinicalThemeId, composer, 8, 0)
                    composer.endReplaceGroup()
                }

                "transport" -> {
                    // Transport branch: one action object and four remembered callbacks, each
                    // bound to currentScreenState.
                    composer.startReplaceGroup(1164177038)
                    sourceInformation(composer, "9949@484560L28,9950@484618L30,9951@484678L37,9952@484745L36,9947@484459L348")
                    val bilan = bilanState.value
                    // Rebuilt on every run from draftGeneration, the bilan and service holders,
                    // the preferences and the context.
                    val action = MainActivityAmbuBilanAppClosure21x1x10x1x1x1x73(draftGeneration, bilanState, activeServiceState, appSecurePrefs, context)
                    composer.startReplaceGroup(1164179950)
                    sourceInformation(composer, "CC(remember):MainActivity.kt#9igjgp")
                    // The four remember groups below follow the pattern described for the home
                    // route, each with its own key, so one callback's slot never collides with
                    // another's.
                    val stateChanged1 = composer.changed(currentScreenState)
                    var remembered1 = composer.rememberedValue()
                    if (stateChanged1 || remembered1 === Composer.Companion.Empty) {
                        remembered1 = MainActivityAmbuBilanAppClosure21x1x10x1x1x1x74x1(currentScreenState)
                        composer.updateRememberedValue(remembered1)
                    }
                    val goToPhotos = remembered1 as () -> Unit
                    composer.endReplaceGroup()
                    composer.startReplaceGroup(1164181808)
                    sourceInformation(composer, "CC(remember):MainActivity.kt#9igjgp")
                    val stateChanged2 = composer.changed(currentScreenState)
                    var remembered2 = composer.rememberedValue()
                    if (stateChanged2 || remembered2 === Composer.Companion.Empty) {
                        remembered2 = MainActivityAmbuBilanAppClosure21x1x10x1x1x1x75x1(currentScreenState)
                        composer.updateRememberedValue(remembered2)
                    }
                    val goToSynthese = remembered2 as () -> Unit
                    composer.endReplaceGroup()
                    composer.startReplaceGroup(1164183735)
                    sourceInformation(composer, "CC(remember):MainActivity.kt#9igjgp")
                    val stateChanged3 = composer.changed(currentScreenState)
                    var remembered3 = composer.rememberedValue()
                    if (stateChanged3 || remembered3 === Composer.Companion.Empty) {
                        remembered3 = MainActivityAmbuBilanAppClosure21x1x10x1x1x1x76x1(currentScreenState)
                        composer.updateRememberedValue(remembered3)
                    }
                    val goToRefusTransport = remembered3 as () -> Unit
                    composer.endReplaceGroup()
                    composer.startReplaceGroup(1164185878)
                    sourceInformation(composer, "CC(remember):MainActivity.kt#9igjgp")
                    val stateChanged4 = composer.changed(currentScreenState)
                    var remembered4 = composer.rememberedValue()
                    if (stateChanged4 || remembered4 === Composer.Companion.Empty) {
                        remembered4 = MainActivityAmbuBilanAppClosure21x1x10x1x1x1x77x1(currentScreenState)
                        composer.updateRememberedValue(remembered4)
                    }
                    val goToPatientAbsent = remembered4 as () -> Unit
                    composer.endReplaceGroup()
                    // Callbacks are matched to TransportScreen's parameters by position:
                    // goToPhotos, goToSynthese, goToRefusTransport, then goToPatientAbsent.
                    TransportScreen(bilan, action, goToPhotos, goToSynthese, goToRefusTransport, goToPatientAbsent, composer, 8)
                    composer.endReplaceGroup()
                }

                "autres_modules" -> {
                    // This branch reads only the active service, which may be null; no bilan value
                    // is read here, so the branch builds no bilan action.
                    composer.startReplaceGroup(1163866605)
                    sourceInformation(composer, "9778@474923L29,9779@474995L22,9775@474760L283")
                    val service = activeServiceState.value
                    composer.startReplaceGroup(1163871567)
                    sourceInformation(composer, "CC(remember):MainActivity.kt#9igjgp")
                    // Two callbacks are remembered: a plain one held as goToAccueil and a
                    // one-argument one held as navigate.
                    val stateChanged1 = composer.changed(currentScreenState)
                    var remembered1 = composer.rememberedValue()
                    if (stateChanged1 || remembered1 === Composer.Companion.Empty) {
                        remembered1 = MainActivityAmbuBilanAppClosure21x1x10x1x1x1x3x1(currentScreenState)
                        composer.updateRememberedValue(remembered1)
                    }
                    val goToAccueil = remembered1 as () -> Unit
                    composer.endReplaceGroup()
                    composer.startReplaceGroup(1163873864)
                    sourceInformation(composer, "CC(remember):MainActivity.kt#9igjgp")
                    val stateChanged2 = composer.changed(currentScreenState)
                    var remembered2 = composer.rememberedValue()
                    if (stateChanged2 || remembered2 === Composer.Companion.Empty) {
                        remembered2 = MainActivityAmbuBilanAppClosure21x1x10x1x1x1x4x1(currentScreenState)
                        composer.updateRememberedValue(remembered2)
                    }
                    val navigate = remembered2 as (Any?) -> Unit
                    composer.endReplaceGroup()
                    // The screen receives the context along with the service value, which may be
                    // null.
                    OtherModulesScreen(context, service, goToAccueil, navigate, composer, 72)
                    composer.endReplaceGroup()
                }

                "service" -> {
                    // Service management reads the active service value and builds one service
                    // action plus four callbacks.
                    composer.startReplaceGroup(1163904684)
                    sourceInformation(composer, "9811@476824L29,9812@476900L39,9813@476985L39,9814@477073L32,9795@475921L1210")
                    val service = activeServiceState.value
                    // The constructor order differs from the bilan actions: activeServiceState
                    // comes first and draftGeneration third. Edits must keep this order, because
                    // the argument types alone do not catch a swapped holder of the same type.
                    val serviceAction = MainActivityAmbuBilanAppClosure21x1x10x1x1x1x8(activeServiceState, bilanState, draftGeneration, appSecurePrefs, context)
                    composer.startReplaceGroup(1163932399)
                    sourceInformation(composer, "CC(remember):MainActivity.kt#9igjgp")
                    // The four callbacks below are stored in separate keyed groups and reused
                    // while the same route holder is passed.
                    val stateChanged1 = composer.changed(currentScreenState)
                    var remembered1 = composer.rememberedValue()
                    if (stateChanged1 || remembered1 === Composer.Companion.Empty) {
                        remembered1 = MainActivityAmbuBilanAppClosure21x1x10x1x1x1x9x1(currentScreenState)
                        composer.updateRememberedValue(remembered1)
                    }
                    val goToAccueil = remembered1 as () -> Unit
                    composer.endReplaceGroup()
                    composer.startReplaceGroup(1163934841)
                    sourceInformation(composer, "CC(remember):MainActivity.kt#9igjgp")
                    val stateChanged2 = composer.changed(currentScreenState)
                    var remembered2 = composer.rememberedValue()
                    if (stateChanged2 || remembered2 === Composer.Companion.Empty) {
                        remembered2 = MainActivityAmbuBilanAppClosure21x1x10x1x1x1x10x1(currentScreenState)
                        composer.updateRememberedValue(remembered2)
                    }
                    val goToControleMateriel = remembered2 as () -> Unit
                    composer.endReplaceGroup()
                    composer.startReplaceGroup(1163937561)
                    sourceInformation(composer, "CC(remember):MainActivity.kt#9igjgp")
                    val stateChanged3 = composer.changed(currentScreenState)
                    var remembered3 = composer.rememberedValue()
                    if (stateChanged3 || remembered3 === Composer.Companion.Empty) {
                        remembered3 = MainActivityAmbuBilanAppClosure21x1x10x1x1x1x11x1(currentScreenState)
                        composer.updateRememberedValue(remembered3)
                    }
                    val goToAnomalies = remembered3 as () -> Unit
                    composer.endReplaceGroup()
                    composer.startReplaceGroup(1163940370)
                    sourceInformation(composer, "CC(remember):MainActivity.kt#9igjgp")
                    val stateChanged4 = composer.changed(currentScreenState)
                    var remembered4 = composer.rememberedValue()
                    if (stateChanged4 || remembered4 === Composer.Companion.Empty) {
                        remembered4 = MainActivityAmbuBilanAppClosure21x1x10x1x1x1x12x1(currentScreenState)
                        composer.updateRememberedValue(remembered4)
                    }
                    val goToHistoriqueService = remembered4 as () -> Unit
                    composer.endReplaceGroup()
                    // Seven arguments plus the composer are passed by position; the four callbacks
                    // arrive in the order goToAccueil, goToControleMateriel, goToAnomalies,
                    // goToHistoriqueService.
                    ServiceManagementScreen(context, service, serviceAction, goToAccueil, goToControleMateriel, goToAnomalies, goToHistoriqueService, composer, 72)
                    composer.endReplaceGroup()
                }

                "controle_vehicule" -> {
                    // Vehicle check: the screen is given the context, the possibly null service
                    // value and one remembered callback, with no action object.
                    composer.startReplaceGroup(1163955744)
                    sourceInformation(composer, "9825@477723L36,9822@477547L238")
                    val service = activeServiceState.value
                    composer.startReplaceGroup(1163961174)
                    sourceInformation(composer, "CC(remember):MainActivity.kt#9igjgp")
                    // This callback is keyed on currentScreenState in the same way as the others,
                    // so it is rebuilt only when a different holder is passed or on first
                    // insertion.
                    val stateChanged1 = composer.changed(currentScreenState)
                    var remembered1 = composer.rememberedValue()
                    if (stateChanged1 || remembered1 === Composer.Companion.Empty) {
                        remembered1 = MainActivityAmbuBilanAppClosure21x1x10x1x1x1x15x1(currentScreenState)
                        composer.updateRememberedValue(remembered1)
                    }
                    val goToControleMateriel = remembered1 as () -> Unit
                    composer.endReplaceGroup()
                    // The service value is read in this branch, so a change in the active service
                    // runs the body again while this route is shown.
                    OperationalVehicleControlScreen(context, service, goToControleMateriel, composer, 72)
                    composer.endReplaceGroup()
                }

                "controle_materiel" -> {
                    // Material check: two remembered callbacks and the possibly null service
                    // value, with no action object.
                    composer.startReplaceGroup(1163944050)
                    sourceInformation(composer, "9819@477356L36,9820@477441L32,9816@477179L320")
                    val service = activeServiceState.value
                    composer.startReplaceGroup(1163949430)
                    sourceInformation(composer, "CC(remember):MainActivity.kt#9igjgp")
                    // The first callback is stored as goToService and the second as
                    // goToControleVehicule, each in its own keyed group.
                    val stateChanged1 = composer.changed(currentScreenState)
                    var remembered1 = composer.rememberedValue()
                    if (stateChanged1 || remembered1 === Composer.Companion.Empty) {
                        remembered1 = MainActivityAmbuBilanAppClosure21x1x10x1x1x1x13x1(currentScreenState)
                        composer.updateRememberedValue(remembered1)
                    }
                    val goToService = remembered1 as () -> Unit
                    composer.endReplaceGroup()
                    composer.startReplaceGroup(1163952146)
                    sourceInformation(composer, "CC(remember):MainActivity.kt#9igjgp")
                    val stateChanged2 = composer.changed(currentScreenState)
                    var remembered2 = composer.rememberedValue()
                    if (stateChanged2 || remembered2 === Composer.Companion.Empty) {
                        remembered2 = MainActivityAmbuBilanAppClosure21x1x10x1x1x1x14x1(currentScreenState)
                        composer.updateRememberedValue(remembered2)
                    }
                    val goToControleVehicule = remembered2 as () -> Unit
                    composer.endReplaceGroup()
                    // The callbacks are passed by position; the screen receives goToService before
                    // goToControleVehicule.
                    OperationalMaterialControlScreen(context, service, goToService, goToControleVehicule, composer, 72)
                    composer.endReplaceGroup()
                }

                "anomalies" -> {
                    // The anomalies branch reads neither bilan nor service state; only the context
                    // and one remembered callback are passed.
                    composer.startReplaceGroup(1163964576)
                    sourceInformation(composer, "9829@477937L36,9827@477825L174")
                    composer.startReplaceGroup(1163968022)
                    sourceInformation(composer, "CC(remember):MainActivity.kt#9igjgp")
                    // This is the only remember group in this branch; its key differs from every
                    // key used by the other branches.
                    val stateChanged1 = composer.changed(currentScreenState)
                    var remembered1 = composer.rememberedValue()
                    if (stateChanged1 || remembered1 === Composer.Companion.Empty) {
                        remembered1 = MainActivityAmbuBilanAppClosure21x1x10x1x1x1x16x1(currentScreenState)
                        composer.updateRememberedValue(remembered1)
                    }
                    val goToService = remembered1 as () -> Unit
                    composer.endReplaceGroup()
                    // The branch reads no state besides the route, so this screen is driven only
                    // by the context and the callback it is given.
                    OperationalAnomaliesScreen(context, goToService, composer, 8)
                    composer.endReplaceGroup()
                }

                "diagnostic" -> {
                    // Diagnostic branch: the bilan value is passed as a plain value and no action
                    // object is built, so nothing in this branch captures the bilan holder.
                    composer.startReplaceGroup(1164303931)
                    sourceInformation(composer, "10018@488572L29,10019@488644L22,10015@488427L265")
                    val bilan = bilanState.value
                    composer.startReplaceGroup(1164308335)
                    sourceInformation(composer, "CC(remember):MainActivity.kt#9igjgp")
                    // Two callbacks: a plain one held as goToAccueil and a one-argument one held
                    // as navigate.
                    val stateChanged1 = composer.changed(currentScreenState)
                    var remembered1 = composer.rememberedValue()
                    if (stateChanged1 || remembered1 === Composer.Companion.Empty) {
                        remembered1 = MainActivityAmbuBilanAppClosure21x1x10x1x1x1x101x1(currentScreenState)
                        composer.updateRememberedValue(remembered1)
                    }
                    val goToAccueil = remembered1 as () -> Unit
                    composer.endReplaceGroup()
                    composer.startReplaceGroup(1164310632)
                    sourceInformation(composer, "CC(remember):MainActivity.kt#9igjgp")
                    val stateChanged2 = composer.changed(currentScreenState)
                    var remembered2 = composer.rememberedValue()
                    if (stateChanged2 || remembered2 === Composer.Companion.Empty) {
                        remembered2 = MainActivityAmbuBilanAppClosure21x1x10x1x1x1x102x1(currentScreenState)
                        composer.updateRememberedValue(remembered2)
                    }
                    val navigate = remembered2 as (Any?) -> Unit
                    composer.endReplaceGroup()
                    // The context comes first, then the bilan value, then the two callbacks.
                    DiagnosticScreen(context, bilan, goToAccueil, navigate, composer, 72)
                    composer.endReplaceGroup()
                }

                "synthese_samu" -> {
                    // Factual summary branch: a read-only pass of the bilan value with two
                    // callbacks and no action object.
                    composer.startReplaceGroup(1164057205)
                    sourceInformation(composer, "9881@480824L30,9882@480897L22,9879@480718L227")
                    val bilan = bilanState.value
                    composer.startReplaceGroup(1164060400)
                    sourceInformation(composer, "CC(remember):MainActivity.kt#9igjgp")
                    // One plain and one one-argument callback are remembered, in that order.
                    val stateChanged1 = composer.changed(currentScreenState)
                    var remembered1 = composer.rememberedValue()
                    if (stateChanged1 || remembered1 === Composer.Companion.Empty) {
                        remembered1 = MainActivityAmbuBilanAppClosure21x1x10x1x1x1x33x1(currentScreenState)
                        composer.updateRememberedValue(remembered1)
                    }
                    val goToSynthese = remembered1 as () -> Unit
                    composer.endReplaceGroup()
                    composer.startReplaceGroup(1164062728)
                    sourceInformation(composer, "CC(remember):MainActivity.kt#9igjgp")
                    val stateChanged2 = composer.changed(currentScreenState)
                    var remembered2 = composer.rememberedValue()
                    if (stateChanged2 || remembered2 === Composer.Companion.Empty) {
                        remembered2 = MainActivityAmbuBilanAppClosure21x1x10x1x1x1x34x1(currentScreenState)
                        composer.updateRememberedValue(remembered2)
                    }
                    val navigate = remembered2 as (Any?) -> Unit
                    composer.endReplaceGroup()
                    // Only the bilan value and the callbacks reach this screen; it gets no context
                    // and no action object.
                    SamuFactualSummaryScreen(bilan, goToSynthese, navigate, composer, 8)
                    composer.endReplaceGroup()
                }

                "historique_service" -> {
                    // Service history needs only the context and a single remembered callback.
                    composer.startReplaceGroup(1163971706)
                    sourceInformation(composer, "9833@478154L36,9831@478048L168")
                    composer.startReplaceGroup(1163974966)
                    sourceInformation(composer, "CC(remember):MainActivity.kt#9igjgp")
                    // The callback is stored as goToService and rebuilt only when the route holder
                    // changes or on first insertion.
                    val stateChanged1 = composer.changed(currentScreenState)
                    var remembered1 = composer.rememberedValue()
                    if (stateChanged1 || remembered1 === Composer.Companion.Empty) {
                        remembered1 = MainActivityAmbuBilanAppClosure21x1x10x1x1x1x17x1(currentScreenState)
                        composer.updateRememberedValue(remembered1)
                    }
                    val goToService = remembered1 as () -> Unit
                    composer.endReplaceGroup()
                    // No state other than the route is read on this path.
                    ServiceHistoryScreen(context, goToService, composer, 8)
                    composer.endReplaceGroup()
                }

                "qualite" -> {
                    // The quality dashboard branch passes the context and one remembered callback,
                    // held as goToAutresModules.
                    composer.startReplaceGroup(1163978300)
                    sourceInformation(composer, "9837@478362L36,9835@478254L170")
                    composer.startReplaceGroup(1163981622)
                    sourceInformation(composer, "CC(remember):MainActivity.kt#9igjgp")
                    // The same remember pattern applies: the key is the route holder, so the
                    // instance is stable across runs.
                    val stateChanged1 = composer.changed(currentScreenState)
                    var remembered1 = composer.rememberedValue()
                    if (stateChanged1 || remembered1 === Composer.Companion.Empty) {
                        remembered1 = MainActivityAmbuBilanAppClosure21x1x10x1x1x1x18x1(currentScreenState)
                        composer.updateRememberedValue(remembered1)
                    }
                    val goToAutresModules = remembered1 as () -> Unit
                    composer.endReplaceGroup()
                    // No bilan or service value is read here.
                    QualityDashboardScreen(context, goToAutresModules, composer, 8)
                    composer.endReplaceGroup()
                }

                "signature" -> {
                    // Signature branch: the current bilan value, a signature action and two
                    // callbacks.
                    composer.startReplaceGroup(1164228457)
                    sourceInformation(composer, "9979@486171L30,9980@486231L28,9977@486070L215")
                    val currentBilan = bilanState.value
                    // The signature action is rebuilt on every run from the five shared values,
                    // like the other bilan actions.
                    val signatureAction = MainActivityAmbuBilanAppClosure21x1x10x1x1x1x88(draftGeneration, bilanState, activeServiceState, appSecurePrefs, context)
                    composer.startReplaceGroup(1164231504)
                    sourceInformation(composer, "CC(remember):MainActivity.kt#9igjgp")
                    // The two callbacks, goToSynthese and goToExport, each have their own keyed
                    // remember group.
                    val stateChanged1 = composer.changed(currentScreenState)
                    var remembered1 = composer.rememberedValue()
                    if (stateChanged1 || remembered1 === Composer.Companion.Empty) {
                        remembered1 = MainActivityAmbuBilanAppClosure21x1x10x1x1x1x89x1(currentScreenState)
                        composer.updateRememberedValue(remembered1)
                    }
                    val goToSynthese = remembered1 as () -> Unit
                    composer.endReplaceGroup()
                    composer.startReplaceGroup(1164233422)
                    sourceInformation(composer, "CC(remember):MainActivity.kt#9igjgp")
                    val stateChanged2 = composer.changed(currentScreenState)
                    var remembered2 = composer.rememberedValue()
                    if (stateChanged2 || remembered2 === Composer.Companion.Empty) {
                        remembered2 = MainActivityAmbuBilanAppClosure21x1x10x1x1x1x90x1(currentScreenState)
                        composer.updateRememberedValue(remembered2)
                    }
                    val goToExport = remembered2 as () -> Unit
                    composer.endReplaceGroup()
                    // Passed by position: bilan, action, then goToSynthese before goToExport.
                    SignatureScreen(currentBilan, signatureAction, goToSynthese, goToExport, composer, 8)
                    composer.endReplaceGroup()
                }

                "export" -> {
                    // The export branch builds the most closures: an export action, two remembered
                    // callbacks, a PDF preparation action and a backup restore action.
                    composer.startReplaceGroup(1164237351)
                    sourceInformation(composer, "9986@486485L31,9987@486546L34,9982@486322L1045")
                    val bilan = bilanState.value
                    // The export action takes the same five values as the other bilan actions and
                    // is not remembered.
                    val onExportAction = MainActivityAmbuBilanAppClosure21x1x10x1x1x1x91(draftGeneration, bilanState, activeServiceState, appSecurePrefs, context)
                    composer.startReplaceGroup(1164241553)
                    sourceInformation(composer, "CC(remember):MainActivity.kt#9igjgp")
                    // goToSignature is a plain callback and navigate takes one argument; both are
                    // remembered against the route holder.
                    val stateChanged1 = composer.changed(currentScreenState)
                    var remembered1 = composer.rememberedValue()
                    if (stateChanged1 || remembered1 === Composer.Companion.Empty) {
                        remembered1 = MainActivityAmbuBilanAppClosure21x1x10x1x1x1x92x1(currentScreenState)
                        composer.updateRememberedValue(remembered1)
                    }
                    val goToSignature = remembered1 as () -> Unit
                    composer.endReplaceGroup()
                    composer.startReplaceGroup(1164243508)
                    sourceInformation(composer, "CC(remember):MainActivity.kt#9igjgp")
                    val stateChanged2 = composer.changed(currentScreenState)
                    var remembered2 = composer.rememberedValue()
                    if (stateChanged2 || remembered2 === Composer.Companion.Empty) {
                        remembered2 = MainActivityAmbuBilanAppClosure21x1x10x1x1x1x93x1(currentScreenState)
                        composer.updateRememberedValue(remembered2)
                    }
                    val navigate = remembered2 as (Any?) -> Unit
                    composer.endReplaceGroup()
                    // This action also captures activeDraftGenerationState and currentScreenState,
                    // along with the generation, the service and bilan holders, the preferences
                    // and the context. It is the only action built in this branch that is handed
                    // both the route holder and draftGeneration.
                    val preparePdfReportAction = MainActivityAmbuBilanAppClosure21x1x10x1x1x1x94(
                        context,
                        draftGeneration,
                        activeServiceState,
                        activeDraftGenerationState,
                        bilanState,
                        appSecurePrefs,
                        currentScreenState,
                    )
                    // The restore action is handed the active draft generation holder but not
                    // draftGeneration itself, together with the bilan and service holders, the
                    // preferences and the context.
                    val requestRestorePreparedBackupAction = MainActivityAmbuBilanAppClosure21x1x10x1x1x1x95(
                        activeDraftGenerationState,
                        bilanState,
                        activeServiceState,
                        appSecurePrefs,
                        context,
                    )
                    // draftGeneration is also passed to ExportScreen as a value, separately from
                    // the actions that capture it.
                    ExportScreen(
                        context,
                        bilan,
                        onExportAction,
                        goToSignature,
                        navigate,
                        preparePdfReportAction,
                        draftGeneration,
                        requestRestorePreparedBackupAction,
                        composer,
                        72,
                    )
                    composer.endReplaceGroup()
                }

                "constantes" -> {
                    // Vital signs branch: one action and three callbacks.
                    composer.startReplaceGroup(1164028107)
                    sourceInformation(composer, "9864@479909L29,9865@479968L25,9866@480023L39,9862@479807L281")
                    val bilan = bilanState.value
                    // Like the other bilan actions, it is built fresh on each run from the five
                    // shared values.
                    val action = MainActivityAmbuBilanAppClosure21x1x10x1x1x1x25(draftGeneration, bilanState, activeServiceState, appSecurePrefs, context)
                    composer.startReplaceGroup(1164031119)
                    sourceInformation(composer, "CC(remember):MainActivity.kt#9igjgp")
                    // The three callbacks are remembered in the order goToXabcde, goToExamen,
                    // goToConstantesSeries, each under its own group key.
                    val stateChanged1 = composer.changed(currentScreenState)
                    var remembered1 = composer.rememberedValue()
                    if (stateChanged1 || remembered1 === Composer.Companion.Empty) {
                        remembered1 = MainActivityAmbuBilanAppClosure21x1x10x1x1x1x26x1(currentScreenState)
                        composer.updateRememberedValue(remembered1)
                    }
                    val goToXabcde = remembered1 as () -> Unit
                    composer.endReplaceGroup()
                    composer.startReplaceGroup(1164033003)
                    sourceInformation(composer, "CC(remember):MainActivity.kt#9igjgp")
                    val stateChanged2 = composer.changed(currentScreenState)
                    var remembered2 = composer.rememberedValue()
                    if (stateChanged2 || remembered2 === Composer.Companion.Empty) {
                        remembered2 = MainActivityAmbuBilanAppClosure21x1x10x1x1x1x27x1(currentScreenState)
                        composer.updateRememberedValue(remembered2)
                    }
                    val goToExamen = remembered2 as () -> Unit
                    composer.endReplaceGroup()
                    composer.startReplaceGroup(1164034777)
                    sourceInformation(composer, "CC(remember):MainActivity.kt#9igjgp")
                    val stateChanged3 = composer.changed(currentScreenState)
                    var remembered3 = composer.rememberedValue()
                    if (stateChanged3 || remembered3 === Composer.Companion.Empty) {
                        remembered3 = MainActivityAmbuBilanAppClosure21x1x10x1x1x1x28x1(currentScreenState)
                        composer.updateRememberedValue(remembered3)
                    }
                    val goToConstantesSeries = remembered3 as () -> Unit
                    composer.endReplaceGroup()
                    // The callbacks reach ConstantesScreen by position in the same order in which
                    // they were remembered.
                    ConstantesScreen(bilan, action, goToXabcde, goToExamen, goToConstantesSeries, composer, 8, 0)
                    composer.endReplaceGroup()
                }

                "constantes_series" -> {
                    // Vital series branch: the context, the current bilan, an action and one
                    // callback.
                    composer.startReplaceGroup(1164038618)
                    sourceInformation(composer, "9872@480342L32,9868@480136L264")
                    val bilan = bilanState.value
                    // The action is rebuilt on every run of this branch.
                    val action = MainActivityAmbuBilanAppClosure21x1x10x1x1x1x29(draftGeneration, bilanState, activeServiceState, appSecurePrefs, context)
                    composer.startReplaceGroup(1164044978)
                    sourceInformation(composer, "CC(remember):MainActivity.kt#9igjgp")
                    // The single callback is stored as goToConstantes.
                    val stateChanged1 = composer.changed(currentScreenState)
                    var remembered1 = composer.rememberedValue()
                    if (stateChanged1 || remembered1 === Composer.Companion.Empty) {
                        remembered1 = MainActivityAmbuBilanAppClosure21x1x10x1x1x1x30x1(currentScreenState)
                        composer.updateRememberedValue(remembered1)
                    }
                    val goToConstantes = remembered1 as () -> Unit
                    composer.endReplaceGroup()
                    // The context is passed first here, unlike ConstantesScreen, which takes no
                    // context.
                    VitalSeriesScreen(context, bilan, action, goToConstantes, composer, 72)
                    composer.endReplaceGroup()
                }

                "xabcde" -> {
                    // XABCDE branch: the bilan value, an action, one callback and the scores
                    // switch.
                    composer.startReplaceGroup(1164113352)
                    sourceInformation(composer, "9910@482518L29,9910@482477L86")
                    val bilan = bilanState.value
                    // A new action object is built from the five shared values on each run.
                    val action = MainActivityAmbuBilanAppClosure21x1x10x1x1x1x50(draftGeneration, bilanState, activeServiceState, appSecurePrefs, context)
                    composer.startReplaceGroup(1164114607)
                    sourceInformation(composer, "CC(remember):MainActivity.kt#9igjgp")
                    // The callback is stored as goToAccueil.
                    val stateChanged1 = composer.changed(currentScreenState)
                    var remembered1 = composer.rememberedValue()
                    if (stateChanged1 || remembered1 === Composer.Companion.Empty) {
                        remembered1 = MainActivityAmbuBilanAppClosure21x1x10x1x1x1x51x1(currentScreenState)
                        composer.updateRememberedValue(remembered1)
                    }
                    val goToAccueil = remembered1 as () -> Unit
                    composer.endReplaceGroup()
                    // The scores switch is passed through unchanged, so the screen gets the same
                    // value as the home screen.
                    XabcdeScreen(bilan, action, goToAccueil, scoresEnabled, composer, 8, 0)
                    composer.endReplaceGroup()
                }

                "scores" -> {
                    // The replace group opens and closes whatever scoresEnabled is. When the
                    // switch is false, the group stays empty: nothing is drawn, and the route
                    // remains "scores" because this branch does not call setCurrentScreen.
                    composer.startReplaceGroup(1727649686)
                    sourceInformation(composer, "9909@482410L29,9909@482369L71")
                    // The scores screen is only shown when scores are enabled.
                    if (scoresEnabled) {
                        // The bilan read, the action and the callback only exist while scores are
                        // enabled, so the remember group below is only created in that case.
                        val scoresBilan = bilanState.value
                        val scoresAction = MainActivityAmbuBilanAppClosure21x1x10x1x1x1x48(draftGeneration, bilanState, activeServiceState, appSecurePrefs, context)
                        composer.startReplaceGroup(1164111151)
                        sourceInformation(composer, "CC(remember):MainActivity.kt#9igjgp")
                        val stateChanged1 = composer.changed(currentScreenState)
                        var remembered1 = composer.rememberedValue()
                        if (stateChanged1 || remembered1 === Composer.Companion.Empty) {
                            remembered1 = MainActivityAmbuBilanAppClosure21x1x10x1x1x1x49x1(currentScreenState)
                            composer.updateRememberedValue(remembered1)
                        }
                        val goToScoresBack = remembered1 as () -> Unit
                        composer.endReplaceGroup()
                        // Receives the bilan value, the action and the back callback.
                        ScoresScreen(scoresBilan, scoresAction, goToScoresBack, composer, 8)
                    }
                    composer.endReplaceGroup()
                }

                "chronologie_detail" -> {
                    // Chronology branch: the bilan value, an action and one callback.
                    composer.startReplaceGroup(1164048595)
                    sourceInformation(composer, "9877@480619L29,9874@480449L225")
                    val bilan = bilanState.value
                    // The action is built on each run from the five shared values.
                    val action = MainActivityAmbuBilanAppClosure21x1x10x1x1x1x31(draftGeneration, bilanState, activeServiceState, appSecurePrefs, context)
                    composer.startReplaceGroup(1164053839)
                    sourceInformation(composer, "CC(remember):MainActivity.kt#9igjgp")
                    // The callback is stored as goToAccueil.
                    val stateChanged1 = composer.changed(currentScreenState)
                    var remembered1 = composer.rememberedValue()
                    if (stateChanged1 || remembered1 === Composer.Companion.Empty) {
                        remembered1 = MainActivityAmbuBilanAppClosure21x1x10x1x1x1x32x1(currentScreenState)
                        composer.updateRememberedValue(remembered1)
                    }
                    val goToAccueil = remembered1 as () -> Unit
                    composer.endReplaceGroup()
                    // The screen receives three values plus the composer.
                    InterventionChronologyScreen(bilan, action, goToAccueil, composer, 8)
                    composer.endReplaceGroup()
                }

                "traumatisme" -> {
                    // Trauma branch: the bilan value, an action and two callbacks, goToExamen and
                    // goToMateriel.
                    composer.startReplaceGroup(1164117648)
                    sourceInformation(composer, "9914@482764L28,9915@482835L30,9911@482605L286")
                    val bilan = bilanState.value
                    // Rebuilt on every run, not remembered.
                    val action = MainActivityAmbuBilanAppClosure21x1x10x1x1x1x52(draftGeneration, bilanState, activeServiceState, appSecurePrefs, context)
                    composer.startReplaceGroup(1164122478)
                    sourceInformation(composer, "CC(remember):MainActivity.kt#9igjgp")
                    // Each of the two callbacks has its own keyed remember group.
                    val stateChanged1 = composer.changed(currentScreenState)
                    var remembered1 = composer.rememberedValue()
                    if (stateChanged1 || remembered1 === Composer.Companion.Empty) {
                        remembered1 = MainActivityAmbuBilanAppClosure21x1x10x1x1x1x53x1(currentScreenState)
                        composer.updateRememberedValue(remembered1)
                    }
                    val goToExamen = remembered1 as () -> Unit
                    composer.endReplaceGroup()
                    composer.startReplaceGroup(1164124752)
                    sourceInformation(composer, "CC(remember):MainActivity.kt#9igjgp")
                    val stateChanged2 = composer.changed(currentScreenState)
                    var remembered2 = composer.rememberedValue()
                    if (stateChanged2 || remembered2 === Composer.Companion.Empty) {
                        remembered2 = MainActivityAmbuBilanAppClosure21x1x10x1x1x1x54x1(currentScreenState)
                        composer.updateRememberedValue(remembered2)
                    }
                    val goToMateriel = remembered2 as () -> Unit
                    composer.endReplaceGroup()
                    // goToExamen is passed before goToMateriel.
                    TraumatismeScreen(bilan, action, goToExamen, goToMateriel, composer, 8)
                    composer.endReplaceGroup()
                }

                "materiel" -> {
                    // Equipment branch: the bilan value, an action and two callbacks,
                    // goToTraumatisme and goToPle.
                    composer.startReplaceGroup(1164127976)
                    sourceInformation(composer, "9919@483030L33,9920@483093L25,9917@482930L214")
                    val bilan = bilanState.value
                    // A new action instance is built on each run.
                    val action = MainActivityAmbuBilanAppClosure21x1x10x1x1x1x55(draftGeneration, bilanState, activeServiceState, appSecurePrefs, context)
                    composer.startReplaceGroup(1164130995)
                    sourceInformation(composer, "CC(remember):MainActivity.kt#9igjgp")
                    // Both callbacks are remembered against the route holder.
                    val stateChanged1 = composer.changed(currentScreenState)
                    var remembered1 = composer.rememberedValue()
                    if (stateChanged1 || remembered1 === Composer.Companion.Empty) {
                        remembered1 = MainActivityAmbuBilanAppClosure21x1x10x1x1x1x56x1(currentScreenState)
                        composer.updateRememberedValue(remembered1)
                    }
                    val goToTraumatisme = remembered1 as () -> Unit
                    composer.endReplaceGroup()
                    composer.startReplaceGroup(1164133003)
                    sourceInformation(composer, "CC(remember):MainActivity.kt#9igjgp")
                    val stateChanged2 = composer.changed(currentScreenState)
                    var remembered2 = composer.rememberedValue()
                    if (stateChanged2 || remembered2 === Composer.Companion.Empty) {
                        remembered2 = MainActivityAmbuBilanAppClosure21x1x10x1x1x1x57x1(currentScreenState)
                        composer.updateRememberedValue(remembered2)
                    }
                    val goToPle = remembered2 as () -> Unit
                    composer.endReplaceGroup()
                    // The callbacks are passed in the order in which they were remembered.
                    MaterielScreen(bilan, action, goToTraumatisme, goToPle, composer, 8)
                    composer.endReplaceGroup()
                }

                "oxygenotherapie" -> {
                    // Oxygen therapy branch: the bilan value, an action and two callbacks, goToPle
                    // and goToTs.
                    composer.startReplaceGroup(1164144358)
                    sourceInformation(composer, "9929@483549L25,9930@483604L24,9927@483442L212")
                    val bilan = bilanState.value
                    // Built anew on each run from the shared values.
                    val action = MainActivityAmbuBilanAppClosure21x1x10x1x1x1x61(draftGeneration, bilanState, activeServiceState, appSecurePrefs, context)
                    composer.startReplaceGroup(1164147595)
                    sourceInformation(composer, "CC(remember):MainActivity.kt#9igjgp")
                    // Each callback is stored in its own keyed group.
                    val stateChanged1 = composer.changed(currentScreenState)
                    var remembered1 = composer.rememberedValue()
                    if (stateChanged1 || remembered1 === Composer.Companion.Empty) {
                        remembered1 = MainActivityAmbuBilanAppClosure21x1x10x1x1x1x62x1(currentScreenState)
                        composer.updateRememberedValue(remembered1)
                    }
                    val goToPle = remembered1 as () -> Unit
                    composer.endReplaceGroup()
                    composer.startReplaceGroup(1164149354)
                    sourceInformation(composer, "CC(remember):MainActivity.kt#9igjgp")
                    val stateChanged2 = composer.changed(currentScreenState)
                    var remembered2 = composer.rememberedValue()
                    if (stateChanged2 || remembered2 === Composer.Companion.Empty) {
                        remembered2 = MainActivityAmbuBilanAppClosure21x1x10x1x1x1x63x1(currentScreenState)
                        composer.updateRememberedValue(remembered2)
                    }
                    val goToTs = remembered2 as () -> Unit
                    composer.endReplaceGroup()
                    // goToPle is passed before goToTs.
                    OxygenotherapieScreen(bilan, action, goToPle, goToTs, composer, 8)
                    composer.endReplaceGroup()
                }

                "ts" -> {
                    // Branch for the "ts" route: the bilan value, an action and two callbacks,
                    // goToOxygenotherapie and goToPhotos.
                    composer.startReplaceGroup(1164152201)
                    sourceInformation(composer, "9934@483781L37,9935@483848L28,9932@483687L215")
                    val bilan = bilanState.value
                    // The action is rebuilt on each run.
                    val action = MainActivityAmbuBilanAppClosure21x1x10x1x1x1x64(draftGeneration, bilanState, activeServiceState, appSecurePrefs, context)
                    composer.startReplaceGroup(1164155031)
                    sourceInformation(composer, "CC(remember):MainActivity.kt#9igjgp")
                    // Both callbacks follow the same remember pattern keyed on the route holder.
                    val stateChanged1 = composer.changed(currentScreenState)
                    var remembered1 = composer.rememberedValue()
                    if (stateChanged1 || remembered1 === Composer.Companion.Empty) {
                        remembered1 = MainActivityAmbuBilanAppClosure21x1x10x1x1x1x65x1(currentScreenState)
                        composer.updateRememberedValue(remembered1)
                    }
                    val goToOxygenotherapie = remembered1 as () -> Unit
                    composer.endReplaceGroup()
                    composer.startReplaceGroup(1164157166)
                    sourceInformation(composer, "CC(remember):MainActivity.kt#9igjgp")
                    val stateChanged2 = composer.changed(currentScreenState)
                    var remembered2 = composer.rememberedValue()
                    if (stateChanged2 || remembered2 === Composer.Companion.Empty) {
                        remembered2 = MainActivityAmbuBilanAppClosure21x1x10x1x1x1x66x1(currentScreenState)
                        composer.updateRememberedValue(remembered2)
                    }
                    val goToPhotos = remembered2 as () -> Unit
                    composer.endReplaceGroup()
                    // The callbacks are passed in the order in which they were remembered.
                    TSScreen(bilan, action, goToOxygenotherapie, goToPhotos, composer, 8)
                    composer.endReplaceGroup()
                }

                "photos" -> {
                    // Photos branch: the context, the bilan value, an action and two callbacks.
                    composer.startReplaceGroup(1164160268)
                    sourceInformation(composer, "9939@484046L24,9940@484100L31,9937@483939L218")
                    val photosBilan = bilanState.value
                    // The action is created on each run from the five shared values.
                    val photosAction = MainActivityAmbuBilanAppClosure21x1x10x1x1x1x67(draftGeneration, bilanState, activeServiceState, appSecurePrefs, context)
                    composer.startReplaceGroup(1164163498)
                    sourceInformation(composer, "CC(remember):MainActivity.kt#9igjgp")
                    // The callbacks are stored as goToPhotosBack and goToPhotosNext.
                    val stateChanged1 = composer.changed(currentScreenState)
                    var remembered1 = composer.rememberedValue()
                    if (stateChanged1 || remembered1 === Composer.Companion.Empty) {
                        remembered1 = MainActivityAmbuBilanAppClosure21x1x10x1x1x1x68x1(currentScreenState)
                        composer.updateRememberedValue(remembered1)
                    }
                    val goToPhotosBack = remembered1 as () -> Unit
                    composer.endReplaceGroup()
                    composer.startReplaceGroup(1164165233)
                    sourceInformation(composer, "CC(remember):MainActivity.kt#9igjgp")
                    val stateChanged2 = composer.changed(currentScreenState)
                    var remembered2 = composer.rememberedValue()
                    if (stateChanged2 || remembered2 === Composer.Companion.Empty) {
                        remembered2 = MainActivityAmbuBilanAppClosure21x1x10x1x1x1x69x1(currentScreenState)
                        composer.updateRememberedValue(remembered2)
                    }
                    val goToPhotosNext = remembered2 as () -> Unit
                    composer.endReplaceGroup()
                    // Unlike most bilan screens, this one also receives the context.
                    PhotosScreen(context, photosBilan, photosAction, goToPhotosBack, goToPhotosNext, composer, 72)
                    composer.endReplaceGroup()
                }

                "ple" -> {
                    // Branch for the "ple" route: the bilan value, an action and two callbacks,
                    // goToMateriel and goToOxygenotherapie.
                    composer.startReplaceGroup(1164135916)
                    sourceInformation(composer, "9924@483273L30,9925@483333L37,9922@483178L218")
                    val bilan = bilanState.value
                    // A new action instance is built on each run.
                    val action = MainActivityAmbuBilanAppClosure21x1x10x1x1x1x58(draftGeneration, bilanState, activeServiceState, appSecurePrefs, context)
                    composer.startReplaceGroup(1164138768)
                    sourceInformation(composer, "CC(remember):MainActivity.kt#9igjgp")
                    // Each callback lives in its own keyed remember group.
                    val stateChanged1 = composer.changed(currentScreenState)
                    var remembered1 = composer.rememberedValue()
                    if (stateChanged1 || remembered1 === Composer.Companion.Empty) {
                        remembered1 = MainActivityAmbuBilanAppClosure21x1x10x1x1x1x59x1(currentScreenState)
                        composer.updateRememberedValue(remembered1)
                    }
                    val goToMateriel = remembered1 as () -> Unit
                    composer.endReplaceGroup()
                    composer.startReplaceGroup(1164140695)
                    sourceInformation(composer, "CC(remember):MainActivity.kt#9igjgp")
                    val stateChanged2 = composer.changed(currentScreenState)
                    var remembered2 = composer.rememberedValue()
                    if (stateChanged2 || remembered2 === Composer.Companion.Empty) {
                        remembered2 = MainActivityAmbuBilanAppClosure21x1x10x1x1x1x60x1(currentScreenState)
                        composer.updateRememberedValue(remembered2)
                    }
                    val goToOxygenotherapie = remembered2 as () -> Unit
                    composer.endReplaceGroup()
                    // goToMateriel is passed before goToOxygenotherapie.
                    PLEScreen(bilan, action, goToMateriel, goToOxygenotherapie, composer, 8)
                    composer.endReplaceGroup()
                }

                "avc" -> {
                    // Stroke branch: the bilan value, an action and two callbacks, goToExamen and
                    // goToConvulsions.
                    composer.startReplaceGroup(1164065546)
                    sourceInformation(composer, "9886@481074L32,9887@481136L33,9884@480979L216")
                    val bilan = bilanState.value
                    // Rebuilt on each run from the shared values.
                    val action = MainActivityAmbuBilanAppClosure21x1x10x1x1x1x35(draftGeneration, bilanState, activeServiceState, appSecurePrefs, context)
                    composer.startReplaceGroup(1164068402)
                    sourceInformation(composer, "CC(remember):MainActivity.kt#9igjgp")
                    // Both callbacks are remembered against currentScreenState.
                    val stateChanged1 = composer.changed(currentScreenState)
                    var remembered1 = composer.rememberedValue()
                    if (stateChanged1 || remembered1 === Composer.Companion.Empty) {
                        remembered1 = MainActivityAmbuBilanAppClosure21x1x10x1x1x1x36x1(currentScreenState)
                        composer.updateRememberedValue(remembered1)
                    }
                    val goToExamen = remembered1 as () -> Unit
                    composer.endReplaceGroup()
                    composer.startReplaceGroup(1164070387)
                    sourceInformation(composer, "CC(remember):MainActivity.kt#9igjgp")
                    val stateChanged2 = composer.changed(currentScreenState)
                    var remembered2 = composer.rememberedValue()
                    if (stateChanged2 || remembered2 === Composer.Companion.Empty) {
                        remembered2 = MainActivityAmbuBilanAppClosure21x1x10x1x1x1x37x1(currentScreenState)
                        composer.updateRememberedValue(remembered2)
                    }
                    val goToConvulsions = remembered2 as () -> Unit
                    composer.endReplaceGroup()
                    // The callbacks are passed in the order in which they were remembered.
                    AvcScreen(bilan, action, goToExamen, goToConvulsions, composer, 8)
                    composer.endReplaceGroup()
                }

                "arret_cardiaque" -> {
                    // Cardiac arrest branch: the bilan value, an action and two callbacks,
                    // goToConstantes and goToExamen.
                    composer.startReplaceGroup(1164082187)
                    sourceInformation(composer, "9899@481742L32,9900@481817L28,9894@481494L377")
                    val bilan = bilanState.value
                    // The action is built on each run.
                    val action = MainActivityAmbuBilanAppClosure21x1x10x1x1x1x41(draftGeneration, bilanState, activeServiceState, appSecurePrefs, context)
                    composer.startReplaceGroup(1164089778)
                    sourceInformation(composer, "CC(remember):MainActivity.kt#9igjgp")
                    // Each callback has its own keyed group.
                    val stateChanged1 = composer.changed(currentScreenState)
                    var remembered1 = composer.rememberedValue()
                    if (stateChanged1 || remembered1 === Composer.Companion.Empty) {
                        remembered1 = MainActivityAmbuBilanAppClosure21x1x10x1x1x1x42x1(currentScreenState)
                        composer.updateRememberedValue(remembered1)
                    }
                    val goToConstantes = remembered1 as () -> Unit
                    composer.endReplaceGroup()
                    composer.startReplaceGroup(1164092174)
                    sourceInformation(composer, "CC(remember):MainActivity.kt#9igjgp")
                    val stateChanged2 = composer.changed(currentScreenState)
                    var remembered2 = composer.rememberedValue()
                    if (stateChanged2 || remembered2 === Composer.Companion.Empty) {
                        remembered2 = MainActivityAmbuBilanAppClosure21x1x10x1x1x1x43x1(currentScreenState)
                        composer.updateRememberedValue(remembered2)
                    }
                    val goToExamen = remembered2 as () -> Unit
                    composer.endReplaceGroup()
                    // goToConstantes is passed before goToExamen.
                    ArretCardiaqueScreen(bilan, action, goToConstantes, goToExamen, composer, 8)
                    composer.endReplaceGroup()
                }

                "convulsions" -> {
                    // Seizure branch: the bilan value, an action and two callbacks, goToAvc and
                    // goToExamen.
                    composer.startReplaceGroup(1164073797)
                    sourceInformation(composer, "9891@481339L25,9892@481394L28,9889@481237L211")
                    val bilan = bilanState.value
                    // A new action is created on every run.
                    val action = MainActivityAmbuBilanAppClosure21x1x10x1x1x1x38(draftGeneration, bilanState, activeServiceState, appSecurePrefs, context)
                    composer.startReplaceGroup(1164076875)
                    sourceInformation(composer, "CC(remember):MainActivity.kt#9igjgp")
                    // Both callbacks follow the shared remember pattern.
                    val stateChanged1 = composer.changed(currentScreenState)
                    var remembered1 = composer.rememberedValue()
                    if (stateChanged1 || remembered1 === Composer.Companion.Empty) {
                        remembered1 = MainActivityAmbuBilanAppClosure21x1x10x1x1x1x39x1(currentScreenState)
                        composer.updateRememberedValue(remembered1)
                    }
                    val goToAvc = remembered1 as () -> Unit
                    composer.endReplaceGroup()
                    composer.startReplaceGroup(1164078638)
                    sourceInformation(composer, "CC(remember):MainActivity.kt#9igjgp")
                    val stateChanged2 = composer.changed(currentScreenState)
                    var remembered2 = composer.rememberedValue()
                    if (stateChanged2 || remembered2 === Composer.Companion.Empty) {
                        remembered2 = MainActivityAmbuBilanAppClosure21x1x10x1x1x1x40x1(currentScreenState)
                        composer.updateRememberedValue(remembered2)
                    }
                    val goToExamen = remembered2 as () -> Unit
                    composer.endReplaceGroup()
                    // The callbacks are passed in the order in which they were remembered.
                    ConvulsionScreen(bilan, action, goToAvc, goToExamen, composer, 8)
                    composer.endReplaceGroup()
                }

                "obstetrique" -> {
                    // Obstetrics branch: the bilan value, an action and two callbacks, goToExamen
                    // and goToGynecologie.
                    composer.startReplaceGroup(1164168590)
                    sourceInformation(composer, "9944@484302L28,9945@484360L33,9942@484199L220")
                    val bilan = bilanState.value
                    // Rebuilt on each run from the five shared values.
                    val action = MainActivityAmbuBilanAppClosure21x1x10x1x1x1x70(draftGeneration, bilanState, activeServiceState, appSecurePrefs, context)
                    composer.startReplaceGroup(1164171694)
                    sourceInformation(composer, "CC(remember):MainActivity.kt#9igjgp")
                    // Each callback is stored in its own keyed group.
                    val stateChanged1 = composer.changed(currentScreenState)
                    var remembered1 = composer.rememberedValue()
                    if (stateChanged1 || remembered1 === Composer.Companion.Empty) {
                        remembered1 = MainActivityAmbuBilanAppClosure21x1x10x1x1x1x71x1(currentScreenState)
                        composer.updateRememberedValue(remembered1)
                    }
                    val goToExamen = remembered1 as () -> Unit
                    composer.endReplaceGroup()
                    composer.startReplaceGroup(1164173555)
                    sourceInformation(composer, "CC(remember):MainActivity.kt#9igjgp")
                    val stateChanged2 = composer.changed(currentScreenState)
                    var remembered2 = composer.rememberedValue()
                    if (stateChanged2 || remembered2 === Composer.Companion.Empty) {
                        remembered2 = MainActivityAmbuBilanAppClosure21x1x10x1x1x1x72x1(currentScreenState)
                        composer.updateRememberedValue(remembered2)
                    }
                    val goToGynecologie = remembered2 as () -> Unit
                    composer.endReplaceGroup()
                    // goToExamen is passed before goToGynecologie.
                    ObstetriqueScreen(bilan, action, goToExamen, goToGynecologie, composer, 8)
                    composer.endReplaceGroup()
                }

                "synthese" -> {
                    // Summary branch: no action object is built, so the screen gets only the bilan
                    // value and three callbacks.
                    composer.startReplaceGroup(1164218840)
                    sourceInformation(composer, "9973@485847L31,9974@485908L31,9975@485969L35,9971@485768L262")
                    val bilan = bilanState.value
                    composer.startReplaceGroup(1164221137)
                    sourceInformation(composer, "CC(remember):MainActivity.kt#9igjgp")
                    // The callbacks are remembered in the order goToTransport, goToSignature,
                    // goToSyntheseSamu.
                    val stateChanged1 = composer.changed(currentScreenState)
                    var remembered1 = composer.rememberedValue()
                    if (stateChanged1 || remembered1 === Composer.Companion.Empty) {
                        remembered1 = MainActivityAmbuBilanAppClosure21x1x10x1x1x1x85x1(currentScreenState)
                        composer.updateRememberedValue(remembered1)
                    }
                    val goToTransport = remembered1 as () -> Unit
                    composer.endReplaceGroup()
                    composer.startReplaceGroup(1164223089)
                    sourceInformation(composer, "CC(remember):MainActivity.kt#9igjgp")
                    val stateChanged2 = composer.changed(currentScreenState)
                    var remembered2 = composer.rememberedValue()
                    if (stateChanged2 || remembered2 === Composer.Companion.Empty) {
                        remembered2 = MainActivityAmbuBilanAppClosure21x1x10x1x1x1x86x1(currentScreenState)
                        composer.updateRememberedValue(remembered2)
                    }
                    val goToSignature = remembered2 as () -> Unit
                    composer.endReplaceGroup()
                    composer.startReplaceGroup(1164225045)
                    sourceInformation(composer, "CC(remember):MainActivity.kt#9igjgp")
                    val stateChanged3 = composer.changed(currentScreenState)
                    var remembered3 = composer.rememberedValue()
                    if (stateChanged3 || remembered3 === Composer.Companion.Empty) {
                        remembered3 = MainActivityAmbuBilanAppClosure21x1x10x1x1x1x87x1(currentScreenState)
                        composer.updateRememberedValue(remembered3)
                    }
                    val goToSyntheseSamu = remembered3 as () -> Unit
                    composer.endReplaceGroup()
                    // Passed by position in that same order.
                    SyntheseScreen(bilan, goToTransport, goToSignature, goToSyntheseSamu, composer, 8)
                    composer.endReplaceGroup()
                }

                "apparence" -> {
                    // Theme gallery branch: it reads the applied theme and the preview theme
                    // instead of the bilan, so a change to either theme holder runs this body
                    // again while the route is shown.
                    composer.startReplaceGroup(1163877458)
                    sourceInformation(composer, "9784@475274L138,9793@475821L36,9781@475083L800")
                    val currentAppliedThemeConfig = appliedThemeConfigState.value
                    val currentPreviewThemeConfig = previewThemeConfigState.value
                    // The id is null when no preview theme is set, and the previewed theme's id
                    // otherwise.
                    val themeId = currentPreviewThemeConfig?.themeId
                    composer.startReplaceGroup(1163882908)
                    sourceInformation(composer, "CC(remember):MainActivity.kt#9igjgp")
                    // Unlike the other callbacks, this one is remembered only on first insertion
                    // and is not re-checked against any holder. It is created once when this
                    // branch's group is inserted, and rebuilt when the route leaves and returns or
                    // when draftGeneration changes.
                    var remembered1 = composer.rememberedValue()
                    if (remembered1 === Composer.Companion.Empty) {
                        remembered1 = MainActivityAmbuBilanAppClosure21x1x10x1x1x1x5x1(appliedThemeConfigState, previewThemeConfigState)
                        composer.updateRememberedValue(remembered1)
                    }
                    // The preview callback takes one argument and captures both theme holders.
                    val onPreviewTheme = remembered1 as (Any?) -> Unit
                    composer.endReplaceGroup()
                    // The apply action is built on every run and captures the secure preferences
                    // and both theme holders.
                    val applyPreviewTheme = MainActivityAmbuBilanAppClosure21x1x10x1x1x1x6(appSecurePrefs, appliedThemeConfigState, previewThemeConfigState)
                    composer.startReplaceGroup(1163900310)
                    sourceInformation(composer, "CC(remember):MainActivity.kt#9igjgp")
                    // The back callback follows the usual pattern keyed on currentScreenState.
                    val stateChanged2 = composer.changed(currentScreenState)
                    var remembered2 = composer.rememberedValue()
                    if (stateChanged2 || remembered2 === Composer.Companion.Empty) {
                        remembered2 = MainActivityAmbuBilanAppClosure21x1x10x1x1x1x7x1(currentScreenState)
                        composer.updateRememberedValue(remembered2)
                    }
                    val goToAutresModules = remembered2 as () -> Unit
                    composer.endReplaceGroup()
                    // The screen receives the applied config value and the preview id, which may
                    // be null, rather than the holders.
                    ThemeGalleryScreen(
                        currentAppliedThemeConfig,
                        themeId,
                        onPreviewTheme,
                        applyPreviewTheme,
                        goToAutresModules,
                        composer,
                        384,
                    )
                    composer.endReplaceGroup()
                }

                "historique" -> {
                    // History branch: the context and one remembered callback only.
                    composer.startReplaceGroup(1164290863)
                    sourceInformation(composer, "10009@488124L29,10007@488022L157")
                    composer.startReplaceGroup(1164293999)
                    sourceInformation(composer, "CC(remember):MainActivity.kt#9igjgp")
                    // The callback is stored as goToAccueil.
                    val stateChanged1 = composer.changed(currentScreenState)
                    var remembered1 = composer.rememberedValue()
                    if (stateChanged1 || remembered1 === Composer.Companion.Empty) {
                        remembered1 = MainActivityAmbuBilanAppClosure21x1x10x1x1x1x99x1(currentScreenState)
                        composer.updateRememberedValue(remembered1)
                    }
                    val goToAccueil = remembered1 as () -> Unit
                    composer.endReplaceGroup()
                    // No bilan or service value is read on this path.
                    HistoriqueScreen(context, goToAccueil, composer, 8)
                    composer.endReplaceGroup()
                }

                "brouillons" -> {
                    // Drafts branch: builds two draft actions and one callback, and reads no state
                    // value itself.
                    composer.startReplaceGroup(1164271631)
                    sourceInformation(composer, "10005@487926L29,9998@487408L573")
                    // The continue action captures the active draft generation holder, the bilan
                    // and service holders, the preferences, the context and the route holder, but
                    // not draftGeneration.
                    val continueDraftAction = MainActivityAmbuBilanAppClosure21x1x10x1x1x1x96(activeDraftGenerationState, bilanState, activeServiceState, appSecurePrefs, context, currentScreenState)
                    // The create action captures the same holders in a different order, with the
                    // context first; keep each constructor's order when editing.
                    val createDraftAction = MainActivityAmbuBilanAppClosure21x1x10x1x1x1x97(context, activeServiceState, activeDraftGenerationState, bilanState, appSecurePrefs, currentScreenState)
                    composer.startReplaceGroup(1164287663)
                    sourceInformation(composer, "CC(remember):MainActivity.kt#9igjgp")
                    // The single callback is stored as goToAccueil.
                    val stateChanged1 = composer.changed(currentScreenState)
                    var remembered1 = composer.rememberedValue()
                    if (stateChanged1 || remembered1 === Composer.Companion.Empty) {
                        remembered1 = MainActivityAmbuBilanAppClosure21x1x10x1x1x1x98x1(currentScreenState)
                        composer.updateRememberedValue(remembered1)
                    }
                    val goToAccueil = remembered1 as () -> Unit
                    composer.endReplaceGroup()
                    // The two actions are passed before the callback, following the context.
                    BrouillonsScreen(context, continueDraftAction, createDraftAction, goToAccueil, composer, 8)
                    composer.endReplaceGroup()
                }

                "refus_transport" -> {
                    // Transport refusal branch: the bilan value, an action and two callbacks,
                    // goToTransport and goToSignature.
                    composer.startReplaceGroup(1164189592)
                    sourceInformation(composer, "9957@485015L31,9958@485090L31,9954@484853L294")
                    val bilan = bilanState.value
                    // A new action is built on each run from the shared values.
                    val action = MainActivityAmbuBilanAppClosure21x1x10x1x1x1x78(draftGeneration, bilanState, activeServiceState, appSecurePrefs, context)
                    composer.startReplaceGroup(1164194513)
                    sourceInformation(composer, "CC(remember):MainActivity.kt#9igjgp")
                    // Each callback is remembered in its own keyed group.
                    val stateChanged1 = composer.changed(currentScreenState)
                    var remembered1 = composer.rememberedValue()
                    if (stateChanged1 || remembered1 === Composer.Companion.Empty) {
                        remembered1 = MainActivityAmbuBilanAppClosure21x1x10x1x1x1x79x1(currentScreenState)
                        composer.updateRememberedValue(remembered1)
                    }
                    val goToTransport = remembered1 as () -> Unit
                    composer.endReplaceGroup()
                    composer.startReplaceGroup(1164196913)
                    sourceInformation(composer, "CC(remember):MainActivity.kt#9igjgp")
                    val stateChanged2 = composer.changed(currentScreenState)
                    var remembered2 = composer.rememberedValue()
                    if (stateChanged2 || remembered2 === Composer.Companion.Empty) {
                        remembered2 = MainActivityAmbuBilanAppClosure21x1x10x1x1x1x80x1(currentScreenState)
                        composer.updateRememberedValue(remembered2)
                    }
                    val goToSignature = remembered2 as () -> Unit
                    composer.endReplaceGroup()
                    // goToTransport is passed before goToSignature.
                    RefusTransportScreen(bilan, action, goToTransport, goToSignature, composer, 8)
                    composer.endReplaceGroup()
                }

                "patient_absent" -> {
                    // Absent patient branch: the same shape as the refusal branch, with its own
                    // action and two callbacks.
                    composer.startReplaceGroup(1164200439)
                    sourceInformation(composer, "9963@485353L31,9964@485428L31,9960@485192L293")
                    val bilan = bilanState.value
                    // Rebuilt on each run, not remembered.
                    val action = MainActivityAmbuBilanAppClosure21x1x10x1x1x1x81(draftGeneration, bilanState, activeServiceState, appSecurePrefs, context)
                    composer.startReplaceGroup(1164205329)
                    sourceInformation(composer, "CC(remember):MainActivity.kt#9igjgp")
                    // The callbacks are stored as goToTransport and goToSignature.
                    val stateChanged1 = composer.changed(currentScreenState)
                    var remembered1 = composer.rememberedValue()
                    if (stateChanged1 || remembered1 === Composer.Companion.Empty) {
                        remembered1 = MainActivityAmbuBilanAppClosure21x1x10x1x1x1x82x1(currentScreenState)
                        composer.updateRememberedValue(remembered1)
                    }
                    val goToTransport = remembered1 as () -> Unit
                    composer.endReplaceGroup()
                    composer.startReplaceGroup(1164207729)
                    sourceInformation(composer, "CC(remember):MainActivity.kt#9igjgp")
                    val stateChanged2 = composer.changed(currentScreenState)
                    var remembered2 = composer.rememberedValue()
                    if (stateChanged2 || remembered2 === Composer.Companion.Empty) {
                        remembered2 = MainActivityAmbuBilanAppClosure21x1x10x1x1x1x83x1(currentScreenState)
                        composer.updateRememberedValue(remembered2)
                    }
                    val goToSignature = remembered2 as () -> Unit
                    composer.endReplaceGroup()
                    // The callbacks are passed in the order in which they were remembered.
                    PatientAbsentScreen(bilan, action, goToTransport, goToSignature, composer, 8)
                    composer.endReplaceGroup()
                }

                "feuille_route" -> {
                    // Route sheet branch: the context, the bilan value and one callback, with no
                    // action object.
                    composer.startReplaceGroup(1164211130)
                    sourceInformation(composer, "9969@485674L29,9966@485529L200")
                    val bilan = bilanState.value
                    composer.startReplaceGroup(1164215599)
                    sourceInformation(composer, "CC(remember):MainActivity.kt#9igjgp")
                    // The single callback is stored as goToAccueil.
                    val stateChanged1 = composer.changed(currentScreenState)
                    var remembered1 = composer.rememberedValue()
                    if (stateChanged1 || remembered1 === Composer.Companion.Empty) {
                        remembered1 = MainActivityAmbuBilanAppClosure21x1x10x1x1x1x84x1(currentScreenState)
                        composer.updateRememberedValue(remembered1)
                    }
                    val goToAccueil = remembered1 as () -> Unit
                    composer.endReplaceGroup()
                    // Reads the bilan value, so bilan changes run this body again while the sheet
                    // is shown.
                    RouteSheetScreen(context, bilan, goToAccueil, composer, 72)
                    composer.endReplaceGroup()
                }

                "patient" -> {
                    // Patient branch: an action, one remembered callback and a second closure
                    // built inline.
                    composer.startReplaceGroup(1164008968)
                    sourceInformation(composer, "9853@479299L29,9851@479200L566")
                    val bilan = bilanState.value
                    // The action is built on each run from the five shared values.
                    val action = MainActivityAmbuBilanAppClosure21x1x10x1x1x1x22(draftGeneration, bilanState, activeServiceState, appSecurePrefs, context)
                    composer.startReplaceGroup(1164011599)
                    sourceInformation(composer, "CC(remember):MainActivity.kt#9igjgp")
                    // The remembered callback is held as goToMission.
                    val stateChanged1 = composer.changed(currentScreenState)
                    var remembered1 = composer.rememberedValue()
                    if (stateChanged1 || remembered1 === Composer.Companion.Empty) {
                        remembered1 = MainActivityAmbuBilanAppClosure21x1x10x1x1x1x23x1(currentScreenState)
                        composer.updateRememberedValue(remembered1)
                    }
                    val goToMission = remembered1 as () -> Unit
                    composer.endReplaceGroup()
                    // The inline closure is built on every run and captures the context, the bilan
                    // holder and the route holder; draftGeneration is also passed to the screen as
                    // a value.
                    PatientScreen(bilan, action, goToMission, MainActivityAmbuBilanAppClosure21x1x10x1x1x1x24(context, bilanState, currentScreenState), draftGeneration, composer, 8)
                    composer.endReplaceGroup()
                }

                "mission" -> {
                    // Mission branch: an action, one remembered callback and a second closure
                    // built inline.
                    composer.startReplaceGroup(1163985486)
                    sourceInformation(composer, "9841@478561L29,9839@478462L700")
                    val bilan = bilanState.value
                    // The action is built on each run from the five shared values.
                    val action = MainActivityAmbuBilanAppClosure21x1x10x1x1x1x19(draftGeneration, bilanState, activeServiceState, appSecurePrefs, context)
                    composer.startReplaceGroup(1163987983)
                    sourceInformation(composer, "CC(remember):MainActivity.kt#9igjgp")
                    // The remembered callback is held as goToAccueil.
                    val stateChanged1 = composer.changed(currentScreenState)
                    var remembered1 = composer.rememberedValue()
                    if (stateChanged1 || remembered1 === Composer.Companion.Empty) {
                        remembered1 = MainActivityAmbuBilanAppClosure21x1x10x1x1x1x20x1(currentScreenState)
                        composer.updateRememberedValue(remembered1)
                    }
                    val goToAccueil = remembered1 as () -> Unit
                    composer.endReplaceGroup()
                    // The inline closure is rebuilt on every run. It captures the context, the
                    // bilan holder, draftGeneration, the service holder, the preferences and the
                    // route holder.
                    MissionScreen(bilan, action, goToAccueil, MainActivityAmbuBilanAppClosure21x1x10x1x1x1x21(context, bilanState, draftGeneration, activeServiceState, appSecurePrefs, currentScreenState), composer, 8)
                    composer.endReplaceGroup()
                }

                "envois_attente" -> {
                    // Pending sends branch: the context and one remembered callback only.
                    composer.startReplaceGroup(1164297332)
                    sourceInformation(composer, "10013@488331L29,10011@488224L162")
                    composer.startReplaceGroup(1164300623)
                    sourceInformation(composer, "CC(remember):MainActivity.kt#9igjgp")
                    // The callback is stored as goToAccueil.
                    val stateChanged1 = composer.changed(currentScreenState)
                    var remembered1 = composer.rememberedValue()
                    if (stateChanged1 || remembered1 === Composer.Companion.Empty) {
                        remembered1 = MainActivityAmbuBilanAppClosure21x1x10x1x1x1x100x1(currentScreenState)
                        composer.updateRememberedValue(remembered1)
                    }
                    val goToAccueil = remembered1 as () -> Unit
                    composer.endReplaceGroup()
                    // No bilan or service value is read here.
                    EnvoisEnAttenteScreen(context, goToAccueil, composer, 8)
                    composer.endReplaceGroup()
                }

                else -> {
                    // Any route not listed above lands here, for example "inconnu" or "Accueil"
                    // with a capital letter. This branch draws nothing in the box.
                    composer.startReplaceGroup(1733959984)
                    // Hands the route holder and "accueil" to setCurrentScreen, so that route is
                    // what gets passed along for any unrecognized string.
                    setCurrentScreen(currentScreenState, "accueil")
                    composer.endReplaceGroup()
                }
            }
        }
        // Closes the movable group keyed by draftGeneration; it has to close before the markers
        // and the node opened earlier.
        composer.endMovableGroup()
        // Closes the main activity marker, the last one opened.
        sourceInformationMarkerEnd(composer)
        // Closes the Box content marker.
        sourceInformationMarkerEnd(composer)
        // Ends the node started by startReusableNode, after all groups opened inside it have been
        // closed.
        composer.endNode()
        // Closes the reusable node marker.
        sourceInformationMarkerEnd(composer)
        // Closes the layout marker.
        sourceInformationMarkerEnd(composer)
        // Closes the Box marker, the first one opened on the way in.
        sourceInformationMarkerEnd(composer)
        // Ends the trace section under the same check that opened it.
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
