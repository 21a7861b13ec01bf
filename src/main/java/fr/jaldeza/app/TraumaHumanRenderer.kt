/*
 * Draws one mesh, parsed once from the input stream at construction, with OpenGL ES 2.0 and a
 * camera steered through five public fields. onSurfaceCreated sets clear colour and depth testing
 * and links the shader program. onSurfaceChanged records the viewport size, and onDrawFrame
 * rebuilds every matrix from the current fields and draws all vertices as triangles. Until a
 * program is linked, frames are only cleared.
 */
package fr.jaldeza.app

import android.opengl.GLES20
import android.opengl.GLSurfaceView
import android.opengl.Matrix
import android.util.Log

import java.io.InputStream

import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.opengles.GL10

/**
 * Parsing runs on the constructing thread and blocks it for the time that is logged.
 */
class TraumaHumanRenderer(input: InputStream) : GLSurfaceView.Renderer {
    private val mesh: TraumaMesh
    private var program = 0
    /**
     * Width and height start at 1 so the aspect ratio never divides by zero, even before
     * onSurfaceChanged runs.
     */
    private var width = 1
    private var height = 1

    /**
     * These fields are volatile so that writes from another thread reach the GL thread by the next
     * frame. Angles are in degrees, as Matrix.rotateM expects.
     */
    @Volatile var yaw = 0f
    @Volatile var pitch = 0f
    @Volatile var zoom = 1f
    @Volatile var panX = 0f
    @Volatile var panY = 0f

    init {
        val started = System.nanoTime()
        mesh = loadTraumaObjMesh(input)
        val elapsedMs = (System.nanoTime() - started) / 1_000_000
        Log.i("AMBU_TRAUMA_3D", "MODEL_LOADED vertices=${mesh.vertexCount} ms=$elapsedMs")
    }

    override fun onSurfaceCreated(gl: GL10?, config: EGLConfig?) {
        GLES20.glClearColor(0.025f, 0.075f, 0.105f, 1f)
        GLES20.glEnable(GLES20.GL_DEPTH_TEST)
        // With culling off, triangles are drawn whichever way they face.
        GLES20.glDisable(GLES20.GL_CULL_FACE)
        program = linkProgram(VERTEX_SHADER, FRAGMENT_SHADER)
    }

    override fun onSurfaceChanged(gl: GL10?, width: Int, height: Int) {
        // A zero-sized surface is clamped to 1 here, again to keep the aspect ratio finite.
        this.width = width.coerceAtLeast(1)
        this.height = height.coerceAtLeast(1)
        GLES20.glViewport(0, 0, this.width, this.height)
    }

    override fun onDrawFrame(gl: GL10?) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT or GLES20.GL_DEPTH_BUFFER_BIT)
        // Drawing is skipped if linkProgram returned 0 or the mesh has no vertices, which leaves a
        // cleared frame.
        if (program == 0 || mesh.vertexCount == 0) return

        val projection = FloatArray(16)
        val view = FloatArray(16)
        val model = FloatArray(16)
        val modelView = FloatArray(16)
        val mvp = FloatArray(16)
        // The aspect ratio is width over height, so a 1080 by 1920 surface gives 0.5625.
        Matrix.perspectiveM(projection, 0, 34f, width.toFloat() / height, 0.1f, 100f)
        Matrix.setLookAtM(view, 0, 0f, 0f, 12f, 0f, 0f, 0f, 0f, 1f, 0f)

        // These transforms apply to each vertex right to left. The mesh is first moved so its
        // center sits at the origin, then turned by yaw about Y, then by pitch about X, then
        // scaled. Last, it is shifted by the pan values, so the mesh center ends up at (panX,
        // panY, 0).
        Matrix.setIdentityM(model, 0)
        Matrix.translateM(model, 0, panX, panY, 0f)
        Matrix.scaleM(model, 0, mesh.scale * zoom, mesh.scale * zoom, mesh.scale * zoom)
        Matrix.rotateM(model, 0, pitch, 1f, 0f, 0f)
        Matrix.rotateM(model, 0, yaw, 0f, 1f, 0f)
        Matrix.translateM(model, 0, -mesh.centerX, -mesh.centerY, -mesh.centerZ)

        Matrix.multiplyMM(modelView, 0, view, 0, model, 0)
        Matrix.multiplyMM(mvp, 0, projection, 0, modelView, 0)

        GLES20.glUseProgram(program)
        val positionLocation = GLES20.glGetAttribLocation(program, "aPosition")
        val normalLocation = GLES20.glGetAttribLocation(program, "aNormal")
        GLES20.glEnableVertexAttribArray(positionLocation)
        GLES20.glEnableVertexAttribArray(normalLocation)
        GLES20.glVertexAttribPointer(positionLocation, 3, GLES20.GL_FLOAT, false, 0, mesh.positions)
        GLES20.glVertexAttribPointer(normalLocation, 3, GLES20.GL_FLOAT, false, 0, mesh.normals)
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uMvp"), 1, false, mvp, 0)
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uModel"), 1, false, model, 0)
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, mesh.vertexCount)
        GLES20.glDisableVertexAttribArray(positionLocation)
        GLES20.glDisableVertexAttribArray(normalLocation)
    }
}
