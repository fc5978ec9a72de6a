/*
 * Shows a points total and a paged list of point records, fed by a view model's LiveData.
 * createViewModel subscribes to that LiveData before handing the view model back. initView then
 * builds the list and the pull-to-refresh handler, and asks for the first page. mListPage is
 * shared by every path: it is incremented before each request, reset to 1 on refresh and
 * decremented on failure. The observer turns the refresh spinner on and off, appends records, and
 * ends or fails the adapter's load-more footer.
 */
package com.bradavan.business.fragment

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Html
import android.view.View
import android.widget.TextView

import butterknife.BindView
import butterknife.OnClick

import com.bradavan.beautyinstrument.util.LogUtil
import com.bradavan.business.R
import com.bradavan.business.R2
import com.bradavan.business.adapter.IntegralAdapter
import com.bradavan.business.repository.viewmodel.impl.MenuViewModelImpl
import com.bradavan.business.result.IntegralResult
import com.bradavan.lib_common.base.BaseTitlebarFragment
import com.bradavan.lib_common.bean.NetResource
import com.bradavan.lib_common.constant.NetStateConst
import com.bradavan.lib_common.util.ToastUtil

import java.text.SimpleDateFormat
import java.util.Date

class IntegralFragment : BaseTitlebarFragment<MenuViewModelImpl>() {
    override fun createViewModel(): MenuViewModelImpl? {
        //设置viewModel
        val viewModel = ViewModelProviders.of(this).get(MenuViewModelImpl::class.java)
        // The observer is bound to the fragment's lifecycle and reacts to five statuses; any other
        // status is ignored.
        viewModel.getIntegralLiveData().observe(this, Observer<NetResource<IntegralResult>> {
            if (it?.status == NetStateConst.LOADING) {
                // Only page 1 (the first load or a pull refresh) drives the swipe spinner; later
                // pages show progress through the adapter's load-more footer.
                if (mListPage == 1) {
                    getView()!!.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).isRefreshing = true
                }
            } else if (it?.status == NetStateConst.HIDELOADING) {
                if (mListPage == 1) {
                    getView()!!.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).isRefreshing = false
                }
            } else if (it?.status == NetStateConst.SUCCESS) {
                mIntegralAdapter.setEnableLoadMore(true)
                //测试
                LogUtil.e(String.format(getString(R.string.integral_desc), 2000))
                //积分
                getView()!!.findViewById<TextView>(R.id.tv_integral_desc)
                        .text = Html.fromHtml(String.format(getString(R.string.integral_desc), it?.data?.data?.total_points))
                //列表
                val list = it?.data?.data?.list
                if (list != null) {
                    list.forEach {
                        // ctime arrives in seconds and is replaced by the formatted date
                        it.ctime = mSdf.format(Date(it.ctime?.toLong()!! * 1000))
                    }
                    // addData appends, so a refresh depends on the refresh listener's clearData to
                    // drop the old rows first.
                    mIntegralAdapter.addData(list)
                }
                // An empty page is the end of the records; any other lets the end of the list ask again.
                if (list.isNullOrEmpty()) mIntegralAdapter.loadMoreEnd(true) else mIntegralAdapter.loadMoreComplete()
            } else if (it?.status == NetStateConst.FAILED) {
                mIntegralAdapter.loadMoreFail()
                mIntegralAdapter.setEnableLoadMore(true)
                ToastUtil.showToast(it?.data?.errmsg)
                // Stepping back lets the next load-more retry the same page: a failed page 3
                // leaves mListPage at 2, and the next ++ asks for 3 again.
                --mListPage
            } else if (it?.status == NetStateConst.EXCEPTION) {
                mIntegralAdapter.loadMoreFail()
                mIntegralAdapter.setEnableLoadMore(true)
                ToastUtil.showToast(R.string.get_integral_exception)
                --mListPage
            }
        })
        return viewModel
    }

    @BindView(R2.id.ll_titlebar)
    lateinit var mTitlebar: ConstraintLayout

    @BindView(R2.id.tv_title)
    lateinit var mTvTitle: TextView

    companion object {

        fun newInstance(): IntegralFragment {

            return IntegralFragment()
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_integral
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        mTitlebar.setBackgroundColor(resources.getColor(android.R.color.transparent))
        mTvTitle.setText(R.string.my_integralposter)

        //积分说明
        getView()!!.findViewById<TextView>(R.id.tv_integral_desc)
                .text = Html.fromHtml(String.format(getString(R.string.integral_desc), getString(R.string.default_text)))

        // The adapter and mSdf must exist before the first request below, because the observer
        // uses both as soon as a result arrives.
        initRecyclerView()

        //下拉刷新
        getView()!!.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).
                setOnRefreshListener {
                    mListPage = 1
                    // Load-more is switched off so the footer cannot request page 2 while page 1
                    // reloads; the SUCCESS, FAILED and EXCEPTION branches switch it back on.
                    mIntegralAdapter.setEnableLoadMore(false)
                    mIntegralAdapter.clearData()
                    mViewModel?.requestGetIntegral(mListPage)
                }

        //获取积分
        mViewModel?.requestGetIntegral(++mListPage)
    }

    /***********************RecyclerView**************************/

    private lateinit var mIntegralAdapter: IntegralAdapter

    /**
     * Holds the page of the latest request; it starts at 0, so the first ++ asks for page 1.
     */
    private var mListPage = 0

    /**
     * Set in initRecyclerView and used for each record's ctime on success.
     */
    private lateinit var mSdf : SimpleDateFormat

    private fun initRecyclerView() {
        //初始化时间
        mSdf = SimpleDateFormat("yyyy年MM月dd日")
        //初始化RecyclerView
        val layoutManager = LinearLayoutManager(mContext)
        getView()!!.findViewById<RecyclerView>(R.id.rv_integral).setLayoutManager(layoutManager)
        // Each record's ctime holds seconds and is multiplied by 1000 for Date: 86400 becomes
        // 86400000 ms, one day after the epoch, then formatted with mSdf.
        mIntegralAdapter = IntegralAdapter(R.layout.item_integral)
        getView()!!.findViewById<RecyclerView>(R.id.rv_integral).adapter = mIntegralAdapter
        // Reaching the end of the list asks for the next page.
        mIntegralAdapter.setOnLoadMoreListener({ mViewModel?.requestGetIntegral(++mListPage) }, getView()!!.findViewById<RecyclerView>(R.id.rv_integral))
    }

    @OnClick(R2.id.iv_back, R2.id.btn_exchange)
    fun onViewClick(v: View) {
        val id: Int = v.getId()
        // Both views are bound to this handler, but only the back button has a branch, so a click
        // on btn_exchange does nothing here.
        if (id == R.id.iv_back) {
            activity?.supportFragmentManager?.popBackStack()
        }
    }
}
