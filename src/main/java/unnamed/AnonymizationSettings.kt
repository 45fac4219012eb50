package unnamed

import com.microblink.blinkcard.entities.recognizers.blinkcard.BlinkCardAnonymizationMode

/**
 * How a recognized card number is anonymized: the mode and how many leading and trailing digits
 * stay readable.
 */
class AnonymizationSettings(
    val mode: BlinkCardAnonymizationMode,
    val firstSixDigits: Int,
    val lastFourDigits: Int
)
