/*
 * Loads images into ImageView or PhotoView targets through Glide. Each overload builds a
 * RequestOptions and then calls Glide.with(...).load(...).apply(...).into(...). The overloads
 * differ in three ways: the source type (a path or URL string, or a drawable resource id), how the
 * placeholder and error images are given (file paths, one shared resource, or two resources), and
 * the crop. Every overload centre-crops except displayHeadImg, which circle-crops and binds to the
 * application context instead of the caller's.
 */
package com.bradavan.beautyinstrument.util

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.Drawable
import android.support.annotation.DrawableRes
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bradavan.lib_common.base.BaseApplication
import com.luck.picture.lib.photoview.PhotoView

/**
 * @description 图片加载工具
 */
object GlideUtil {

    fun displayImage(
        context: Context,
        imageSource: String,
        placeholderImage: String,
        errorImage: String,
        view: ImageView
    ) {
        // The placeholder and error drawables are decoded from files on the calling thread each
        // time this runs. A path that can't be decoded yields a null drawable, so that slot shows
        // nothing.
        val options = RequestOptions()
                .placeholder(Drawable.createFromPath(placeholderImage))
                .error(Drawable.createFromPath(errorImage))
                .centerCrop()
        Glide.with(context).load(imageSource).apply(options).into(view)
    }

    /**
     * One resource serves as both the placeholder and the error image. The lint suppression only
     * silences lint's resource-type check.
     */
    @SuppressLint("ResourceType")
    fun displayImage(
            context: Context,
            imageSource: String,
            @DrawableRes defaultImage: Int,
            view: ImageView
    ) {
        val options = RequestOptions()
                .placeholder(defaultImage)
                .error(defaultImage)
                .centerCrop()
        Glide.with(context).load(imageSource).apply(options).into(view)
    }

    /**
     * Same options as the ImageView overload above, but the load is delivered into a PhotoView.
     */
    @SuppressLint("ResourceType")
    fun displayImage(
            context: Context,
            imageSource: String,
            @DrawableRes defaultImage: Int,
            view: PhotoView
    ) {
        val options = RequestOptions()
                .placeholder(defaultImage)
                .error(defaultImage)
                .centerCrop()
        Glide.with(context).load(imageSource).apply(options).into(view)
    }

    @SuppressLint("ResourceType")
    fun displayImage(
        context: Context, @DrawableRes imageSource: Int,
        @DrawableRes defaultImage: Int,
        view: ImageView
    ) {
        val options = RequestOptions()
            .placeholder(defaultImage)
            .error(defaultImage)
            .centerCrop()
        Glide.with(context).load(imageSource).apply(options).into(view)
    }

    /**
     * Unlike the single-default overloads, the placeholder and error resources here can differ.
     */
    @SuppressLint("ResourceType")
    fun displayImage(
            context: Context, @DrawableRes imageSource: Int,
            @DrawableRes placeholderImage: Int,
            @DrawableRes errorImage: Int,
            view: ImageView) {
        val options = RequestOptions()
                .placeholder(placeholderImage)
                .error(errorImage)
                .centerCrop()
        Glide.with(context).load(imageSource).apply(options).into(view)
    }

    /**
     * The request is started with the application instance, so it follows the application's
     * lifecycle rather than the lifecycle of the screen that owns imageView.
     */
    fun displayHeadImg(
        imgPath: String?,
        @DrawableRes placeholderImgPath: Int,
        imageView: ImageView
    ) {
        val options = RequestOptions()
        // A value of -1 means no placeholder is shown while the image loads.
        if (placeholderImgPath != -1) {
            options.placeholder(placeholderImgPath)
        }
        // The error image is set without the -1 check. circleCrop crops the loaded image to a
        // circle, where the other overloads use centre crop.
        options.error(placeholderImgPath)
            .circleCrop()
        Glide.with(BaseApplication.getInstance()).load(imgPath)
            .apply(options)
            .into(imageView)
    }

    /**
     * Bare variant with centre crop only, no placeholder or error drawable.
     */
    fun displayImage(context: Context, imageSource: String,view: ImageView) {
        val options = RequestOptions()
            .centerCrop()
        Glide.with(context).load(imageSource).apply(options).into(view)
    }
}
