/*
 * String codes for sex: MALE is "1" and FEMALE is "2".
 */
package com.bradavan.account.constant

object SexConst{
    val MALE = "1"
    val FEMALE = "2"
}
