package unnamed

import java.util.Locale

/**
 * A string as a preference key part: lower case, each run of other characters than letters and
 * digits made one '_'.
 */
fun String.toKeyPart(): String = lowercase(Locale.ROOT).replace(Regex("[^a-z0-9]+"), "_")
