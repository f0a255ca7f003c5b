/*
 * One shared, mutable Context whose locale starts as LocaleSettings("US", "en") and can be
 * replaced by any caller.
 */
package client

import models.LocaleSettings

/** The innertube client's shared request context. */
object ClientConfig {
    class Context(var locale: LocaleSettings = LocaleSettings("US", "en"))

    val context = Context()
}
