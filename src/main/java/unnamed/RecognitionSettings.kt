package unnamed

/**
 * Anonymization settings handed to the card recognizer.
 */
class RecognitionSettings : ArrayList<AnonymizationSettings>()
