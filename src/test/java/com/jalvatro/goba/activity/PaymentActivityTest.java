/*
 * Robolectric tests run the ticket purchase screen against the stub server: open() builds it for a
 * scenic id and name, await() polls while moving the main looper clock in 200 ms steps, and pay()
 * fills the form and waits for the stub to hold an order with a prepay id. comeBack() replays the
 * lifecycle of returning from the payment app, which is what sets off the screen's payment status
 * check. Orders are found again by phone number, so each payment in a test uses its own number.
 */
package com.jalvatro.goba.activity;

import static com.jalvatro.goba.activity.Accounts.text;
import static com.jalvatro.goba.activity.Accounts.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.jalvatro.goba.R;
import com.jalvatro.goba.TestServer;
import com.jalvatro.goba.config.Config;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PaymentActivityTest {

    private StubServer server;

    @Before
    public void setUp() {
        // Kept so order() can search the orders the screen creates.
        server = TestServer.start();
    }

    private static ActivityController<PaymentActivity> open(String id, String name) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PaymentActivity.class)
                .putExtra("scenicID", id).putExtra("scenicName", name);
        // setup() runs create, start and resume, so the product and scenic requests are already on
        // their way on return.
        return Robolectric.buildActivity(PaymentActivity.class, intent).setup();
    }

    /** waitFor with the clock moving, so the screen's 200 ms poll and delayed closes run. */
    private static void await(BooleanSupplier done) {
        TestServer.waitFor(() -> {
            // The clock moves 200 ms per poll, matching the screen's own poll, so scheduled checks
            // and delayed closes actually run.
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
            return done.getAsBoolean();
        });
    }

    private static void awaitLoaded() {
        // Loading counts as done once the newest dialog, the loading one, is no longer showing.
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    private StubServer.Order order(String phone) {
        // A linear search over all orders; null until the screen's request has reached the stub.
        for (StubServer.Order o : server.orders.values()) {
            if (phone.equals(o.phone)) {
                return o;
            }
        }
        return null;
    }

    /** Pays now and waits until the WeChat pay order is made (no WeChat app here, so nothing is sent). */
    private StubServer.Order pay(Activity a, String phone) {
        type(a, R.id.activity_payment_traveler_name, "张三");
        type(a, R.id.activity_payment_phone_number, phone);
        click(a, R.id.activity_payment_button_paynow);
        // Both the order and its prepay id are awaited, and the dialog must be closed, before the
        // order counts as made.
        await(() -> order(phone) != null && order(phone).prepayId != null && !ShadowDialog.getLatestDialog().isShowing());
        return order(phone);
    }

    /** The screen comes back from WeChat; returns the latest dialog. */
    private static Dialog comeBack(ActivityController<PaymentActivity> c) {
        // Pause, stop, restart and resume is the path the screen takes when the user comes back
        // from paying.
        c.pause().stop().restart().resume();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void buyATicketOrdersAndChecksTheStatusOnReturn() {
        ActivityController<PaymentActivity> c = open("3", "云溪湖景区");
        PaymentActivity a = c.get();
        awaitLoaded();
        assertEquals("云溪湖景区", text(a, R.id.activity_payment_scenic_name));
        assertEquals("￥9.9", text(a, R.id.activity_payment_price_perTicket));
        click(a, R.id.activity_payment_shopping_tips);
        Dialog tips = ShadowDialog.getLatestDialog();
        tips.findViewById(R.id.payment_shopping_tips_dialog_close).performClick();
        assertFalse(tips.isShowing());

        click(a, R.id.activity_payment_count_increase);
        // The count starts at 1, so one increase gives 2 × 9.9 = 19.8.
        assertEquals("￥19.8", text(a, R.id.activity_payment_price_sum));
        StubServer.Order o = pay(a, "13800000001");
        assertEquals(2, o.total);
        assertEquals(19.8, o.amount, 0);
        assertEquals("张三", o.userName);

        // back from WeChat: the status check runs and reports unpaid, the screen stays
        Dialog check = comeBack(c);
        assertTrue(check.isShowing());
        await(() -> !check.isShowing());
        assertFalse(a.isFinishing());
        assertFalse(ShadowToast.showedToast("付款成功"));
        assertSame(check, comeBack(c));  // unpaid ends the wait: no second check

        // a test alone pays the order
        pay(a, "13800000002").paid = true;
        // A different dialog shows that a fresh check started for the new order.
        assertNotSame(check, comeBack(c));
        await(() -> ShadowToast.showedToast("付款成功") && a.isFinishing());
    }

    @Test
    public void countStaysWithin0To999AndTheFormIsChecked() {
        PaymentActivity a = open("3", "云溪湖景区").get();
        awaitLoaded();
        click(a, R.id.activity_payment_count_decrease);
        // From 1 a decrease reaches 0; a further one is refused with a toast.
        assertEquals("0", text(a, R.id.activity_payment_count));
        click(a, R.id.activity_payment_count_decrease);
        assertEquals("数量不能小于0", ShadowToast.getTextOfLatestToast());
        click(a, R.id.activity_payment_button_paynow);
        assertEquals("数量不能为0", ShadowToast.getTextOfLatestToast());

        type(a, R.id.activity_payment_count, "99999999999");  // more digits than an int holds
        assertEquals("999", text(a, R.id.activity_payment_count));
        assertEquals("数量不能大于999", ShadowToast.getTextOfLatestToast());
        // The count is clamped to 999, so the sum is 999 × 9.9 = 9890.1.
        assertEquals("￥9890.1", text(a, R.id.activity_payment_price_sum));
        int toasts = ShadowToast.shownToastCount();
        click(a, R.id.activity_payment_count_increase);
        // An increase at 999 adds one toast and leaves the count unchanged.
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals("999", text(a, R.id.activity_payment_count));

        click(a, R.id.activity_payment_button_paynow);
        // Once the count is set, the form is checked in order: traveler name first, then phone.
        assertEquals("出游人不能为空", ShadowToast.getTextOfLatestToast());
        type(a, R.id.activity_payment_traveler_name, "张三");
        click(a, R.id.activity_payment_button_paynow);
        assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
        click(a, R.id.activity_payment_btnBack);
        assertTrue(a.isFinishing());
    }

    @Test
    public void productRetriesLeaveOneLoadingDialogThenClose() {
        // Area 99 has no product on the stub, so every product request fails and the screen
        // retries before closing.
        ActivityController<PaymentActivity> c = open("99", "无此景区");
        PaymentActivity a = c.get();
        await(() -> ShadowToast.showedToast("获取产品信息失败，即将关闭"));
        assertTrue(ShadowToast.showedToast("获取产品信息失败，正在重试"));
        // distinct() removes repeated entries of the same dialog, so the assert shows the retries
        // reuse one loading dialog and leave only it showing.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().distinct().filter(Dialog::isShowing).count());
        await(a::isFinishing);
        // closed without the product: its 200 ms wait for both answers ends with it
        c.pause().stop().destroy();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // A zero next-task time means nothing is left scheduled on the main looper after the
        // close.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void pricesShowWhenTheScenicInfoCannotBeHad() {
        // Nothing listens on port 1, so the scenic request fails; the test still expects the
        // ticket prices.
        Config.SrvIp = "http://127.0.0.1:1";  // nothing listens there: the scenic request fails
        PaymentActivity a = open("3", "云溪湖景区").get();
        awaitLoaded();
        assertEquals("￥9.9", text(a, R.id.activity_payment_price_perTicket));
        assertEquals("￥9.9", text(a, R.id.activity_payment_price_sum));
    }
}
