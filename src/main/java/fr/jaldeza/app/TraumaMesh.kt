/*
 * Bundles vertex position and normal buffers with their vertex count, center and scale.
 */
package fr.jaldeza.app

import java.nio.FloatBuffer

data class TraumaMesh(
    val positions: FloatBuffer,
    val normals: FloatBuffer,
    val vertexCount: Int,
    val centerX: Float,
    val centerY: Float,
    val centerZ: Float,
    val scale: Float
)
