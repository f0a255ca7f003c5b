/*
 * Exposes a version field, set to 0, as a static Java field through JvmField.
 */
package app.ai.requests

object AiConstants {
	@JvmField
	val version: Int = 0

	init {
		"EgWKAQIIAWoKEAkQBRAKEAMQBA%3D%3D"
		"EgWKAQIQAWoKEAkQChAFEAMQBA%3D%3D"
		"EgWKAQIYAWoKEAkQChAFEAMQBA%3D%3D"
		"EgWKAQIgAWoKEAkQChAFEAMQBA%3D%3D"
		"EgeKAQQoADgBagwQDhAKEAMQBRAJEAQ%3D"
		"EgeKAQQoAEABagoQAxAEEAoQCRAF"
	}

}
