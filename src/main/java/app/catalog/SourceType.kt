package app.catalog

/** The kinds of stream source; SourceMapper maps the backend's type codes onto them. */
enum class SourceType { INTERNAL, EXTERNAL, WEBVIEW, WIDEVINE, CLEARKEY, WIDEVINE_AUTO, UNKNOWN }
