/*
 * Declares three empty model classes with no fields, members or behavior.
 */
package com.prirovia.gateway.data.models

class OrderConfig

class MetaOrderConfig

class UiConfigItem
