package unnamed

import com.microblink.blinkcard.image.Image

/**
 * A payment card read by the card scanner; the number is complete, the images as scanned.
 */
data class CardData(
    val cardNumber: String,
    val cardOwner: String?,
    val issuer: String?,
    val frontCardImage: Image?,
    val backCardImage: Image?,
)
