/*
 * Drives the trainer's refund screens against ApiServer's order data. Tests edit an order's refund
 * record through refund(), then open a detail screen from the learners list or directly by intent.
 * They press agree, refuse or customer-service buttons and check both the screen text and the
 * status the server writes back. Hour-class and learned full-package refunds use
 * RefundDetailActivity, and unlearned ones use RefundDetailUnLearnActivity. Refusals go through
 * RefusedRefundActivity, whose result is handed back to the detail screen by hand. Screens are
 * built and read with WalletTest's helpers.
 */
package com.alroren.trainer.activity;

import static com.alroren.trainer.TestSupport.waitUntil;
import static com.alroren.trainer.activity.WalletTest.items;
import static com.alroren.trainer.activity.WalletTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alroren.trainer.R;
import com.alroren.trainer.TestSupport;
import com.alroren.trainer.photoview.image.ImagePagerActivity;
import com.alroren.trainer.view.HorizontalListView;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.ApiServer;

/** 退款详情、同意、拒绝、请客服介入 */
@RunWith(RobolectricTestRunner.class)
public class RefundTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.freshState();
		TestSupport.login("13800000001", "123456");
	}

	/**
	 * Returns the refund object held inside ApiServer's data for the matching order, so edits made
	 * here are what the server serves on the next request. Returns null when no order has this id.
	 */
	private static JSONObject refund(String orderId) {
		for (Object o : ApiServer.data().getJSONArray("orders")) {
			if (((JSONObject) o).getString("orderId").equals(orderId)) {
				return ((JSONObject) o).getJSONObject("refund");
			}
		}
		return null;
	}

	/** 在“我的学员 - 进行中”里点这位学员那一行的“退款详情”，打开它并等详情到来 */
	private static <T extends Activity> T fromLearners(String nickName, Class<T> screen) throws Exception {
		// A new MainActivity is built on every call, and tab 2 shows the in-progress learners
		// list.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.mTabWidget.getChildAt(2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) main.findViewById(R.id.lv_learneringlist);
		// Waits until the learner rows have arrived from the server.
		waitUntil(() -> items(list).getCount() > 0);
		for (int i = 0; i < items(list).getCount(); i++) {
			// Rows are built fresh from the unwrapped adapter's getView rather than taken from the
			// laid-out list. Each row whose name matches has its button clicked.
			View row = items(list).getView(i, null, list);
			if (((TextView) row.findViewById(R.id.tvName)).getText().toString().equals(nickName)) {
				row.findViewById(R.id.operationBtn).performClick();
			}
		}
		// If no row matched, nothing was started and open is null.
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(screen.getName(), open.getComponent().getClassName());
		T detail = WalletTest.open(screen, open);
		// The reason label gaining its prefix is the signal that the detail request has returned.
		waitUntil(() -> text(detail, R.id.refundReason).startsWith("退款原因："));
		return detail;
	}

	@Test
	public void hourRefundWithPicturesAgreed() throws Exception {
		// 教练还没处理：没有 sellerReplies
		refund("5009").remove("sellerReplies");
		refund("5009").getJSONObject("buyerRequest").put("imgList", JSON.parseArray("[{\"orientUrl\":\"http://img.example/a.jpg\"},{\"orientUrl\":\"http://img.example/b.jpg\"}]"));
		RefundDetailActivity detail = fromLearners("强子", RefundDetailActivity.class);
		assertEquals("申请退款中", text(detail, R.id.refundStatus));
		assertEquals("退款金额：300.00元", text(detail, R.id.refundPrice));
		assertEquals("退款说明：等了一个小时", text(detail, R.id.refundComment));
		assertEquals(View.GONE, detail.findViewById(R.id.sellerComment).getVisibility());
		// 学员的凭证图片：点第二张打开大图，可翻看全部
		HorizontalListView pics = (HorizontalListView) detail.findViewById(R.id.sellerRepliesList);
		assertEquals(View.VISIBLE, detail.findViewById(R.id.tvVoucher1).getVisibility());
		// One child image view is laid out for each of the two orientUrl entries.
		assertEquals(2, pics.getChildCount());
		pics.getChildAt(1).findViewById(R.id.img).performClick();
		Intent big = shadowOf(detail).getNextStartedActivity();
		assertEquals(ImagePagerActivity.class.getName(), big.getComponent().getClassName());
		// position is the index of the tapped image, and picList carries every URL in order so the
		// pager can page through all of them.
		assertEquals(1, big.getIntExtra("position", -1));
		assertEquals(List.of("http://img.example/a.jpg", "http://img.example/b.jpg"), big.getStringArrayListExtra("picList"));
		// 同意：小时班走 refundHourTrainByTrainer，详情重新读出
		detail.findViewById(R.id.argeeBtn).performClick();
		// After agreeing, the detail is read again, and the status label changes once the new
		// response arrives.
		waitUntil(() -> text(detail, R.id.refundStatus).equals("退款成功"));
		// Status values seen in these tests: 100 before handling, 200 refused, 300 refunded, 500
		// customer service involved.
		assertEquals("300", refund("5009").getString("status"));
		assertEquals("达成退款", text(detail, R.id.sellerComment));
		assertEquals("款项已退给学员", text(detail, R.id.comeInWallet));
		assertEquals(View.GONE, detail.findViewById(R.id.rl_button).getVisibility());
	}

	@Test
	public void refuseWithReason() throws Exception {
		// 已拒绝、没写拒绝说明的退款，学员的申请也没有答来
		refund("5008").remove("buyerRequest");
		refund("5008").getJSONObject("sellerReplies").remove("sellerComment");
		// Opened directly by intent with type 0. Order 5008 is already refused and now has neither
		// a buyer request nor a seller comment.
		RefundDetailActivity refused = WalletTest.open(RefundDetailActivity.class, new Intent().putExtra("orderId", "5008").putExtra("type", 0));
		waitUntil(() -> text(refused, R.id.sellerResult).equals("拒绝退款原因：已按约定完成课时"));
		// With no buyerRequest the buyer section (linear) stays hidden, and with no sellerComment
		// that label is hidden too.
		assertEquals(View.GONE, refused.findViewById(R.id.linear).getVisibility());
		assertEquals(View.GONE, refused.findViewById(R.id.sellerComment).getVisibility());

		RefundDetailActivity detail = fromLearners("强子", RefundDetailActivity.class);
		detail.findViewById(R.id.refundBtn).performClick();
		Intent ask = shadowOf(detail).getNextStartedActivity();
		RefusedRefundActivity refuse = Robolectric.buildActivity(RefusedRefundActivity.class, ask).setup().get();
		// An empty reason only shows a toast and sends no request.
		refuse.findViewById(R.id.btn_submit).performClick();
		assertEquals("请填写拒绝退款原因", ShadowToast.getTextOfLatestToast());
		((EditText) refuse.findViewById(R.id.et_reason)).setText("学员当天没有到场");
		refuse.findViewById(R.id.btn_submit).performClick();
		waitUntil(() -> refuse.isFinishing());
		assertEquals("200", refund("5009").getString("status"));
		// The refusal screen's result code and intent are passed to the detail screen by hand.
		// That triggers its refresh.
		shadowOf(detail).receiveResult(ask, shadowOf(refuse).getResultCode(), shadowOf(refuse).getResultIntent());
		// The buttons are hidden at once on the result, before the reloaded detail arrives.
		assertEquals(View.GONE, detail.findViewById(R.id.rl_button).getVisibility());
		waitUntil(() -> text(detail, R.id.refundStatus).equals("教练拒绝退款"));
		assertEquals("拒绝退款原因：学员当天没有到场", text(detail, R.id.sellerResult));
		assertEquals("您拒绝退款申请", text(detail, R.id.waitSeller));
	}

	/** 学完的全包班（type 0）同意走 refundLicenseByTrainer */
	@Test
	public void licenceRefundAgreed() throws Exception {
		// Puts order 5008 back to status 100 with empty seller replies before agreeing.
		refund("5008").fluentPut("status", "100").put("sellerReplies", new JSONObject());
		RefundDetailActivity detail = fromLearners("洁洁", RefundDetailActivity.class);
		detail.findViewById(R.id.argeeBtn).performClick();
		waitUntil(() -> text(detail, R.id.refundStatus).equals("退款成功"));
	}

	/** 未学车的全包班：同意走 refundServiceBySeller，这笔钱不再待收 */
	@Test
	public void unlearnedRefundAgreed() throws Exception {
		RefundDetailUnLearnActivity detail = fromLearners("爽爽", RefundDetailUnLearnActivity.class);
		assertEquals("退款类型：全部退款", text(detail, R.id.refundType));
		// The amount is shown with a thousands separator and two decimals.
		assertEquals("退款金额：1,990.00元", text(detail, R.id.refundPrice));
		detail.findViewById(R.id.argeeBtn).performClick();
		// The unlearned screen reports success with a toast, not a status label.
		waitUntil(() -> "退款成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("300", refund("5007").getString("status"));
		// The id is searched as a quoted string in the serialized waitRec array, so only a string
		// value "5007" counts.
		assertFalse(ApiServer.data().getJSONArray("waitRec").toJSONString().contains("\"5007\""));
	}

	/** 未学车的全包班：学员的凭证图片显示；拒绝后详情重读，显示拒绝原因，图片不重复 */
	@Test
	public void unlearnedRefundRefusedWithPictures() throws Exception {
		refund("5007").getJSONObject("buyerRequest").put("imgList", JSON.parseArray("[{\"orientUrl\":\"http://img.example/a.jpg\"},{\"orientUrl\":\"http://img.example/b.jpg\"}]"));
		RefundDetailUnLearnActivity detail = fromLearners("爽爽", RefundDetailUnLearnActivity.class);
		HorizontalListView pics = (HorizontalListView) detail.findViewById(R.id.sellerRepliesList);
		assertEquals(View.VISIBLE, pics.getVisibility());
		assertEquals(2, pics.getAdapter().getCount());
		detail.findViewById(R.id.refundBtn).performClick();
		Intent ask = shadowOf(detail).getNextStartedActivity();
		// Both extras are joined into one string so one assertion checks the order id and type 0.
		assertEquals("5007 0", ask.getStringExtra("orderId") + " " + ask.getIntExtra("type", -1));
		RefusedRefundActivity refuse = Robolectric.buildActivity(RefusedRefundActivity.class, ask).setup().get();
		((EditText) refuse.findViewById(R.id.et_reason)).setText("已经排好了练车");
		refuse.findViewById(R.id.btn_submit).performClick();
		waitUntil(() -> refuse.isFinishing());
		assertEquals("200", refund("5007").getString("status"));
		shadowOf(detail).receiveResult(ask, shadowOf(refuse).getResultCode(), shadowOf(refuse).getResultIntent());
		waitUntil(() -> text(detail, R.id.sellerResult).equals("拒绝退款原因：已经排好了练车"));
		// Still 2 after the reload, so the refreshed detail replaces the images rather than
		// appending them.
		assertEquals(2, pics.getAdapter().getCount());
	}

	/** 请客服介入：已同意的退款不能再请，申请中的可以，成功后关掉详情 */
	@Test
	public void unlearnedRefundArbitration() throws Exception {
		// This learner's refund is already agreed, so asking for customer service is refused with
		// a toast and the screen stays open.
		RefundDetailUnLearnActivity agreed = fromLearners("琳琳", RefundDetailUnLearnActivity.class);
		agreed.findViewById(R.id.CS_Involved).performClick();
		waitUntil(() -> "当前退款状态不能申请客服介入".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(agreed.isFinishing());
		RefundDetailUnLearnActivity detail = fromLearners("爽爽", RefundDetailUnLearnActivity.class);
		detail.findViewById(R.id.CS_Involved).performClick();
		// A successful request closes the detail screen and sets status 500.
		waitUntil(() -> detail.isFinishing());
		assertEquals("客服介入成功", ShadowToast.getTextOfLatestToast());
		assertEquals("500", refund("5007").getString("status"));
		// 学员的申请没有答来，详情照样打开
		refund("5010").remove("buyerRequest");
		WalletTest.open(RefundDetailUnLearnActivity.class, new Intent().putExtra("orderId", "5010"));
		// The loading dialog closing shows the detail request finished even without a buyer
		// request.
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
	}
}
