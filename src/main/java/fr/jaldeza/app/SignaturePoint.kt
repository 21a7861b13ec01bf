/*
 * Holds one x, y float point, serializable under a fixed version id.
 */
package fr.jaldeza.app

import java.io.Serializable

data class SignaturePoint(
    val x: Float,
    val y: Float
) : Serializable {
    companion object {
        const val serialVersionUID = 5852598545767134488L
    }
}
