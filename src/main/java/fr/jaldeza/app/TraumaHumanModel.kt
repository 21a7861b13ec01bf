/*
 * Maps taps on a two-view body picture (front half, back half) to anatomical selections, and also
 * loads OBJ meshes and builds GLES20 shader programs. inferTraumaBodySelection undoes the Fit
 * scaling of the picture, picks front or back from the tap's half, then finds the side and a
 * region band from normalized coordinates before matching against traumaAnatomyRegions.
 * TraumaHumanModel overlays the picture, a marker Canvas and a tap-catching Box of equal size, so
 * tap coordinates line up with that math. loadTraumaObjMesh turns OBJ text into flat-shaded,
 * non-indexed direct buffers with a center and scale, and linkProgram compiles and links the two
 * shader sources below on the current GL context.
 */
package fr.jaldeza.app

import android.opengl.GLES20
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.io.BufferedReader
import java.io.InputStream
import java.io.InputStreamReader
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer
import kotlin.math.max
import kotlin.math.min

/**
 * Blends the joint color into the armor color by smoothstep of |vDepth|, so normals facing the
 * viewer or away (|z| near 1) get armor and grazing ones get joint, then scales by 0.62 + 0.48 *
 * vLight, clamped to 1. Its varyings must match the vertex shader's names and types to link.
 */
internal const val FRAGMENT_SHADER = """
precision mediump float;
varying float vLight;
varying float vDepth;
void main() {
  // Aspect robot médical : panneaux blanc argenté au centre et articulations
  // turquoise sur les changements de plan, conforme à la maquette fournie.
  vec3 armor = vec3(0.88, 0.93, 0.94);
  vec3 joint = vec3(0.04, 0.48, 0.53);
  float frontPanel = smoothstep(0.18, 0.82, abs(vDepth));
  vec3 material = mix(joint, armor, frontPanel);
  vec3 lit = material * (0.62 + 0.48 * vLight);
  gl_FragColor = vec4(min(lit, vec3(1.0)), 1.0);
}
"""

/**
 * The light term uses abs(dot), so back-facing normals light like front-facing ones and vLight
 * stays in 0.28..1.0. vDepth passes the model-rotated normal's z to the fragment shader.
 */
internal const val VERTEX_SHADER = """
attribute vec3 aPosition;
attribute vec3 aNormal;
uniform mat4 uMvp;
uniform mat4 uModel;
varying float vLight;
varying float vDepth;
void main() {
  vec3 normal = normalize(mat3(uModel) * aNormal);
  vLight = 0.28 + 0.72 * abs(dot(normal, normalize(vec3(-0.35, 0.65, 0.7))));
  vDepth = normal.z;
  gl_Position = uMvp * vec4(aPosition, 1.0);
}
"""

// The picture shows the front view on its left half and the back view on its right half.
fun inferTraumaBodySelection(
    tapX: Float,
    tapY: Float,
    width: Float,
    height: Float,
): TraumaBodySelection? {
    if (width <= 0f || height <= 0f) return null
    // Aspect ratio of the picture; this must match the drawable shown with ContentScale.Fit, or
    // taps map to the wrong place.
    val imageRatio = 1024f / 1536f
    val canvasRatio = width / height
    val displayWidth: Float
    val displayHeight: Float
    // Fit logic: with a 600×600 canvas, 1.0 > 0.667, so the picture is 400×600 and left = 100, top
    // = 0.
    if (canvasRatio > imageRatio) {
        displayHeight = height
        displayWidth = height * imageRatio
    } else {
        displayWidth = width
        displayHeight = width / imageRatio
    }
    val left = (width - displayWidth) / 2f
    val top = (height - displayHeight) / 2f
    // Taps in the letterbox bars return null before normalizing.
    if (tapX !in left..(left + displayWidth) || tapY !in top..(top + displayHeight)) return null
    val x = (tapX - left) / displayWidth
    val y = (tapY - top) / displayHeight
    // A dead band of 1% width around the seam between the two views yields no selection.
    if (x in 0.495f..0.505f) return null
    val backSide = x >= 0.5f
    // Rescales the tap's own half to 0..1. Example: tap (150,150) on the 600×600 canvas gives x =
    // 0.125, y = 0.25, localX = 0.25.
    val localX = (if (backSide) (x - 0.5f) / 0.5f else x / 0.5f).coerceIn(0f, 1f)
    val orientation = if (backSide) "Postérieure" else "Antérieure"
    // The middle 8% of each view is median. Otherwise the picture's left half of the front view is
    // "Droit", while in the back view the picture's right half is "Droit". In the example, localX
    // 0.25 on the front view gives "Droit".
    val side = when {
        localX in 0.46f..0.54f -> "Médian"
        backSide && localX >= 0.5f -> "Droit"
        backSide -> "Gauche"
        localX >= 0.5f -> "Gauche"
        else -> "Droit"
    }
    val parent: String
    val label: String
    when {
        (localX < 0.23f || localX > 0.77f) && y in 0.18f..0.62f -> when {
            y < 0.29f -> { parent = "Bras"; label = "Épaule" }
            y < 0.39f -> { parent = "Bras"; label = "Bras" }
            y < 0.47f -> { parent = "Bras"; label = "Coude" }
            y < 0.57f -> { parent = "Bras"; label = "Avant-bras" }
            else -> { parent = "Main"; label = if (backSide) "Dos de la main" else "Paume" }
        }
        // Body bands are upper bounds checked in order. The example's y = 0.25 passes 0.10 and
        // 0.17 and stops at 0.31, giving Tronc / Thorax on the front.
        y < 0.10f -> { parent = "Tête"; label = "Crâne" }
        y < 0.17f -> { parent = "Cou"; label = if (backSide) "Cou postérieur" else "Cou antérieur" }
        y < 0.31f -> { parent = "Tronc"; label = if (backSide) "Rachis dorsal" else "Thorax" }
        y < 0.42f -> { parent = "Tronc"; label = if (backSide) "Région lombaire" else "Abdomen" }
        y < 0.51f -> { parent = "Bassin"; label = "Bassin" }
        y < 0.69f -> { parent = "Jambe"; label = "Cuisse" }
        y < 0.78f -> { parent = "Jambe"; label = "Genou" }
        y < 0.92f -> { parent = "Jambe"; label = "Jambe" }
        else -> { parent = "Pied"; label = if (backSide) "Talon" else "Dos du pied" }
    }

    // Returns null when the catalog has no region with this exact parent and label pair, so these
    // strings must match traumaAnatomyRegions entries.
    val selectedRegion = traumaAnatomyRegions.firstOrNull { it.parent == parent && it.label == label }
        ?: return null
    // A side the region does not allow is replaced by its first allowed side, which assumes every
    // region lists at least one.
    val selectedSide = if (side in selectedRegion.allowedSides) side else selectedRegion.allowedSides.first()
    return TraumaBodySelection(parent, label, selectedSide, orientation)

}

@Composable
fun TraumaHumanModel(
    selectedLabel: String,
    onBodyTap: (TraumaBodySelection) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Screens shorter than 720 dp get the 330 dp picture area instead of 440 dp.
    val compactScreen = LocalConfiguration.current.screenHeightDp < 720
    // Last tap position in the overlay's pixels, read by the Canvas below. It persists across
    // recompositions but not beyond them.
    val marker = remember { mutableStateOf<Offset?>(null) }
    // pointerInput(Unit) never restarts, so the tap handler reads the callback through this state
    // to always reach the newest onBodyTap.
    val onBodyTapState = rememberUpdatedState(onBodyTap)
    Column(
        modifier = modifier
            .background(Color(0xFF07171E), MaterialTheme.shapes.medium)
            .border(1.dp, Color(0xFF244752), MaterialTheme.shapes.medium)
            .padding(8.dp),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 4.dp, vertical = 2.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text("CARTOGRAPHIE CORPORELLE", color = Color(0xFFEFFBFC), fontSize = 12.sp, fontWeight = FontWeight.Bold)
            Text("FACE + DOS", color = Color(0xFF12C7C8), fontSize = 11.sp, fontWeight = FontWeight.Bold)
        }
        Spacer(modifier = Modifier.height(6.dp))
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(if (compactScreen) 330.dp else 440.dp)
                .background(Color(0xFF03080D), MaterialTheme.shapes.small)
                .border(1.dp, Color(0xFF173844), MaterialTheme.shapes.small)
                .padding(6.dp)
        ) {
            // The picture, marker Canvas and tap Box all fill this same box, so tap coordinates
            // and the Fit geometry assumed by inferTraumaBodySelection share one size.
            androidx.compose.foundation.layout.Box(modifier = Modifier.fillMaxSize()) {
                Image(
                    painter = painterResource(R.drawable.trauma_body_futuriste),
                    contentDescription = "Mannequin traumatique cliquable, vues de face et de dos",
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Fit,
                )
                // Draws the marker as three concentric circles, 19, 10 and 4 dp, only once a tap
                // has set it.
                Canvas(modifier = Modifier.fillMaxSize()) {
                    marker.value?.let { point ->
                        drawCircle(color = Color(0x66FF2D55), radius = 19.dp.toPx(), center = point)
                        drawCircle(color = Color(0xFFFF2D55), radius = 10.dp.toPx(), center = point)
                        drawCircle(color = Color.White, radius = 4.dp.toPx(), center = point)
                    }
                }
                Box(
                    modifier = Modifier.matchParentSize().pointerInput(Unit) {
                        // The onTap handler receives this pointer scope, the marker state and the
                        // updated callback state.
                        detectTapGestures(
                            onTap = TraumaHumanModelTraumaHumanModelClosure1x2x1x2x1x1(this, marker, onBodyTapState),
                        )
                    },
                )
            }
            // The banner overlays the picture's top edge, switching text and colors on whether
            // selectedLabel is blank.
            Text(
                text = if (selectedLabel.isBlank()) "TOUCHEZ DIRECTEMENT LA ZONE BLESSÉE" else "✓ ZONE SÉLECTIONNÉE : $selectedLabel",
                modifier = Modifier.align(Alignment.TopCenter).fillMaxWidth()
                    .background(if (selectedLabel.isBlank()) Color(0xDD0B1E27) else Color(0xEE47D18C))
                    .padding(horizontal = 8.dp, vertical = 7.dp),
                color = if (selectedLabel.isBlank()) Color.White else Color(0xFF041216),
                fontWeight = FontWeight.Bold,
            )
        }
        Spacer(modifier = Modifier.height(5.dp))
        Text(
            text = "Touchez la face ou le dos : la zone, le côté et l'orientation sont enregistrés. Vous pouvez ensuite les préciser avec les choix anatomiques.",
            color = Color(0xFF91AAB0),
            style = MaterialTheme.typography.labelSmall,
        )
    }
}

fun loadTraumaObjMesh(input: InputStream): TraumaMesh {
    val positions = ArrayList<FloatArray>(20_000)
    val faces = ArrayList<IntArray>(40_000)
    BufferedReader(InputStreamReader(input)).useLines { lines ->
        // Faces are kept before any group line, or while inside a group named "body".
        var activeGroup = true
        var groupSeen = false
        lines.forEach { line ->
            when {
                line.startsWith("g ") -> {
                    val names = line.substring(2).trim().split(Regex("\\s+"))
                    activeGroup = names.any { it.equals("body", ignoreCase = true) }
                    groupSeen = true
                }
                line.startsWith("v ") -> {
                    // Only the first three coordinates are kept, so an optional w component is
                    // dropped. The positions list keeps file order, so face indices refer to it.
                    val parts = line.substring(2).trim().split(Regex("\\s+")).take(3).map { it.toFloat() }
                    positions += floatArrayOf(parts[0], parts[1], parts[2])
                }
                line.startsWith("f ") && (!groupSeen || activeGroup) -> {
                    val indices = line.substring(2).trim().split(Regex("\\s+"))
                        .map { it.substringBefore('/').toInt() - 1 }
                    // Fan triangulation: a quad a b c d becomes (a,b,c) and (a,c,d), and a face
                    // with fewer than three indices adds nothing.
                    for (index in 1 until indices.lastIndex) {
                        faces += intArrayOf(indices[0], indices[index], indices[index + 1])
                    }
                }
            }
        }
    }
    // With nothing to draw, an empty mesh with vertexCount 0 and scale 1 is returned.
    if (positions.isEmpty() || faces.isEmpty()) {
        return TraumaMesh(emptyFloatBuffer(), emptyFloatBuffer(), 0, 0f, 0f, 0f, 1f)
    }

    var minX = Float.MAX_VALUE
    var minY = Float.MAX_VALUE
    var minZ = Float.MAX_VALUE
    var maxX = -Float.MAX_VALUE
    var maxY = -Float.MAX_VALUE
    var maxZ = -Float.MAX_VALUE
    // Bounds cover only the indices that the flatMap yields from the kept faces, deduplicated, so
    // vertices outside "body" groups do not widen the box.
    faces.asSequence().flatMap(TraumaHumanModelLoadTraumaObjMeshClosure2).distinct().forEach { index ->
        val position = positions[index]
        minX = min(minX, position[0]); minY = min(minY, position[1]); minZ = min(minZ, position[2])
        maxX = max(maxX, position[0]); maxY = max(maxY, position[1]); maxZ = max(maxZ, position[2])
    }

    // Non-indexed layout: 3 corners × 3 floats per triangle, in both arrays.
    val out = FloatArray(faces.size * 9)
    val normals = FloatArray(faces.size * 9)
    faces.forEachIndexed { faceIndex, face ->
        val a = positions[face[0]]
        val b = positions[face[1]]
        val c = positions[face[2]]
        val ux = b[0] - a[0]; val uy = b[1] - a[1]; val uz = b[2] - a[2]
        val vx = c[0] - a[0]; val vy = c[1] - a[1]; val vz = c[2] - a[2]
        // Face normal from the cross product of the two edges from a. Its direction follows the
        // face's winding order.
        val nx = uy * vz - uz * vy; val ny = uz * vx - ux * vz; val nz = ux * vy - uy * vx
        // Clamping the length keeps degenerate triangles from dividing by zero, leaving them with
        // a near-zero normal.
        val length = kotlin.math.sqrt(nx * nx + ny * ny + nz * nz).coerceAtLeast(1.0e-6f)
        val normalX = nx / length; val normalY = ny / length; val normalZ = nz / length
        // Every corner gets the same face normal, which gives flat shading.
        for (corner in 0 until 3) {
            val target = (faceIndex * 3 + corner) * 3
            val p = positions[face[corner]]
            out[target] = p[0]; out[target + 1] = p[1]; out[target + 2] = p[2]
            normals[target] = normalX; normals[target + 1] = normalY; normals[target + 2] = normalZ
        }
    }

    // The largest extent of the box is scaled to 7.5 units. For example, a 1.8-unit-tall model
    // gets a scale of about 4.17.
    val span = max(maxX - minX, max(maxY - minY, maxZ - minZ))
    return TraumaMesh(
        positions = directFloatBuffer(out),
        normals = directFloatBuffer(normals),
        vertexCount = out.size / 3,
        centerX = (minX + maxX) / 2f,
        centerY = (minY + maxY) / 2f,
        centerZ = (minZ + maxZ) / 2f,
        scale = 7.5f / span,
    )
}

/**
 * GLES20 attribute pointers need direct buffers in native byte order, at 4 bytes per float.
 */
private fun directFloatBuffer(values: FloatArray): FloatBuffer =
    ByteBuffer.allocateDirect(values.size * 4).order(ByteOrder.nativeOrder()).asFloatBuffer().apply {
        put(values)
        // put() advances the position, so it is reset to let GL read from the first float.
        position(0)
    }

private fun emptyFloatBuffer(): FloatBuffer = directFloatBuffer(FloatArray(0))

/**
 * Must run on a thread with a current GL context. On a failed compile, the shader is deleted and
 * an IllegalStateException carries the info log.
 */
private fun compileShader(type: Int, source: String): Int {
    val shader = GLES20.glCreateShader(type)
    GLES20.glShaderSource(shader, source)
    GLES20.glCompileShader(shader)
    val status = IntArray(1)
    GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0)
    if (status[0] == 0) {
        val message = GLES20.glGetShaderInfoLog(shader)
        GLES20.glDeleteShader(shader)
        error(message)
    }
    return shader
}

internal fun linkProgram(vertex: String, fragment: String): Int {
    val vertexShader = compileShader(GLES20.GL_VERTEX_SHADER, vertex)
    val fragmentShader = compileShader(GLES20.GL_FRAGMENT_SHADER, fragment)
    return GLES20.glCreateProgram().also { program ->
        GLES20.glAttachShader(program, vertexShader)
        GLES20.glAttachShader(program, fragmentShader)
        GLES20.glLinkProgram(program)
        // Shaders flagged for deletion stay alive while attached and are freed with the program.
        GLES20.glDeleteShader(vertexShader)
        GLES20.glDeleteShader(fragmentShader)
        val status = IntArray(1)
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0)
        // A failed link deletes the program and throws with its log, so callers only ever get a
        // linked program id.
        if (status[0] == 0) {
            val message = GLES20.glGetProgramInfoLog(program)
            GLES20.glDeleteProgram(program)
            error(message)
        }
    }
}
