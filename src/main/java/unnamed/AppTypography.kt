package unnamed

import androidx.compose.material3.Typography

/** The type scale of AppTheme: Material 3's defaults. */
val AppTypography = Typography()
