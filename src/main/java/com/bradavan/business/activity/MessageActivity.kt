/*
 * Shows a paged message list with pull-to-refresh, load-more, deletion of single messages and
 * clearing of all messages. The view model exposes three LiveData streams, and createViewModel
 * attaches an observer to each that reacts to its network status. mPage is shared by the list
 * observer, refreshList and the load-more listener: it names the page the next request asks for
 * and advances only after a non-empty page is added. Deleting one message records its row in
 * mMsgItemPos when the user confirms, and the delete observer later removes that row.
 */
package com.bradavan.business.activity

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView

import butterknife.BindView
import butterknife.OnClick

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.bradavan.beautyinstrument.util.LogUtil
import com.bradavan.business.R
import com.bradavan.business.adapter.MessageAdapter
import com.bradavan.business.constatnt.KeyConst
import com.bradavan.business.repository.viewmodel.impl.MsgViewModelImpl
import com.bradavan.business.result.MsgResult
import com.bradavan.lib_common.base.BaseActivity
import com.bradavan.lib_common.bean.NativeMessage
import com.bradavan.lib_common.constant.AppConst
import com.bradavan.lib_common.constant.NetStateConst
import com.bradavan.lib_common.dialog.AskDialog
import com.bradavan.lib_common.util.ToastUtil
import com.bradavan.lib_common.util.UrlUtil

/**
 * Registered with ARouter under this path, so the activity can be opened by route as well as by
 * class.
 */
@Route(path = "/msg/act")
class MessageActivity : BaseActivity<MsgViewModelImpl>() {
    override fun getLayoutResID(): Int {
        return R.layout.activity_message
    }

    /**
     * Gets the view model scoped to this activity and attaches all three observers before
     * returning it; each `when` has no else branch, so a null value or an unlisted status is
     * ignored.
     */
    override fun createViewModel(): MsgViewModelImpl? {
        return ViewModelProviders.of(this).get(MsgViewModelImpl::class.java).apply {
            getMsgListLiveData().observe(this@MessageActivity, Observer { t ->
                when (t?.status) {
                    NetStateConst.LOADING -> {
                        showLoadingDialog(R.string.loading_text, true, false)
                    }
                    NetStateConst.HIDELOADING -> {
                        closeLoadingDialog()
                    }
                    NetStateConst.SUCCESS -> {
                        // A null at any step of this chain is treated the same as an empty page.
                        val list = t.data?.data?.list
                        if (list != null && list.isNotEmpty()) {
                            // Only the first page switches from the empty view to the list; later
                            // pages just append.
                            if (mPage == 1) {
                                findViewById<RecyclerView>(R.id.rv_msg).visibility = View.VISIBLE
                                findViewById<TextView>(R.id.tv_no_msg).visibility = View.GONE
                            }
                            // For example, if page 1 returns 10 items, the loading footer is
                            // closed, the 10 rows are appended and mPage becomes 2, so the next
                            // load-more asks for page 2.
                            mMessageAdapter.loadMoreComplete()
                            mMessageAdapter.addData(list)
                            mPage += 1
                        } else {
                            // An empty answer for page 1 means there are no messages at all, while
                            // an empty later page means the end of the list was reached.
                            if (mPage == 1) {
                                findViewById<RecyclerView>(R.id.rv_msg).visibility = View.GONE
                                findViewById<TextView>(R.id.tv_no_msg).visibility = View.VISIBLE
                            } else {
                                mMessageAdapter.loadMoreEnd(true)
                            }
                        }
                        // Both outcomes stop the refresh spinner and turn load-more back on,
                        // undoing what refreshList switched off.
                        findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).isRefreshing = false
                        mMessageAdapter.setEnableLoadMore(true)
                    }
                    NetStateConst.FAILED -> {
                        findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).isRefreshing = false
                        showFailedPage()
                        ToastUtil.showToast(t.data?.errmsg)
                    }
                    NetStateConst.EXCEPTION -> {
                        findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).isRefreshing = false
                        showFailedPage()
                        ToastUtil.showToast(R.string.get_msg_exception)
                    }
                }
            })

            delOneMsgLiveData().observe(this@MessageActivity, Observer {
                when (it?.status) {
                    NetStateConst.LOADING -> {
                        showLoadingDialog(R.string.loading_text, true, false)
                    }
                    NetStateConst.HIDELOADING -> {
                        closeLoadingDialog()
                    }
                    NetStateConst.SUCCESS -> {
                        mDeleteDialog?.dismiss()
                        ToastUtil.showToast(it.data?.errmsg)
                        // Removes the row recorded when the delete was confirmed; when that leaves
                        // the adapter empty, page 1 is reloaded so the list observer can switch to
                        // the empty view.
                        mMessageAdapter.remove(mMsgItemPos)
                        if (mMessageAdapter.data.size == 0)
                            refreshList()
                    }
                    NetStateConst.FAILED -> {
                        ToastUtil.showToast(it.data?.errmsg)
                    }
                    NetStateConst.EXCEPTION -> {
                        ToastUtil.showToast(R.string.del_one_msg_exception)
                    }
                }
            })

            delAllMsgLiveData().observe(this@MessageActivity, Observer {
                when (it?.status) {
                    NetStateConst.LOADING -> showLoadingDialog(R.string.loading_text, true, false)
                    NetStateConst.HIDELOADING -> closeLoadingDialog()
                    NetStateConst.SUCCESS -> {
                        mDeleteDialog?.dismiss()
                        ToastUtil.showToast(it.data?.errmsg)
                        // After clearing all messages, page 1 is fetched again and its answer
                        // decides between the list and the empty view.
                        refreshList()
                    }
                    NetStateConst.FAILED -> {
                        ToastUtil.showToast(it.data?.errmsg)
                    }
                    NetStateConst.EXCEPTION -> {
                        ToastUtil.showToast(R.string.clear_msg_exception)
                    }
                }
            })

        }
    }

    @BindView(R.id.tv_title)
    lateinit var mTvTitle: TextView

    @BindView(R.id.tv_right)
    lateinit var mTvRight: TextView


    private lateinit var mMessageAdapter: MessageAdapter

    private var mDeleteDialog: AskDialog? = null

    // Position of the message whose deletion was last confirmed
    private var mMsgItemPos: Int = 0

    private var mMsgList: List<NativeMessage>? = null

    /**
     * Starts at 1; refreshList resets it to 1, and the list observer increments it after each
     * non-empty page.
     */
    private var mPage: Int = 1

    /**
     * Sets up the title bar and the list, wires pull-to-refresh to refreshList, and requests the
     * first page.
     */
    override fun initView(savedInstanceState: Bundle?) {
        mTvTitle.setText(R.string.message_center)
        mTvRight.setText(R.string.clear)
        mTvRight.setTextColor(resources.getColor(R.color.white))
        initRecyclerView()
        findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).setOnRefreshListener {
            refreshList()
        }
        mViewModel?.requestGetMsgList(mPage)
    }


    /**
     * A page that failed leaves mPage on it, so the next load-more asks for it again. A failed page 1
     * (the list is empty then) shows the empty-message view.
     */
    private fun showFailedPage() {
        if (mPage == 1) {
            findViewById<RecyclerView>(R.id.rv_msg).visibility = View.GONE
            findViewById<TextView>(R.id.tv_no_msg).visibility = View.VISIBLE
        }
        mMessageAdapter.loadMoreFail()
        mMessageAdapter.setEnableLoadMore(true)
    }

    private fun refreshList() {
        findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).isRefreshing = true
        // Load-more is disabled while the list is being replaced so no later page is requested
        // until page 1 arrives. It is turned back on when page 1 is answered.
        mMessageAdapter.setEnableLoadMore(false)
        // Clearing before resetting mPage means the next answer arrives as page 1 and takes the
        // page-1 visibility branches.
        mMessageAdapter.clearData()
        mPage = 1
        mViewModel?.requestGetMsgList(mPage)
    }

    private fun initRecyclerView() {
        val linearLayoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv_msg).layoutManager = linearLayoutManager
        mMessageAdapter = MessageAdapter(R.layout.item_message)
        // Reaching the end of the list asks for the next page, which mPage already names.
        mMessageAdapter.setOnLoadMoreListener({ mViewModel?.requestGetMsgList(mPage) }, findViewById<RecyclerView>(R.id.rv_msg))
        // The delete button asks for confirmation before deleting one message, while a tap on the
        // item body opens the message's task page.
        mMessageAdapter.setOnItemChildClickListener { adapter, view, position ->
            if (view?.id == R.id.tv_delete) {
                showDeleteDialog(getString(R.string.delete_message), getString(R.string.are_you_sure_delete_msg), object : AskDialog.OnDialogListener {
                    override fun onConfirm() {
                        (adapter?.getItem(position) as MsgResult.DataBean.ListBean).id?.let {
                            mViewModel?.requestDelOneMsg(it)
                        }
                        // Stored so that the delete-one success handler knows which row to remove.
                        mMsgItemPos = position
                    }

                    override fun onCancel() {
                        mDeleteDialog?.dismiss()
                    }
                })
            } else if (view?.id == R.id.cstl_item) {
                // The page URL is AppConst.TASK_URL followed by the message's task_id, passed
                // through UrlUtil.addUidAndTokenNoQT and handed to the "/web/act" route under
                // KeyConst.KEY_URL.
                val messageAdapter = adapter as MessageAdapter
                LogUtil.e("pushId: ${messageAdapter.data[position].message?.task_id}")
                ARouter.getInstance().build("/web/act").withString(KeyConst.KEY_URL,
                        UrlUtil.addUidAndTokenNoQT(AppConst.TASK_URL + messageAdapter.data[position].message?.task_id)).navigation()
            }
        }
        findViewById<RecyclerView>(R.id.rv_msg).adapter = mMessageAdapter
    }

    /**
     * Each call replaces mDeleteDialog, so the delete observers dismiss the most recently shown
     * dialog. Confirm handlers don't dismiss it here; the success observers do, and the cancel
     * handlers dismiss it directly.
     */
    fun showDeleteDialog(title: String, content: String, listener: AskDialog.OnDialogListener) {
        mDeleteDialog = AskDialog.newInstance(title, content).apply {
            setOnDialogListener(listener)
        }
        mDeleteDialog?.show(supportFragmentManager, AskDialog.TAG)
    }

    /**
     * Back closes the activity, and the right title-bar text ("clear") asks for confirmation
     * before deleting every message.
     */
    @OnClick(R.id.iv_back, R.id.tv_right)
    fun onViewClick(v: View) {
        when (v.id) {
            R.id.iv_back -> {
                finish()
            }
            R.id.tv_right -> {
                showDeleteDialog(getString(R.string.delete_message_list), getString(R.string.are_you_sure_delete_msg_list), object : AskDialog.OnDialogListener {
                    override fun onConfirm() {
                        mViewModel?.requestDelAllMsg()
                    }

                    override fun onCancel() {
                        mDeleteDialog?.dismiss()
                    }
                })
            }
        }
    }
}
