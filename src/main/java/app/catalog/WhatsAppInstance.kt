package app.catalog

/** The two apps whose status folders the status saver reads. */
enum class WhatsAppInstance { WHATSAPP, BUSINESS }
