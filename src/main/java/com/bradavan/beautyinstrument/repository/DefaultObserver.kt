/*
 * Adapts an RxJava Observer to three callbacks for network requests: subscribe receives the
 * Disposable, onHttpSuccess gets each emitted item, and onHttpFail gets the error. Before
 * onHttpFail runs, the error is sorted into an ExceptionReason whose message string is logged and
 * shown as a toast, so subclasses need not report connection or parse failures themselves.
 * onComplete does nothing.
 */
package com.bradavan.beautyinstrument.repository

import com.bradavan.beautyinstrument.util.LogUtil
import com.bradavan.lib_common.R
import com.bradavan.lib_common.base.BaseApplication
import com.bradavan.lib_common.util.ToastUtil
import com.google.gson.JsonParseException

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import java.io.InterruptedIOException
import java.net.ConnectException
import java.net.UnknownHostException
import java.text.ParseException

import org.json.JSONException

import retrofit2.HttpException

/**
 * description: 全局处理retrofit异常
 */
abstract class DefaultObserver<T> : Observer<T> {

    companion object {
        private var TAG = DefaultObserver::class.java.simpleName
    }
    /**
     * Categories that choose which message string is logged and toasted.
     */
    enum class ExceptionReason {
        /**
         * 解析数据失败
         */
        PARSE_ERROR,
        /**
         * 网络问题
         */
        BAD_NETWORK,
        /**
         * 连接错误
         */
        CONNECT_ERROR,
        /**
         * 连接超时
         */
        CONNECT_TIMEOUT,
        /**
         * 未知错误
         */
        UNKNOWN_ERROR
    }

    override fun onSubscribe(d: Disposable) {
        subscribe(d)
    }

    override fun onNext(bean: T) {
        onHttpSuccess(bean)
    }

    /**
     * Branches are tried in order and the first matching type wins; for example, a
     * SocketTimeoutException, which extends InterruptedIOException, gives CONNECT_TIMEOUT, and an
     * UnknownHostException gives CONNECT_ERROR like a refused connection.
     */
    override fun onError(e: Throwable) {
        when(e){
            is HttpException-> onException(ExceptionReason.BAD_NETWORK)
            is ConnectException -> onException(ExceptionReason.CONNECT_ERROR)
            is InterruptedIOException -> onException(ExceptionReason.CONNECT_TIMEOUT)
            is JsonParseException,
            is JSONException,
            is ParseException ->{onException(ExceptionReason.PARSE_ERROR)}
            is UnknownHostException ->{onException(ExceptionReason.CONNECT_ERROR)}
            else -> { onException(ExceptionReason.UNKNOWN_ERROR)
            }

        }
        // The subclass hook runs after the toast has been shown and receives the original
        // throwable, whatever category it fell into.
        onHttpFail(e)
    }

    /**
     * No completion work is needed because success and failure are reported through onNext and
     * onError.
     */
    override fun onComplete() {
    }

    /**
     * 请求成功
     * @param bean 收到的消息
     */
    abstract fun onHttpSuccess(bean: T)

    /**
     * 请求失败
     * @param throwable
     */
    abstract fun onHttpFail(throwable: Throwable)

    /**
     * 检查开始时
     * 解除绑定等操作
     * @param d 可取消的
     */
    abstract fun subscribe(d: Disposable)


    /**
     * Each branch logs the localized message under TAG and toasts the same string resource, so the
     * toast and the log always agree.
     */
    private fun onException(reason: ExceptionReason) {
        when (reason) {
            ExceptionReason.CONNECT_ERROR -> {
                LogUtil.d(TAG,"onException:"+BaseApplication.getInstance().getString(R.string.connect_error))
                ToastUtil.showToast(R.string.connect_error)
            }

            ExceptionReason.CONNECT_TIMEOUT -> {
                LogUtil.d(TAG,"onException:"+BaseApplication.getInstance().getString(R.string.connect_timeout))
                ToastUtil.showToast(R.string.connect_timeout)
            }
            ExceptionReason.BAD_NETWORK -> {
                LogUtil.d(TAG,"onException:"+BaseApplication.getInstance().getString(R.string.bad_network))
                ToastUtil.showToast(R.string.bad_network)
            }
            ExceptionReason.PARSE_ERROR -> {
                LogUtil.d(TAG,"onException:"+BaseApplication.getInstance().getString(R.string.parse_error))
                ToastUtil.showToast(R.string.parse_error)
            }
            ExceptionReason.UNKNOWN_ERROR -> {
                LogUtil.d(TAG,"onException:"+BaseApplication.getInstance().getString(R.string.unknown_error))
                ToastUtil.showToast(R.string.unknown_error)
            }
        }
    }
}
