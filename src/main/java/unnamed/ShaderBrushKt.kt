package unnamed
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.ShaderBrush

import android.graphics.Shader

/**
 * Returns a [ShaderBrush] given a [shader].
 */
fun shaderBrush(shader: Shader): ShaderBrush = object : ShaderBrush() {
    // Ignores size and always returns the same shader instance given.
    override fun createShader(size: Size): Shader = shader
}
