package unnamed

/**
 * Shared spacing values, each converted once through Dimensions.toDp when the object loads.
 */
internal object SpacingDp {
    val ZeroDp = Dimensions.toDp(0.0f)
    val OneDp = Dimensions.toDp(1.0f)
    val ThreeDp = Dimensions.toDp(3.0f)
    val SixDp = Dimensions.toDp(6.0f)
    val EightDp = Dimensions.toDp(8.0f)
    val TwelveDp = Dimensions.toDp(12.0f)
}
