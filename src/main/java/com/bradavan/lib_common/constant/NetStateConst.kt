/*
 * Five string values, one per stage: loading, hiding the loading state, success, failure,
 * exception.
 */
package com.bradavan.lib_common.constant

/**
 * The status of a NetResource.
 */
object NetStateConst {
    const val LOADING = "loading"

    const val HIDELOADING = "hideLoading"

    const val SUCCESS = "success"

    const val FAILED = "failed"

    const val EXCEPTION = "exception"
}
