/*
 * A modifier node that writes its weight and fill into the parent data, reusing an incoming
 * WeightParentData or creating a new one.
 */
package unnamed

import androidx.compose.ui.Modifier

internal class LayoutWeightNode(
    weight: Float,
    fill: Boolean
) : Modifier.Node(), ParentDataProvider {
    var weight: Float = weight

    var fill: Boolean = fill

    override fun LayoutDensity.modifyParentData(parentData: Any?): WeightParentData =
        ((parentData as? WeightParentData) ?: WeightParentData()).also { result ->
            result.weight = weight
            result.fill = fill
        }
}
