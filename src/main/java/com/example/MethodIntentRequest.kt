package com.example

/**
 * Encapsulates a MethodIntent to pass around in interaction methods
 */
internal open class MethodIntentRequest(
    val methodIntent: MethodIntent,
    interactionToken: String
) : InteractionRequest(interactionToken)
