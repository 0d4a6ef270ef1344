/*
 * Wraps one nullable transaction of any type, and models a transaction's nullable status, error
 * code and error message.
 */
package com.prirovia.gateway.data.models

/**
 * A transaction's status as the backend reports it.
 */
class PollStatusResponse<T>(val transaction: T?)

class PriroviaTransaction(val status: String?, val errorCode: Int?, val errorMessage: String?)
