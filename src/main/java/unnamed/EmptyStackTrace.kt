/*
 * Shared zero-length StackTraceElement array, which Java code sees through the class
 * EmptyStackTrace.
 */
@file:JvmName("EmptyStackTrace")

package unnamed

val EMPTY_STACK_TRACE = arrayOf<StackTraceElement>()
