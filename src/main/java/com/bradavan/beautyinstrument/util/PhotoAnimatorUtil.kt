package com.bradavan.beautyinstrument.util

import android.animation.Animator
import android.content.Context
import android.view.View
import android.widget.ImageView

object PhotoAnimatorUtil {
    private val currentAnimator: Animator? = null

    /**
     * Shows the full image over its thumbnail; a click on the image hides it again and restores
     * the thumbnail.
     */
    fun zoomImageFromThumb(context: Context, thumbView: View, image: String, imageView: ImageView) {
        // If there's an animation in progress, cancel it
        // immediately and proceed with this one.
        val mShortAnimationDuration = context.getResources().getInteger(
                android.R.integer.config_shortAnimTime);
        currentAnimator?.cancel()

        // Load the high-resolution "zoomed-in" image.
        GlideUtil.displayImage(context,image,imageView);
        // Hide the thumbnail and show the zoomed-in view.
        thumbView.alpha = 0f
        // The thumbnail is only made transparent, so it keeps its place in the layout.
        imageView.visibility = View.VISIBLE
        imageView.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                thumbView.alpha = 1f
                imageView.visibility = View.GONE
            }

        })
    }
}
