/*
 * A failure status: passes false and errorDetail up to TransactionStatusData, and adds a code and
 * message.
 */
package com.example

class ErrorResult(val errorCode: Int, val errorMessage: String, override val errorDetail: String?) :
    TransactionStatusData(false, errorDetail)
