/*
 * Declares an empty marker interface with no members of its own.
 */
package com.example

interface ResponseCallback
