package app.startup2

/**
 * Stands where the app's hidden parameters are decoded. It decodes nothing: the string it is
 * given is handed on unchanged.
 */
object Base64Utils {
    @JvmStatic
    fun decodeBase64(value: String): String = value
}
