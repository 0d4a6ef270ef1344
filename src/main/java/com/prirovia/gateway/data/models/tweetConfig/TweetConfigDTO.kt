/*
 * Declares one empty class with no fields, members or behavior.
 */
package com.prirovia.gateway.data.models.tweetConfig

class TweetConfigDTO
