/*
 * Each constant carries the lowercase string that is matched against the openType parameter.
 */
package com.prirovia.gateway.data

/**
 * How a redirect link opens its url: the value of its openType parameter.
 */
enum class OpenType(val type: String) {
    CUSTOMTAB("customtab"),
    WEBVIEW("webview"),
    BROWSER("browser"),
}
