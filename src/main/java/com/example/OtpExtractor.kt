/*
 * Pulls a one-time password out of an SMS text with one regex, skipping digit runs that belong to
 * the user's phone number.
 */
package com.example

object OtpExtractor {
    private val digitRun = Regex("(?<!\\d)\\d{4,8}(?!\\d)")

    /**
     * The OTP in [message]: the first run of 4 to 8 digits (not touching other digits) that is not a
     * piece of [phone]. SMS often repeat the number they were sent for, in full, grouped
     * ("98765 43210") or masked ("XXXXXX3210"), so runs found among the phone's digits are skipped;
     * a null [phone] skips nothing. Returns "" when the message holds no such run.
     */
    fun extract(message: String, phone: String?): String {
        // Example: phone "+91 98765 43210" gives "919876543210"; in "98765 43210 OTP 4821", 98765
        // and 43210 are found inside it and skipped, so "4821" is returned.
        val phoneDigits = phone.orEmpty().filter(Char::isDigit)
        return digitRun.findAll(message).map { it.value }
            .firstOrNull { phoneDigits.isEmpty() || it !in phoneDigits }
            .orEmpty()
    }
}
