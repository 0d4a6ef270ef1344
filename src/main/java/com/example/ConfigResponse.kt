/*
 * An empty config answer type with no fields.
 */
package com.example

class ConfigResponse
