/*
 * Callbacks for a request: success or failure each receive a B, and an exception receives the
 * Throwable.
 */
package com.bradavan.lib_common.network

interface OnRequestListener<B> {

    fun onSuccess(bean: B)

    fun onFailed(bean: B)

    fun onException(throwable: Throwable)

}
