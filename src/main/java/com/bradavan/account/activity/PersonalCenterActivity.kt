/*
 * Shows the signed-in user's profile and lets them change the avatar, nickname, sex and birthday,
 * change their password, or log out. initView renders the cached user from BaseApplication at
 * once, then asks the view model for fresh data. The three LiveData observers registered in
 * createViewModel handle the replies. A successful avatar or info edit calls requestGetUserInfo
 * again, and that call's success copies the server fields into mCurrentUser, saves it with
 * User.save and redraws the screen. Each edit is sent through the one reused mUserInfoBean, whose
 * type field tells the server which field changed.
 */
package com.bradavan.account.activity

import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import butterknife.BindView
import butterknife.OnClick

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView
import com.bradavan.account.R
import com.bradavan.account.R2
import com.bradavan.account.bean.UserInfoBean
import com.bradavan.account.constant.EditUserInfoTypeConst
import com.bradavan.account.constant.SexConst
import com.bradavan.account.fragment.ChangeNickNameFragment
import com.bradavan.account.fragment.ChangePwdFragment
import com.bradavan.account.repository.viewmodel.impl.PersonalCenterViewModelImpl
import com.bradavan.beautyinstrument.util.ActivityStack
import com.bradavan.beautyinstrument.util.GlideUtil
import com.bradavan.lib_common.base.BaseActivity
import com.bradavan.lib_common.base.BaseApplication
import com.bradavan.lib_common.bean.User
import com.bradavan.lib_common.constant.AppConst
import com.bradavan.lib_common.constant.NetStateConst
import com.bradavan.lib_common.dialog.AskDialog
import com.bradavan.lib_common.dialog.PopupDialog
import com.bradavan.lib_common.util.StringUtils
import com.bradavan.lib_common.util.ToastUtil
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.tools.PictureFileUtils

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

/**
 * @function: 个人中心
 */
@Route(path = "/personal_center/act")
class PersonalCenterActivity : BaseActivity<PersonalCenterViewModelImpl>() {

    /**
     * Bound by ButterKnife. Every other view in this activity is looked up with findViewById each
     * time it is used.
     */
    @BindView(R2.id.tv_title)
    lateinit var mTvTitle: TextView
    /**
     * Rebuilt on every birthday click by showTimePicker, so it only holds the most recently shown
     * picker.
     */
    private lateinit var mTimePicker: TimePickerView
    /**
     * Holds the latest PopupDialog from showPopupDialog. It is dismissed when a user-info fetch
     * succeeds and when a picked image comes back, because the dialog is not closed when an option
     * is chosen.
     */
    private var mPopupDialog: PopupDialog? = null
    /**
     * Set in initView from BaseApplication.currentUser and updated field by field by the user-info
     * observer. It may be null, and then every update and render here falls back to defaults.
     */
    private var mCurrentUser: User? = null
    /**
     * Reassigned on each birthday click before the picker opens. onTimeSelect writes the chosen
     * date back into it.
     */
    private lateinit var mUserBirthday: Calendar
    /**
     * One instance is reused for every sex and birthday edit. Nothing here clears fields, so a sex
     * set earlier is still in the bean when a birthday edit is sent.
     */
    private lateinit var mUserInfoBean: UserInfoBean

    override fun getLayoutResID(): Int {
        return R.layout.activity_personal_center
    }

    /**
     * The observers are tied to this activity's lifecycle and must be registered before initView
     * triggers the first request.
     */
    override fun createViewModel(): PersonalCenterViewModelImpl {
        val viewModel = ViewModelProviders.of(this).get(PersonalCenterViewModelImpl::class.java)
        viewModel.userInfoLiveData.observe(this, Observer {
            // A null resource or a status with no branch here, such as LOADING, is ignored for the
            // user-info stream.
            when (it?.status) {
                NetStateConst.SUCCESS -> {
                    //关闭浮层
                    mPopupDialog?.dismiss()
                    // The reply wraps the profile in a second data layer. A missing layer gives
                    // null fields, which are then stored as null.
                    val userInfo = it.data?.data
                    val userHead = userInfo?.image
                    // Relative avatar paths from the server get APP_BASE_URL prepended; any value
                    // already containing "http", and a missing or empty one, is stored unchanged.
                    // For example, "/upload/a.png" becomes APP_BASE_URL + "/upload/a.png".
                    if (userHead.isNullOrEmpty() || userHead.contains("http")) {
                        mCurrentUser?.userHead = userHead
                    } else {
                        mCurrentUser?.userHead = AppConst.APP_BASE_URL + userHead
                    }
                    mCurrentUser?.nickName = userInfo?.nickname
                    mCurrentUser?.birthday = userInfo?.birthday
                    // Kotlin's toString on a null sex gives the text "null", which showUserData
                    // matches to neither SexConst value, so it shows the default text.
                    mCurrentUser?.sex = userInfo?.sex.toString()
                    // Saved before rendering, so the stored user matches what is shown.
                    User.save(mCurrentUser)
                    showUserData(mCurrentUser)
                }
                NetStateConst.FAILED -> {
                    val failedResult = it.data
                    ToastUtil.showToast(failedResult?.errmsg)
                }
                NetStateConst.EXCEPTION -> ToastUtil.showToast(R.string.get_userinfo_exception)
            }
        })
        viewModel.editUserHeadLiveData.observe(this, Observer {
            when (it?.status) {
                // LOADING and HIDELOADING bracket the upload with a blocking loading dialog.
                NetStateConst.LOADING -> showLoadingDialog(R.string.uploading_data, true, false)
                NetStateConst.HIDELOADING -> closeLoadingDialog()
                NetStateConst.SUCCESS -> {
                    val result = it.data
                    ToastUtil.showToast(result?.errmsg)
                    //删除本地缓存图片
                    PictureFileUtils.deleteCacheDirFile(this)
                    // Reloads the profile so the new avatar URL comes through the user-info
                    // observer.
                    mViewModel?.requestGetUserInfo()
                }
                NetStateConst.FAILED -> {
                    val result = it.data
                    ToastUtil.showToast(result?.errmsg)
                }
                NetStateConst.EXCEPTION -> ToastUtil.showToast(R.string.set_userhead_exception)
            }
        })
        viewModel.editUserInfoLiveData.observe(this, Observer {
            when (it?.status) {
                NetStateConst.LOADING -> showLoadingDialog(R.string.uploading_data, true, false)
                NetStateConst.HIDELOADING -> closeLoadingDialog()
                NetStateConst.SUCCESS -> {
                    val result = it.data
                    ToastUtil.showToast(result?.errmsg)
                    // Like the avatar path, a successful sex, birthday or nickname edit is shown
                    // only after the profile is fetched again.
                    mViewModel?.requestGetUserInfo()
                    //弹出修改昵称浮层
                    supportFragmentManager.findFragmentByTag(ChangeNickNameFragment::class.java.simpleName)?.let {
                        // The top back-stack entry is popped only when a fragment tagged with
                        // ChangeNickNameFragment's simple name is found. Sex and birthday edits
                        // leave the stack unchanged.
                        supportFragmentManager.popBackStack()
                    }
                }
                NetStateConst.FAILED -> {
                    val result = it.data
                    ToastUtil.showToast(result?.errmsg)
                }
                NetStateConst.EXCEPTION -> ToastUtil.showToast(R.string.set_userinfo_exception)
            }
        })
        return viewModel
    }

    override fun initView(savedInstanceState: Bundle?) {
        mTvTitle.setText(R.string.personal_center)
        // A fresh bean for this screen's edits. See mUserInfoBean.
        mUserInfoBean = UserInfoBean()
        //获取用户信息
        mCurrentUser = BaseApplication.instance.currentUser
        //第三方登录用户隐藏“修改密码”
        if (mCurrentUser != null && mCurrentUser?.isThirdLogin!!) {
            (findViewById<LinearLayout>(R.id.ll_change_pwd)).visibility = View.GONE
        } else {
            (findViewById<LinearLayout>(R.id.ll_change_pwd)).visibility = View.VISIBLE
        }
        // Cached values appear right away and are replaced once the fetch succeeds.
        showUserData(mCurrentUser)
        //获取用户信息
        mViewModel?.requestGetUserInfo()
    }

    /**
     * Renders from the mCurrentUser field. Both callers pass that same field.
     */
    fun showUserData(user: User?) {
        val userHead = mCurrentUser?.userHead
        // When userHead is null, the value goes to GlideUtil unchanged.
        GlideUtil.displayHeadImg(userHead, -1, findViewById(R.id.iv_userhead))
        (findViewById<TextView>(R.id.tv_nickname)).text =
            if (StringUtils.isEmpty(mCurrentUser?.nickName)) {
                getString(R.string.default_text)
            } else {
                mCurrentUser?.nickName
            }
        // Sex is compared as text. For example, a stored sex equal to SexConst.MALE shows 男, and
        // null or any other value shows the default text.
        when (mCurrentUser?.sex.toString()) {
            SexConst.MALE -> (findViewById<TextView>(R.id.tv_sex)).text = "男"
            SexConst.FEMALE -> (findViewById<TextView>(R.id.tv_sex)).text = "女"
            else -> (findViewById<TextView>(R.id.tv_sex)).setText(R.string.default_text)
        }

        (findViewById<TextView>(R.id.tv_birthday)).text =
            if (StringUtils.isEmpty(mCurrentUser?.birthday)) {
                getString(R.string.default_text)
            } else {
                mCurrentUser?.birthday
            }
    }

    @OnClick(
        R2.id.iv_back,
        R2.id.ll_userhead,
        R2.id.ll_nickname,
        R2.id.ll_sex,
        R2.id.ll_birthday,
        R2.id.ll_change_pwd,
        R2.id.btn_logout
    )
    /**
     * One handler for all clickable rows. Each branch either opens a chooser or fragment, or sends
     * an edit request.
     */
    fun onViewClick(v: View) {
        when (v.id) {
            R.id.iv_back -> finish()
            R.id.ll_userhead -> {
                val simpleText1 = getString(R.string.take_photo)
                val simpleText2 = getString(R.string.gallery)
                showPopupDialog(
                    simpleText1,
                    simpleText2,
                    object : PopupDialog.OnDialogListener {
                        override fun selectOption1() {
                            // The cropped, compressed photo returns through onActivityResult with
                            // CHOOSE_REQUEST, the same code the gallery option uses.
                            PictureSelector.create(this@PersonalCenterActivity)
                                .openCamera(PictureMimeType.ofImage())
                                .enableCrop(true)
                                .compress(true)
                                .minimumCompressSize(100)
                                .circleDimmedLayer(true)
                                .showCropGrid(false)
                                .scaleEnabled(true)
                                .openClickSound(true)
                                .forResult(PictureConfig.CHOOSE_REQUEST)
                        }

                        override fun selectOption2() {
                            PictureSelector.create(this@PersonalCenterActivity)
                                .openGallery(PictureMimeType.ofImage())
                                .isCamera(false)
                                .enableCrop(true)
                                .compress(true)
                                .minimumCompressSize(100)
                                .circleDimmedLayer(true)
                                .showCropGrid(false)
                                .scaleEnabled(true)
                                .openClickSound(true)
                                .forResult(PictureConfig.CHOOSE_REQUEST)
                        }
                    })
            }
            R.id.ll_nickname -> {
                // The fragment is given this activity's view model, so its edits come back through
                // the observers registered in createViewModel. If mViewModel is null, nothing
                // opens.
                val nicknameFragment = mViewModel?.let { ChangeNickNameFragment.newInstance(it) }
                if (nicknameFragment != null) {
                    addFragmentStack(nicknameFragment, R.id.fl_container)
                }
            }
            R.id.ll_sex -> {
                val simpleText1 = getString(R.string.male)
                val simpleText2 = getString(R.string.female)
                showPopupDialog(simpleText1, simpleText2, object : PopupDialog.OnDialogListener {
                    override fun selectOption1() {
                        // The result comes back through editUserInfoLiveData, which then refreshes
                        // the profile.
                        mUserInfoBean.sex = SexConst.MALE
                        mUserInfoBean.type = EditUserInfoTypeConst.TYPE_SEX
                        mViewModel?.requestEditUserInfo(mUserInfoBean)
                    }

                    override fun selectOption2() {
                        mUserInfoBean.sex = SexConst.FEMALE
                        mUserInfoBean.type = EditUserInfoTypeConst.TYPE_SEX
                        mViewModel?.requestEditUserInfo(mUserInfoBean)
                    }
                })
            }
            R.id.ll_birthday -> {
                // A stored birthday such as "1990-05-20" becomes the picker's starting date.
                // Without one, the picker starts at the current date and time.
                if (!StringUtils.isEmpty(mCurrentUser?.birthday)) {
                    val sdf = SimpleDateFormat("yyyy-MM-dd")
                    mUserBirthday = Calendar.getInstance()
                    mUserBirthday.time = sdf.parse(mCurrentUser?.birthday)
                } else {
                    mUserBirthday = Calendar.getInstance()
                }
                showTimePicker(this, getString(R.string.set_birthday), mUserBirthday,
                    object : OnTimeSelectListener {
                        override fun onTimeSelect(date: Date?, v: View?) {
                            mUserBirthday.time = date
                            // Calendar.MONTH counts from zero, hence the +1. Parts are not
                            // zero-padded, so 3 May 1990 is sent as "1990-5-3".
                            mUserInfoBean.birthday =
                                mUserBirthday.get(Calendar.YEAR).toString() + "-" +
                                        (mUserBirthday.get(Calendar.MONTH) + 1).toString() + "-" +
                                        mUserBirthday.get(Calendar.DAY_OF_MONTH).toString()
                            mUserInfoBean.type = EditUserInfoTypeConst.TYPE_BIRTHDAY
                            // Only the birthday is written into the bean here. The sex from an
                            // earlier edit stays, and type marks which field applies.
                            mViewModel?.requestEditUserInfo(mUserInfoBean)
                        }
                    })
            }
            R.id.ll_change_pwd -> {
                // Same pattern as the nickname row. The ll_change_pwd row is hidden for
                // third-party-login users, so this branch is only reachable for other users.
                val changePwdFragment = mViewModel?.let { ChangePwdFragment.newInstance(it) }
                if (changePwdFragment != null) {
                    addFragmentStack(changePwdFragment, R.id.fl_container)
                }
            }
            R.id.btn_logout -> {
                showLogoutDialog()
            }
        }
    }

    fun showLogoutDialog() {
        val title = getString(R.string.logout)
        val content = getString(R.string.sure_to_logout)
        // Nothing changes until the user confirms. Cancel only dismisses the dialog.
        val logoutDialog = AskDialog.newInstance(title, content)
        logoutDialog.setOnDialogListener(object : AskDialog.OnDialogListener {
            override fun onConfirm() {
                logout()
                logoutDialog.dismiss()
            }

            override fun onCancel() {
                logoutDialog.dismiss()
            }
        })
        logoutDialog.show(supportFragmentManager, AskDialog.TAG)
    }

    /**
     * 显示时间选择器
     */
    private fun showTimePicker(
        context: Context,
        title: String,
        defaultCalendar: Calendar,
        onTimeSelectListener: OnTimeSelectListener
    ) {
        //时间选择器
        val startDate = Calendar.getInstance()
        // Month 11 is December because months count from zero. In 2024 the range starts on
        // 1924-12-31 and ends today, so future dates cannot be picked.
        startDate.set(startDate.get(Calendar.YEAR) - 100, 11, 31)
        val endDate = Calendar.getInstance()
        // The picker is built fresh each time, so the given title and default date are always
        // current.
        mTimePicker =
            TimePickerBuilder(context, onTimeSelectListener)
                .setRangDate(startDate, endDate)
                .setTitleText(title)
                .setDate(defaultCalendar)
                .build()
        mTimePicker.show()
    }

    /**
     * 显示选择框
     */
    private fun showPopupDialog(
        option1: String,
        option2: String,
        onDialogListener: PopupDialog.OnDialogListener
    ) {
        // Each call creates a new dialog and overwrites the reference, so only the latest one can
        // be dismissed through mPopupDialog.
        mPopupDialog = PopupDialog.newInstance(option1, option2)
        mPopupDialog?.setOnDialogListener(onDialogListener)
        mPopupDialog?.show(supportFragmentManager, "PopupDialog")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed picks are ignored, and the popup stays as it was.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                PictureConfig.CHOOSE_REQUEST -> {
                    val imageSelectedList = PictureSelector.obtainMultipleResult(data)
                    // Only the first selected item is used. The pickers here take a single image.
                    val media = imageSelectedList[0]
                    //关闭浮层
                    mPopupDialog?.dismiss()
                    //压缩为传到服务器的本地临时文件，上传服务器后手动删除
                    mViewModel?.requestEditUserHead(media.compressPath)
                }
            }
        }
    }

    /**
     * 退出登录
     */
    private fun logout() {
        // The user is saved as logged out before the in-memory user is cleared, so the stored
        // state and the application state agree.
        mCurrentUser?.isLogin = false
        User.save(mCurrentUser)
        BaseApplication.instance.currentUser = null
        // Every activity tracked by ActivityStack is finished first. NEW_TASK together with
        // CLEAR_TASK then starts the login screen in a fresh task, so Back cannot return to this
        // profile screen.
        ActivityStack.finishAll()
        ARouter.getInstance()
            .build("/login/act")
            .withFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            .navigation()
    }

}
