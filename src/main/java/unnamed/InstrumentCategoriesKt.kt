/*
 * Turns an instrument category into a localized label from string resources, returning an empty
 * string for null or any unlisted category. It also gives the enum name, with "UNKNOWN" for null.
 */
package unnamed

import android.content.res.Resources
import com.solnofen.fxtrade.core.model.R
import com.solnofen.fxtrade.sdk.Instrument.Category

fun Category?.getCategoryLabel(resources: Resources): String {
    return when (this) {
        Category.POPULAR -> resources.getString(R.string.category_popular)
        Category.FAVORITES -> resources.getString(R.string.category_favourites)
        Category.INDEX -> resources.getString(R.string.category_index)
        Category.CURRENCY -> resources.getString(R.string.category_currency)
        Category.CFD -> resources.getString(R.string.category_cfd)
        Category.BOND -> resources.getString(R.string.category_bond)
        Category.METAL -> resources.getString(R.string.category_metal)
        Category.COMMODITY -> resources.getString(R.string.category_commodity)
        Category.CRYPTO -> resources.getString(R.string.category_crypto)
        else -> ""
    }
}

/**
 * The enum name does not use resources, so it stays the same in every locale and is never empty.
 */
fun Category?.categoryName(): String = this?.name ?: "UNKNOWN"
