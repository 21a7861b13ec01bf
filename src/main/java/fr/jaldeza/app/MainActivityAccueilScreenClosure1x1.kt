/*
 * Renders the home dashboard as a composable lambda object that receives the BoxWithConstraints
 * scope and picks a three-column row or a single stacked column from the measured width. The
 * record in bilan is passed read-only to every panel. Edits come back through onChange, and all
 * navigation goes through onNavigate with a route string. One ScrollState drives the outer column
 * and is also handed to the module grid. Below either layout, a heading, a filtered module grid
 * and a bottom bar always follow.
 */
package fr.jaldeza.app

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Implements a Composable function type, so an instance can be passed straight as the content
 * lambda of BoxWithConstraints; all inputs are fixed at construction.
 */
internal class MainActivityAccueilScreenClosure1x1(
    private val scroll: ScrollState,
    private val bilan: BilanData,
    private val activeService: ActiveAmbuService?,
    private val onNavigate: (String) -> Unit,
    private val onChange: (BilanData) -> Unit,
    private val principal: List<HomeModuleTile>,
    private val scoresEnabled: Boolean,
) : @Composable (BoxWithConstraintsScope) -> Unit {
    @Composable
    override fun invoke(boxScope: BoxWithConstraintsScope) {
        // Two-column layout once the available width reaches 760dp
        val wide = boxScope.maxWidth >= 760.dp
        // verticalScroll comes before padding, so the 10dp padding lies inside the scrolled
        // content and scrolls with it.
        Column(
            modifier = Modifier.fillMaxSize().verticalScroll(scroll).padding(10.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            if (wide) {
                // Three equal-weight columns share the row. At a 790dp max width, 20dp of padding
                // leaves 770dp, and two 10dp gaps leave 750dp, so each column is 250dp wide.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    Column(
                        modifier = Modifier.weight(1f),
                        verticalArrangement = Arrangement.spacedBy(9.dp),
                        horizontalAlignment = Alignment.Start,
                    ) {
                        FuturisticIdentityPanel(bilan, activeService, onNavigate)
                        // Keyed on onNavigate, so the same callback instance survives
                        // recompositions until onNavigate itself changes.
                        val openSamuSummary = remember(onNavigate) { MainActivityAccueilScreenClosure1x1x1x1x1x1x1(onNavigate) }
                        QuickTransmissionButtons(bilan, onChange, openSamuSummary)
                        FuturisticTimelinePanel(bilan, onNavigate)
                    }
                    Column(
                        modifier = Modifier.weight(1f),
                        verticalArrangement = Arrangement.spacedBy(9.dp),
                        horizontalAlignment = Alignment.Start,
                    ) {
                        FuturisticBodyHub(bilan, onNavigate)
                        // These two callbacks are not remembered. They capture bilan, so each
                        // recomposition builds new instances that hold the current record.
                        ClinicalVigilancePanel(
                            bilan,
                            onNavigate,
                            MainActivityAccueilScreenClosure1x1x1x1x2x1(onChange, bilan, onNavigate),
                            MainActivityAccueilScreenClosure1x1x1x1x2x2(onChange, bilan),
                        )
                    }
                    // The vitals panel is the row's third child with a fixed 470dp height, and the
                    // row's Alignment.Top keeps it level with the tops of the other columns.
                    val openVitals = remember(onNavigate) { MainActivityAccueilScreenClosure1x1x1x1x3x1(onNavigate) }
                    QuickVitalsPanel(
                        bilan,
                        openVitals,
                        Modifier.weight(1f).height(470.dp),
                    )
                }
            } else {
                // The narrow order differs from the wide one: the body hub and vitals come before
                // the transmission buttons and the timeline.
                FuturisticIdentityPanel(bilan, activeService, onNavigate)
                FuturisticBodyHub(bilan, onNavigate)
                val openVitals = remember(onNavigate) { MainActivityAccueilScreenClosure1x1x1x2x1(onNavigate) }
                QuickVitalsPanel(
                    bilan,
                    openVitals,
                    Modifier.fillMaxWidth().height(470.dp),
                )
                val openSamuSummary = remember(onNavigate) { MainActivityAccueilScreenClosure1x1x1x3x1(onNavigate) }
                QuickTransmissionButtons(bilan, onChange, openSamuSummary)
                FuturisticTimelinePanel(bilan, onNavigate)
            }
            Text(
                text = "TOUS LES MODULES OPÉRATIONNELS",
                color = uiCyan,
                fontSize = 15.sp,
                fontWeight = FontWeight.Bold,
            )
            // Tiles whose route featureRouteAllowed rejects for the current scoresEnabled value
            // are dropped before the grid lays them out.
            AdaptiveModuleGrid(
                principal.filter { featureRouteAllowed(it.route, scoresEnabled) },
                onNavigate,
                scroll,
            )
            FuturisticBottomBar(onNavigate)
        }
    }
}
