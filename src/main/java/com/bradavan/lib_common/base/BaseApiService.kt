/*
 * Declares a memberless interface usable only as a shared type bound.
 */
package com.bradavan.lib_common.base

interface BaseApiService
