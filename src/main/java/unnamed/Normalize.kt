package unnamed

import java.text.Normalizer

/**
 * A pushed name in Unicode normal form (NFC), without surrounding blanks.
 */
fun String.normalize(): String = Normalizer.normalize(this, Normalizer.Form.NFC).trim()
