package com.example

/** The user did not allow the app to read the SMS (the consent screen answered other than OK). */
class ConsentDeniedException : Exception("The user denied reading the SMS")

/** The SMS listener could not be used; [ownerClass], when known, is the screen it was registered on. */
class SmsListenerException(message: String, ownerClass: Class<*>? = null) :
    Exception(if (ownerClass == null) message else "$message (owner: ${ownerClass.name})")

/** The SMS retriever's consent screen could not be started. */
class SmsRetrieverException(message: String?) : Exception(message)

/** The SMS retriever reported a timeout: no matching SMS arrived in time. */
class SmsTimeoutException : Exception("Timed out waiting for the SMS")
