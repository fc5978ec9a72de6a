/*
 * Shows one medal's detail screen: newInstance packs the image path, title and description into
 * the arguments Bundle, and initView reads them back under the same KeyConst keys to fill the
 * views. The image loads through GlideUtil only when a context and a path are both present. The
 * description goes through RichText bound to this fragment, so onDestroy can clear it. The back
 * button pops the activity's fragment back stack.
 */
package com.bradavan.business.fragment

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import butterknife.BindView
import butterknife.OnClick

import com.bradavan.beautyinstrument.util.GlideUtil
import com.bradavan.business.R
import com.bradavan.business.constatnt.KeyConst
import com.bradavan.lib_common.base.BaseTitlebarFragment
import com.bradavan.lib_common.base.BaseViewModel
import com.zzhoujay.richtext.RichText

class MedalDetailFragment : BaseTitlebarFragment<BaseViewModel>() {

    @BindView(R.id.tv_title)
    lateinit var mTvTitle : TextView
    override fun getLayoutResId(): Int {
        return R.layout.fragment_medal_detail
    }

    override fun createViewModel(): BaseViewModel? {
        return null
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        mTvTitle.setText(R.string.achievement_detail)
        // Each value is null when arguments are absent or the key was stored as null.
        val imgPath = arguments?.getString(KeyConst.KEY_MEDAL_IMAGE_PATH)
        val title = arguments?.getString(KeyConst.KEY_MEDAL_TITLE)
        val desc = arguments?.getString(KeyConst.KEY_MEDAL_DESC)
        if(mContext != null){
            if (imgPath != null) {
                // A null path skips loading and leaves iv_medal untouched.
                GlideUtil.displayImage(mContext!!,imgPath,this.view!!.findViewById<ImageView>(R.id.iv_medal))
            }
        }
        this.view!!.findViewById<TextView>(R.id.tv_medal_title).text = title
        RichText.from(desc)
            .bind(this)
            .into(this.view!!.findViewById<TextView>(R.id.tv_medal_desc))
    }

    override fun onDestroy() {
        // Releases what bind(this) tied to this fragment.
        RichText.clear(this)
        super.onDestroy()
    }

    @OnClick(R.id.iv_back)
    fun onViewClick(v: View){
        when(v.id){
            R.id.iv_back -> {
                // If the fragment is detached, activity is null and the click does nothing.
                activity?.supportFragmentManager?.popBackStack()
            }
        }
    }


    companion object{
        fun newInstance(medalImgPath: String?, medalTitle : String?, medalDesc: String?): MedalDetailFragment {
            val fragment = MedalDetailFragment()
            val bundle = Bundle()
            bundle.putString(KeyConst.KEY_MEDAL_IMAGE_PATH, medalImgPath)
            bundle.putString(KeyConst.KEY_MEDAL_TITLE, medalTitle)
            bundle.putString(KeyConst.KEY_MEDAL_DESC, medalDesc)
            fragment.arguments = bundle
            return fragment
        }
    }
}
