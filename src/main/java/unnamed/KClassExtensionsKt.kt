/*
 * Extension returning a KClass's qualifiedName, which is null for local or anonymous classes.
 */
package unnamed

import kotlin.reflect.KClass

fun <T : Any> KClass<T>.getCanonicalName(): String? = qualifiedName
