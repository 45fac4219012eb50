/*
 * Annotation holding an array of names, kept at run time for reflection.
 */
package unnamed

@Retention(AnnotationRetention.RUNTIME)
@Target()
annotation class NameList(val names: Array<String>)
