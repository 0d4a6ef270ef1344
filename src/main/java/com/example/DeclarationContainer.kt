/*
 * A marker interface with no members.
 */
package com.example

interface DeclarationContainer
