package com.galsavia.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.bradavan.account.AccountTestBase;
import com.bradavan.lib_common.bean.User;
import com.bradavan.lib_common.constant.AppConst;
import com.bradavan.lib_common.constant.NetStateConst;
import com.bradavan.lib_common.dialog.AskDialog;
import com.bradavan.lib_common.util.RxBus;
import com.bradavan.smarttoothbrush.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import io.reactivex.disposables.Disposable;

public class PayJobsTest extends AccountTestBase {
    /**
     * openOrder sets this each time. The orders URL check rebuilds the address from its uid and
     * token.
     */
    private User user;

    /** A new user's unpaid order (from the server's order page), opened as the web page's pay button does. */
    private PayActivity openOrder(boolean fromOrderPage) throws IOException {
        // A fresh phone number each time gives every test a new user with its own order.
        user = signUp(newPhone(), "secret123");
        try (InputStream in = new URL(AppConst.MY_ORDER_URL + "?uid=" + user.getUid() + "&token=" + user.getToken()).openStream()) {
            // The \A delimiter makes the Scanner return the whole page as one token. The regex
            // takes the first CheckOrderId argument, for example A1 from CheckOrderId('A1').
            Matcher id = Pattern.compile("CheckOrderId\\('([^']+)'\\)")
                    .matcher(new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next());
            // Fails here, rather than later, if the page lists no order.
            assertTrue(id.find());
            return openPay(id.group(1), fromOrderPage);
        }
    }

    private PayActivity openPay(String orderId, boolean fromOrderPage) {
        // The flag tells the screen whether it was opened from the order page. For a paid WeChat
        // order opened from there, the fourth test expects the screen only to close.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PayActivity.class)
                .putExtra(KeyConst.KEY_ORDER_ID, orderId).putExtra(KeyConst.KEY_IS_ORDER_ENTRY, fromOrderPage);
        return open(PayActivity.class, intent);
    }

    private static View root(PayActivity screen) {
        return screen.getWindow().getDecorView();
    }

    private static int shownIcon(PayActivity screen, int id) {
        // Returns the resource id that the background drawable was made from, so a test can tell
        // ic_select_big from ic_noselect_big.
        return shadowOf(screen.findViewById(id).getBackground()).getCreatedFromResId();
    }

    private static void waitForPrepay(PayActivity screen) {
        // WeChat answers are sent only after this holds, so they always follow a prepay request
        // that returned SUCCESS.
        waitFor(() -> screen.getMViewModel().getPayOrderLiveData().getValue() != null
                && NetStateConst.SUCCESS.equals(screen.getMViewModel().getPayOrderLiveData().getValue().getStatus()));
    }

    private void weChatAnswers(int errCode) {
        PayResp answer = new PayResp();
        answer.errCode = errCode;
        // The entry activity is opened with no intent, and onResp is called on it directly. In the
        // WeChat SDK, errCode 0, -1 and -2 mean success, error and user cancel.
        open(WXPayEntryActivity.class, null).onResp(answer);
    }

    @Test
    public void orderDetailsShowThePriceAndARefusedOrderShowsTheServersMessage() throws IOException {
        PayActivity screen = openOrder(false);
        assertEquals(str(R.string.pay_way), ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());
        TextView desc = screen.findViewById(R.id.tv_shop_desc);
        // Once the details load, the order's price is expected to appear as 34.00 inside the
        // shop_desc string.
        waitFor(() -> str(R.string.shop_desc, "34.00").contentEquals(desc.getText()));

        // An unknown id goes to the server, and its refusal text is expected as a toast.
        openPay("no-such-order", false);
        waitForToast("No such order");
    }

    @Test
    public void eachServiceAnswersUnpaidAndTheOrderStaysOpen() throws IOException {
        PayActivity screen = openOrder(false);
        click(root(screen), R.id.iv_select_ali_pay);
        // Choosing Alipay changes both icons, so only one service shows as selected.
        assertEquals(R.mipmap.ic_select_big, shownIcon(screen, R.id.iv_select_ali_pay));
        assertEquals(R.mipmap.ic_noselect_big, shownIcon(screen, R.id.iv_select_wechat_pay));
        click(root(screen), R.id.btn_pay);
        waitForToast(str(R.string.pay_fail));

        click(root(screen), R.id.iv_select_wechat_pay);
        assertEquals(R.mipmap.ic_noselect_big, shownIcon(screen, R.id.iv_select_ali_pay));
        // Toasts are cleared so that the null check below proves starting a WeChat payment shows
        // no toast.
        ShadowToast.reset();
        click(root(screen), R.id.btn_pay);
        waitForPrepay(screen);
        assertNull(ShadowToast.getTextOfLatestToast());
        weChatAnswers(-2);
        assertEquals(str(R.string.cancel_pay), ShadowToast.getTextOfLatestToast());
        weChatAnswers(-1);
        assertEquals(str(R.string.pay_fail), ShadowToast.getTextOfLatestToast());
        // Neither the cancel answer nor the error answer closes the screen, so the order stays
        // open to pay again.
        assertFalse(screen.isFinishing());
    }

    @Test
    public void aPaidAlipayOrderClosesThePayScreenAndOpensTheOrders() throws IOException {
        List<String> events = Collections.synchronizedList(new ArrayList<>());
        // Subscribes before paying so that both bus events are recorded in order. The list is
        // synchronized in case the subscriber runs on another thread.
        Disposable bus = RxBus.Companion.getInstance().toObservable(Bundle.class)
                .subscribe(b -> events.add(b.getString(KeyConst.KEY_RXBUS_TYPE)));
        // The hook answers resultStatus 9000 with a result, which the screen is expected to treat
        // as paid.
        PayTask.cashier = orderInfo -> {
            Map<String, String> paid = new HashMap<>();
            paid.put("resultStatus", "9000");
            paid.put("result", "{\"out_trade_no\":\"x\"}");
            return paid;
        };
        PayActivity screen = openOrder(false);
        click(root(screen), R.id.iv_select_ali_pay);
        click(root(screen), R.id.btn_pay);
        waitFor(screen::isFinishing);
        // Disposing ends the subscription, so events from later tests are not added to the list.
        bus.dispose();
        assertEquals(str(R.string.pay_success), ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("pay_success", "jump_order"), events);
        // The next started activity is the orders page, whose url extra must be the order URL with
        // this user's uid and token.
        Intent orders = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AppConst.MY_ORDER_URL + "?uid=" + user.getUid() + "&token=" + user.getToken(),
                orders.getStringExtra("url"));
    }

    @Test
    public void aPaidWeChatOrderFromTheOrderPageOnlyClosesThePayScreen() throws IOException {
        PayActivity screen = openOrder(true);
        click(root(screen), R.id.btn_pay);
        waitForPrepay(screen);
        // No service is chosen before paying, yet a prepay and a WeChat answer follow, so WeChat
        // is the screen's default.
        weChatAnswers(0);
        assertEquals(str(R.string.pay_success), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        // Idling runs pending work first, so a late start of the orders page would still be caught
        // by the check below.
        idle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void leavingThePayScreenAsksFirst() throws IOException {
        PayActivity screen = openOrder(false);
        // Both the back key and the back icon must open the AskDialog: cancel keeps the screen
        // open, and confirm finishes it.
        screen.onBackPressed();
        idle();
        click(fragment(screen, AskDialog.class).getView(), R.id.btn_cancel);
        assertFalse(screen.isFinishing());
        click(root(screen), R.id.iv_back);
        click(fragment(screen, AskDialog.class).getView(), R.id.btn_confirm);
        assertTrue(screen.isFinishing());
    }
}
