package com.example

/**
 * Declares an empty marker interface with no members of its own.
 */
interface SessionInfo
