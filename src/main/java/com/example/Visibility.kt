/*
 * Enumerates four visibility levels. Their ordinals follow declaration order, with PUBLIC at zero.
 */
package com.example

public enum class Visibility {
    PUBLIC,

    PROTECTED,

    INTERNAL,

    PRIVATE,
}
