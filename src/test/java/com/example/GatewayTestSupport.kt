package com.example

import android.os.Looper
import com.example.backend.GatewayBackend
import com.prirovia.gateway.portal.PriroviaGatewaySdk
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf

/** Starts the backend stand-in and sets the SDK up against it for [gateway]. */
fun startGateway(gateway: String = "demo-gateway"): GatewayBackend =
    GatewayBackend().start().also { runBlocking { PriroviaGatewaySdk.setup("development", it.baseUrl, gateway) } }

/**
 * Runs the main looper (its clock advanced by [stepMs] each turn) until [value] gives non-null, while
 * the stand-in answers on its own threads.
 */
fun <T : Any> awaitMain(stepMs: Long = 0, value: () -> T?): T {
    // At most 500 turns with a 10 ms sleep each, which is roughly five seconds of wall time before
    // the AssertionError.
    repeat(500) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMs))
        value()?.let { return it }
        Thread.sleep(10)
    }
    throw AssertionError("timed out")
}
