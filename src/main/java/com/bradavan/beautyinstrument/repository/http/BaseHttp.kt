/*
 * Builds a Retrofit service of type T and wraps its RxJava calls. initRetrofitService must run
 * before sRetrofitService is read, because the lateinit field throws if it is read first.
 * createThreadObservable moves a request onto the IO scheduler and its results onto the Android
 * main thread. createObserver turns the outcome of the stream into OnRequestListener callbacks and
 * shows a toast for failures along the way.
 */
package com.bradavan.beautyinstrument.repository.http

import android.util.Log

import com.bradavan.beautyinstrument.repository.DefaultObserver
import com.bradavan.lib_common.R
import com.bradavan.lib_common.base.BaseApplication
import com.bradavan.lib_common.network.BaseResult
import com.bradavan.lib_common.network.OnRequestListener
import com.google.gson.GsonBuilder

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

open class BaseHttp<T : Any> {

    fun initRetrofitService(url:String,retrofitClass:Class<T>){
        val httpLoggingInterceptor = HttpLoggingInterceptor(HttpLoggingInterceptor.Logger { message ->
            Log.i(BaseApplication.getInstance().resources.getString(R.string.app_name),message)
        })
        // request and response bodies carry passwords and tokens, so only the request line is logged
        httpLoggingInterceptor.level = HttpLoggingInterceptor.Level.BASIC
        val okHttpClient = OkHttpClient.Builder()
                .addInterceptor(httpLoggingInterceptor)
                .connectTimeout(20000L, TimeUnit.MILLISECONDS)
                .readTimeout(20000L, TimeUnit.MILLISECONDS)
                .build()

        // Lenient parsing lets Gson accept slightly malformed JSON, such as unquoted names,
        // instead of raising a parse error.
        val gson = GsonBuilder()
                .setLenient()
                .create()
        val retrofit = Retrofit.Builder()
                .baseUrl(url)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(okHttpClient)
                .build()
        sRetrofitService = retrofit.create(retrofitClass)
    }

    /**
     * The JvmName keeps the generated getter from clashing with getSRetrofitService below on the
     * JVM.
     */
    @get:JvmName("sRetrofitService")
    protected lateinit var sRetrofitService: T

    protected fun getSRetrofitService(): T = sRetrofitService

    /**
     * 统一线程处理
     */
    fun <T : BaseResult> createThreadObservable(observable: Observable<T>): Observable<T> {
        return observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

    fun <B : BaseResult> createObserver(listener : OnRequestListener<B>): Observer<B> {
        return object : DefaultObserver<B>(){
            internal var disposable: Disposable? = null
            override fun onHttpSuccess(bean: B) {
                // A result is delivered only while the subscription is still live, so a disposed
                // request stays silent.
                if (null != disposable && !disposable!!.isDisposed) {
                    // An errcode of 0 marks success; any other code, such as 1, sends the whole
                    // bean to onFailed.
                    if (bean.errcode == 0) {
                        listener.onSuccess(bean)
                    } else {
                        listener.onFailed(bean)
                    }
                }
            }

            override fun subscribe(d: Disposable) {
                disposable = d
            }

            override fun onHttpFail(throwable: Throwable) {
                listener.onException(throwable)
            }
        }
    }
}
