/*
 * Shows the user's achievements: a usage-day count, two task counts and a three-column grid of
 * medals. createViewModel sets up an observer on the achievement LiveData in MenuViewModelImpl.
 * initView fills the three counts with default text, builds the medal grid and then asks the view
 * model for the data. The observer turns each NetResource status into a loading dialog, filled-in
 * views or a toast. Tapping a medal opens its URL through the "/web/act" route.
 */
package com.bradavan.business.fragment

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView

import butterknife.BindView
import butterknife.OnClick

import com.alibaba.android.arouter.launcher.ARouter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.bradavan.business.R
import com.bradavan.business.adapter.MedalAdapter
import com.bradavan.business.constatnt.KeyConst
import com.bradavan.business.repository.viewmodel.impl.MenuViewModelImpl
import com.bradavan.business.result.AchievementResult
import com.bradavan.lib_common.base.BaseTitlebarFragment
import com.bradavan.lib_common.bean.NetResource
import com.bradavan.lib_common.constant.NetStateConst
import com.bradavan.lib_common.util.ToastUtil

/**
 * 我的成就的页面
 */
class AchievementFragment : BaseTitlebarFragment<MenuViewModelImpl>() {

    /**
     * Title view bound by ButterKnife; initView sets its text.
     */
    @BindView(R.id.tv_title)
    lateinit var mTvTitle: TextView

    /**
     * Assigned in initRecycleView, which initView runs before requesting data, so it exists before
     * any SUCCESS result reaches the observer.
     */
    private lateinit var mMedalAdapter: MedalAdapter

    override fun getLayoutResId(): Int {
        return R.layout.fragment_achievement
    }

    companion object {

        fun newInstance(): AchievementFragment {
            return AchievementFragment()
        }
    }

    /**
     * Each count first shows the default_text string passed through its format resource; the
     * observer swaps in real values on SUCCESS.
     */
    override fun initView(view: View, savedInstanceState: Bundle?) {
        mTvTitle.setText(R.string.my_achievement)
        val tvDuration = this.view!!.findViewById<TextView>(R.id.tv_duration)
        tvDuration.text = String.format(getString(R.string.day_placeholder), getString(R.string.default_text))
        val tvMissionCount = this.view!!.findViewById<TextView>(R.id.tv_mission_count)
        tvMissionCount.text = String.format(getString(R.string.count_placeholder), getString(R.string.default_text))
        val tvCompleteCount = this.view!!.findViewById<TextView>(R.id.tv_complete_count)
        tvCompleteCount.text = String.format(getString(R.string.count_placeholder), getString(R.string.default_text))
        //初始化界面
        initRecycleView()
        //初始化相关数据
        mViewModel?.requestGetAchievement()
    }

    /**
     * 初始化列表
     */
    private fun initRecycleView() {
        // Three columns, so seven medals fill rows of 3, 3 and 1.
        val layoutManager = GridLayoutManager(mContext, 3)
        val rvMedal = view!!.findViewById<RecyclerView>(R.id.rv_medal)
        rvMedal.layoutManager = layoutManager
        mMedalAdapter = MedalAdapter(R.layout.item_medal)
        // Reacts only to clicks on the cl_medal child view; clicks on any other child view do
        // nothing.
        mMedalAdapter.setOnItemChildClickListener(object : BaseQuickAdapter.OnItemChildClickListener {
            override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                when (view?.id) {
                    R.id.cl_medal -> {
                        // The adapter item at the clicked position is cast to MedalBean, and its
                        // url is passed to the web route under KEY_URL.
                        var medal: AchievementResult.DataBean.MedalBean = adapter?.getItem(position) as AchievementResult.DataBean.MedalBean
                        ARouter.getInstance()
                                .build("/web/act")
                                .withString(KeyConst.KEY_URL, medal.url)
                                .navigation()
                    }
                }
            }
        })
        rvMedal.adapter = mMedalAdapter
    }

    override fun createViewModel(): MenuViewModelImpl? {
        val viewModel = ViewModelProviders.of(this).get(MenuViewModelImpl::class.java)
        // Observing with the fragment as lifecycle owner means updates arrive only while the
        // fragment is active.
        viewModel.getAchievementLiveData().observe(this, object : Observer<NetResource<AchievementResult>> {
            override fun onChanged(t: NetResource<AchievementResult>?) {
                // A null resource or status matches no branch, so nothing changes.
                when (t?.status) {
                    NetStateConst.LOADING -> mActivity.showLoadingDialog(R.string.loading_data, true, false)
                    NetStateConst.HIDELOADING -> mActivity.closeLoadingDialog()
                    NetStateConst.SUCCESS -> {
                        //请求成功返回的结果
                        var achievementResult = t?.data
                        //获取数据
                        var result = achievementResult?.data?.user
                        //显示坚持使用的天数
                        val tvDuration = view!!.findViewById<TextView>(R.id.tv_duration)
                        // When the user block is missing, result is null and null is the value
                        // formatted into the text.
                        tvDuration.text = String.format(getString(R.string.day_placeholder), result?.total_use_day)
                        //显示采集任务
                        val tvMissionCount = view!!.findViewById<TextView>(R.id.tv_mission_count)
                        tvMissionCount.text = String.format(getString(R.string.count_placeholder), result?.join_task_num)
                        //显示完成的
                        val tvCompleteCount = view!!.findViewById<TextView>(R.id.tv_complete_count)
                        tvCompleteCount.text = String.format(getString(R.string.count_placeholder), result?.finish_task_num)
                        //显示勋章信息
                        mMedalAdapter.setNewData(t?.data?.data?.medal)
                    }
                    // Server-reported failure: the toast shows the errmsg carried in the response
                    // body.
                    NetStateConst.FAILED -> ToastUtil.showToast(t?.data?.errmsg)
                    // Exception case: shows a fixed message, because there is no usable response
                    // to read.
                    NetStateConst.EXCEPTION -> ToastUtil.showToast(R.string.get_achievement_exception)
                }
            }
        })
        return viewModel
    }

    /**
     * The back arrow pops the host activity's fragment back stack; any other id is ignored.
     */
    @OnClick(R.id.iv_back)
    fun onViewClick(v: View) {
        val id = v.id
        when (id) {
            R.id.iv_back -> {
                activity?.supportFragmentManager?.popBackStack()
            }
            else -> {
            }
        }
    }
}
