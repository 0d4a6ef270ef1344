package com.prirovia.gateway.data.models

/**
 * The envelope of the gateway backend's answers.
 */
class BaseReponseDataModel<T>(val data: T?)
