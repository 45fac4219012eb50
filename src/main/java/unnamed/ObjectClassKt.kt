/*
 * Compares, or returns, the runtime Java classes of arbitrary objects, comparing by identity.
 */
package unnamed

fun Any.isSameClass(other: Any): Boolean = this::class.java === other::class.java

fun Any.getClassOf(): Any = this::class.java
