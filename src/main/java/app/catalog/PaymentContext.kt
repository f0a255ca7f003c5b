package app.catalog

/** What a payment is for: live channels or a package of the other sections. */
enum class PaymentContext { CHANNELS, PACKAGES }
