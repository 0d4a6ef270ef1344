/*
 * Supplies one shared Strategy instance that overrides nothing and holds no state.
 */
package com.example

object DefaultStrategy : Strategy
