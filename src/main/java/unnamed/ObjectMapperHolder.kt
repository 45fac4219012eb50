package unnamed

import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.module.kotlin.registerKotlinModule

/**
 * The app's shared Jackson mapper: Kotlin classes with their default values; payload fields the
 * app does not model are skipped.
 */
object ObjectMapperHolder {
    private val mapper: ObjectMapper by lazy {
        ObjectMapper().registerKotlinModule()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
    }

    @JvmStatic
    fun mapper(): ObjectMapper = mapper
}
