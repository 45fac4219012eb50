package unnamed

/**
 * Copies this string's characters to the [destination] character array.
 *
 * @param [destinationOffset] The position in the destination array to copy characters to.
 */
fun String.copyChars(destination: CharArray, destinationOffset: Int): Unit {
    // Delegates unchanged to copyCharsTo.
    this.copyCharsTo(destination = destination, destinationOffset = destinationOffset)
}

/**
 * Copies this string's characters to the [destination] character array.
 *
 * @param [destinationOffset] The position in the destination array to copy characters to.
 */
fun String.copyCharsTo(destination: CharArray, destinationOffset: Int): Unit {

  // Copies the whole string; destination needs at least destinationOffset + length slots, else
  // toCharArray throws.
  this.toCharArray(destination, destinationOffset, 0, this.length)
}
