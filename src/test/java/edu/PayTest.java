/*
 * Drives the purchase flow through PayActivity, MPayActivity and OrderActivity under Robolectric,
 * against the StubServer that TestSupport provides and after the signIn that runs before every
 * test. Tests open PayActivity through openPay, which passes the goods type as extra "i" and waits
 * until the goods text is filled. Tests that depend on the pay flags call loadConfig first.
 * Payments are completed by marking the server's latest order paid, and started intents are read
 * back from activity shadows. payResultBranches instead calls PayActivity's handler and
 * onActivityResult directly, and checks the newest toast after each answer.
 */
package edu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.beikaobaodian.jianli_8.R;

import java.util.function.Predicate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import unnamed.AppUtils;
import unnamed.StubServer;
import unnamed.TestSupport;

/** Purchase screen, Alipay, scan pay and my orders, and the pay-result branches. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {
    /**
     * Backend the tests read orders from (lastOrderId, orders) and mark orders paid on; its seed
     * also supplies the config value compared in the share and wallet checks.
     */
    private StubServer server;

    @Before
    public void signIn() {
        server = TestSupport.server();
        TestSupport.signInWithBank();
    }

    private static String text(final Activity a, final int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void waitForToast(final String text) {
        TestSupport.waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static PayActivity openPay(final int goodsType) {
        final Intent intent = new Intent(RuntimeEnvironment.getApplication(), PayActivity.class).putExtra("i", goodsType);
        final PayActivity pay = Robolectric.buildActivity(PayActivity.class, intent).setup().get();
        // The goods text starts empty and is filled once the goods arrive, so a non-empty du text
        // is what marks the screen as ready for assertions.
        TestSupport.waitFor("the goods", () -> text(pay, R.id.du).length() > 0);
        return pay;
    }

    // The config's flags arrive with the splash screen's config request.
    private static void loadConfig() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        // A seed whose flags are all zero would never satisfy this wait, so the stub's config must
        // set at least one bit.
        TestSupport.waitFor("the config flags", () -> App.instance.getPayFlags() != 0);
    }

    // the splash screen's auto-login may start the home screen too: skip what does not match
    private static Intent awaitStarted(final Activity from, final String what, final Predicate<Intent> match) {
        // A one-element array lets the lambda hand its match back, because a lambda can only
        // capture effectively final locals.
        final Intent[] started = new Intent[1];
        TestSupport.waitFor(what, () -> {
            // Each evaluation of the condition consumes one started intent, so a non-matching one
            // such as the home screen is dropped for good, and a matching one is kept in
            // started[0].
            final Intent next = shadowOf(from).getNextStartedActivity();
            if (next != null && match.test(next)) {
                started[0] = next;
            }
            return started[0] != null;
        });
        return started[0];
    }

    private static int row(final PayActivity pay, final int type) {
        // The rows depend on the config flags, so a method's position is not fixed and is found by
        // its type with a linear scan.
        for (int i = 0; i < pay.mDataset.size(); i++) {
            if (pay.mDataset.get(i).type == type) {
                return i;
            }
        }
        // Fails loudly when the loaded flags did not add a row of this type, instead of clicking
        // the wrong row.
        throw new AssertionError("no pay row of type " + type);
    }

    private static void install(final String packageName) {
        final PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = "8.0.0";
        // Registering the package with the shadow package manager makes it appear installed to the
        // code under test.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    @Test
    public void purchaseScreenShowsServerGoodsAndFlaggedMethods() {
        loadConfig();
        final PayActivity pay = openPay(0);
        assertEquals("历年真题+名师解析", text(pay, R.id.du));
        assertEquals("365天", text(pay, R.id.cy));
        assertEquals("￥28", text(pay, R.id.ds));
        assertEquals("￥56", text(pay, R.id.e0));
        assertTrue(text(pay, R.id.d6).contains("历年真题"));
        final int flags = App.instance.getPayFlags();
        // Two rows are always expected, plus one for each of bits 6, 2, 3 and 7 that is set. For
        // example, flags with only bits 6 and 7 set give 2 + 2 = 4 rows.
        int rows = 2;
        for (final int bit : new int[] {6, 2, 3, 7}) {
            rows += AppUtils.isBitSet(flags, bit) ? 1 : 0;
        }
        final ListView list = pay.findViewById(android.R.id.list);
        assertEquals(rows, list.getAdapter().getCount());

        // Clicking position 1 must move the badge from row 0 to row 1, both in mDataset and in
        // freshly built row views.
        list.performItemClick(null, 1, 1);
        assertTrue(pay.mDataset.get(1).badgeVisible);
        assertEquals(false, pay.mDataset.get(0).badgeVisible);
        // getView is called with no convertView, so each row is built anew from mDataset and its
        // aw visibility shows the current badgeVisible.
        assertEquals(View.VISIBLE, list.getAdapter().getView(1, null, list).findViewById(R.id.aw).getVisibility());
        assertEquals(View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.aw).getVisibility());
    }

    @Test
    public void alipayNeverCompletesAndAPaidOrderIsNotSoldTwice() {
        // No loadConfig here, so only the default rows exist. The first click on x creates an
        // order on the server but still ends with the failure toast, and the screen stays open.
        final PayActivity pay = openPay(1);
        pay.findViewById(R.id.x).performClick();
        waitForToast("支付失败");
        final String orderId = server.lastOrderId();
        assertNotNull(orderId);
        assertTrue(!pay.isFinishing());

        // Once that same order is paid, a second attempt for the goods gets the already-bought
        // toast and closes the screen.
        server.markOrderPaid(orderId);
        pay.findViewById(R.id.x).performClick();
        waitForToast("您已购买该服务，无需重复购买");
        assertTrue(pay.isFinishing());
    }

    @Test
    public void scanPayShowsTheCodeAndClosesOnlyWhenPaid() {
        loadConfig();
        final PayActivity pay = openPay(0);
        final ListView list = pay.findViewById(android.R.id.list);
        list.performItemClick(null, row(pay, 7), 0);
        pay.findViewById(R.id.x).performClick();
        // The helper skips any other start, such as one from the splash's auto-login, until
        // MPayActivity is started.
        final Intent intent = awaitStarted(pay, "the scan pay screen",
                next -> MPayActivity.class.getName().equals(next.getComponent().getClassName()));
        assertEquals(7, intent.getIntExtra("t", 0));
        // Extra "o" must carry the server's newest order id as a long, so the string id is parsed
        // before comparing.
        assertEquals(Long.parseLong(server.lastOrderId()), intent.getLongExtra("o", 0));

        final MPayActivity mpay = Robolectric.buildActivity(MPayActivity.class, intent).setup().get();
        assertEquals("QQ扫码支付", text(mpay, R.id.cj));
        // The casts fail unless the an view holds a BitmapDrawable, and the bitmap must not be
        // null.
        assertNotNull(((BitmapDrawable) ((ImageView) mpay.findViewById(R.id.an)).getDrawable()).getBitmap());

        // With the package installed, the tap on e7 starts a view intent whose mqqapi URI carries
        // the page URL and the config's "qp" value as share_id.
        install("com.tencent.mobileqq");
        mpay.findViewById(R.id.e7).performClick();
        final Uri share = shadowOf(mpay).getNextStartedActivity().getData();
        assertEquals("mqqapi", share.getScheme());
        assertTrue(share.getQueryParameter("url").startsWith("http://question-bank.example/qrp.do?u="));
        assertEquals(server.seed.getAsJsonObject("config").get("qp").getAsString(), share.getQueryParameter("share_id"));

        // Checking before payment must only toast and leave the screen open.
        mpay.findViewById(R.id.s).performClick();
        waitForToast("订单尚未支付，请完成支付后再试");
        assertTrue(!mpay.isFinishing());

        server.markOrderPaid(server.lastOrderId());
        mpay.findViewById(R.id.s).performClick();
        TestSupport.waitFor("the scan pay screen to close", mpay::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(mpay).getResultCode());
        // The shadow does not return MPayActivity's result to PayActivity, so the test delivers
        // RESULT_OK by hand; PayActivity must then finish.
        shadowOf(pay).receiveResult(intent, Activity.RESULT_OK, null);
        assertTrue(pay.isFinishing());
    }

    @Test
    public void qqPayOrdersWithTheConfigsAppIdAndOpensTheWallet() {
        loadConfig();
        // The package is installed before the screen opens, so the pay request can target it.
        install("com.tencent.mobileqq");
        final String qqAppId = server.seed.getAsJsonObject("config").get("qp").getAsString();
        final PayActivity pay = openPay(0);
        final ListView list = pay.findViewById(android.R.id.list);
        list.performItemClick(null, row(pay, 6), 0);
        pay.findViewById(R.id.x).performClick();
        // Only the start whose data is exactly the wallet URI is taken; other started intents are
        // skipped.
        final Intent wallet = awaitStarted(pay, "QQ's wallet", next -> "mqqwallet://open_pay/".equals(String.valueOf(next.getData())));
        assertEquals("com.tencent.mobileqq", wallet.getPackage());
        assertEquals(qqAppId, wallet.getStringExtra("_mqqpay_baseapi_appid"));
        final StubServer.Order order = server.orders.get(Long.parseLong(server.lastOrderId()));
        assertEquals(6, order.payType);
        // Opening the wallet must not complete the order: it keeps type 6 and a paidAt of 0.
        assertEquals(0, order.paidAt);
    }

    @Test
    public void ordersListShowsEmptyTextThenTheOrder() {
        final OrderActivity orders = Robolectric.buildActivity(OrderActivity.class).setup().get();
        // Before any order exists, the empty view becomes visible with its empty-list text.
        TestSupport.waitFor("the empty list", () -> orders.emptyView.getVisibility() == View.VISIBLE);
        assertEquals("暂无订单", orders.emptyView.getText().toString());

        final PayActivity pay = openPay(0);
        pay.findViewById(R.id.x).performClick();
        waitForToast("支付失败");
        // The order made above is only expected in the list after the click on ch, which is when
        // the adapter count reaches 1.
        orders.findViewById(R.id.ch).performClick();
        TestSupport.waitFor("the order", () -> orders.orderList.getAdapter().getCount() == 1);
        final View row = orders.adapter.getView(0, null, orders.orderList);
        assertEquals("历年真题+名师解析", ((TextView) row.findViewById(R.id.dh)).getText().toString());
        assertEquals("交易单号: " + server.lastOrderId(), ((TextView) row.findViewById(R.id.eh)).getText().toString());
        assertEquals("付款金额: ￥28", ((TextView) row.findViewById(R.id.ds)).getText().toString());
        assertEquals("未付款", ((TextView) row.findViewById(R.id.e8)).getText().toString());
        // Only the prefix is checked, because the purchase date depends on the run; any year from
        // 2000 to 2099 starts with "20".
        assertTrue(((TextView) row.findViewById(R.id.dq)).getText().toString().startsWith("购买日期: 20"));
        assertTrue(((TextView) row.findViewById(R.id.d4)).getText().toString().endsWith("(365天)"));
    }

    private static void alipayAnswers(final PayActivity pay, final String status) {
        final Message message = new Message();
        // The handler is called directly with what = 1 and an obj in the
        // resultStatus={..};memo={};result={} form that the screen parses.
        message.what = 1;
        message.obj = "resultStatus={" + status + "};memo={};result={}";
        pay.handler.handleMessage(message);
    }

    private static void helperAnswers(final PayActivity pay, final int type, final int result, final String msg) {
        // Request code 2 with RESULT_OK, the helper's type in "t", the result code in "r" and an
        // optional message in "m".
        pay.onActivityResult(2, Activity.RESULT_OK, new Intent().putExtra("t", type).putExtra("r", result).putExtra("m", msg));
    }

    @Test
    public void payResultBranches() {
        final PayActivity pay = openPay(0);
        // Status 8000 gives the confirming toast and 4000 gives the failure toast, and neither
        // closes the screen.
        alipayAnswers(pay, "8000");
        assertEquals("支付结果确认中", ShadowToast.getTextOfLatestToast());
        alipayAnswers(pay, "4000");
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        // For type 0, result -2 means cancelled and -1 gives the error toast. For type 1, -1
        // counts as cancelled, and -5 ends the toast with the "m" text, here E5.
        helperAnswers(pay, 0, -2, null);
        assertEquals("您已取消支付", ShadowToast.getTextOfLatestToast());
        helperAnswers(pay, 0, -1, null);
        assertEquals("微信支付异常，请稍后再试，或选择其他支付方式", ShadowToast.getTextOfLatestToast());
        helperAnswers(pay, 1, -1, null);
        assertEquals("您已取消支付", ShadowToast.getTextOfLatestToast());
        helperAnswers(pay, 1, -5, "E5");
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("返回标识E5"));
        // A cancelled result for request code 1 must leave the screen open.
        pay.onActivityResult(1, Activity.RESULT_CANCELED, null);
        assertTrue(!pay.isFinishing());

        // A type-0 success finishes the screen, so the last branch (status 9000) needs a freshly
        // opened PayActivity.
        helperAnswers(pay, 0, 0, null);
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertTrue(pay.isFinishing());

        final PayActivity again = openPay(0);
        alipayAnswers(again, "9000");
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertTrue(again.isFinishing());
    }
}
