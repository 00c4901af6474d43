/*
 * Covers the wallet area against ApiServer's data. That includes balance and history with paging
 * and the refresh broadcast, pending receipts, and withdrawals with their weekday and amount
 * checks. It also covers withdrawal records, bank choice at registration, sharing for a red
 * packet, a locked wallet and an expired login. Tests usually seed ApiServer.data(), open a screen
 * directly or through the Me tab, and wait for server data to show. They then compare row text
 * flattened by rows() and texts(), plus the values the server wrote back. open, text and items are
 * package-private so RefundTest can use them.
 */
package com.alroren.trainer.activity;

import static com.alroren.trainer.TestSupport.app;
import static com.alroren.trainer.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;

import com.alibaba.fastjson.JSONObject;
import com.alroren.trainer.Engine;
import com.alroren.trainer.R;
import com.alroren.trainer.TestSupport;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.ApiServer;

/** 钱包、待收款、提现、选银行、分享红包、冻结；小工具也给 RefundTest 用 */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.freshState();
		TestSupport.login("13800000001", "123456");
	}

	@After
	public void tearDown() {
		// Platform.shareResult is static and shareRedPacket changes it, so it is reset to COMPLETE
		// for later tests.
		Platform.shareResult = Platform.ShareResult.COMPLETE;
	}

	static <T extends Activity> T open(Class<T> screen, Intent intent) {
		// setup() runs the lifecycle up to visible, so views exist and the first requests have
		// started. Tests pass a null intent when a screen needs no extras.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static ListAdapter items(ListView list) {
		ListAdapter a = list.getAdapter();
		// ListView wraps its adapter once headers or footers are added. Unwrapping gives counts
		// and positions of data rows only, so a page of 25 rows plus a "more" footer counts as 25.
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	/** 每行（不含列表头尾）的文字，以 " | " 相连 */
	static List<String> rows(ListView list) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < items(list).getCount(); i++) {
			out.add(texts(items(list).getView(i, null, list)));
		}
		return out;
	}

	/**
	 * Depth-first: a TextView gives its text, and a ViewGroup joins its children's non-empty texts
	 * with " | ". Any other view gives "". For children "A", "" and "B" the result is "A | B", and
	 * a leading empty child adds no separator.
	 */
	private static String texts(View v) {
		if (v instanceof TextView) {
			return ((TextView) v).getText().toString();
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			String t = texts(((ViewGroup) v).getChildAt(i));
			sb.append(sb.length() > 0 && !t.isEmpty() ? " | " : "").append(t);
		}
		return sb.toString();
	}

	private static void row(List<String> rows, int i, String start, String end) {
		// The row text is the failure message, and an empty end always matches.
		assertTrue(rows.get(i), rows.get(i).startsWith(start) && rows.get(i).endsWith(end));
	}

	/** 点列表尾“查看更多”，等下一页到来 */
	private static void loadMore(ListView list, int expected) throws Exception {
		// The last position of the full adapter is the footer, so a fresh view of it is built and
		// clicked. expected is the running total of data rows, not the page size.
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		waitUntil(() -> items(list).getCount() == expected);
	}

	/** 打开“我”标签，等资料到了再点 id 那一项，返回它打开的界面 */
	private static Intent fromMeTab(int id) throws Exception {
		MainActivity main = open(MainActivity.class, null);
		// Tab child 3 is the Me tab.
		main.mTabWidget.getChildAt(3).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The balance reaching this value marks the profile as loaded. The Me tab uses the
		// fullwidth ￥, while the wallet screen uses ¥.
		waitUntil(() -> text(main, R.id.wallet_num).equals("￥1235.00"));
		main.findViewById(id).performClick();
		// Null when the tap started nothing, as in the locked-wallet test.
		return shadowOf(main).getNextStartedActivity();
	}

	private static CashActivity wallet(Intent intent) throws Exception {
		CashActivity cash = open(CashActivity.class, intent);
		// Only balances starting with 1 pass this wait, as 1235.00 and 1034.50 do here. Any other
		// balance would time out.
		waitUntil(() -> text(cash, R.id.tvRate).startsWith("¥1"));
		return cash;
	}

	/** 提现页，等银行卡信息到来，填上金额点提交 */
	private static WithdrawCashActivity withdraw(Intent intent, String lastNum, String... amounts) throws Exception {
		WithdrawCashActivity w = open(WithdrawCashActivity.class, intent);
		// Waits for the bank label: "尾号为：5678" with a card, or "立即去绑定" without one.
		waitUntil(() -> text(w, R.id.tvLastNum).equals(lastNum));
		// Each amount is typed and submitted in turn, and "" checks empty input.
		for (String money : amounts) {
			((EditText) w.findViewById(R.id.etMaxMoney)).setText(money);
			w.findViewById(R.id.btn_submit).performClick();
		}
		return w;
	}

	private static String trainer(int i, String key) {
		// In these tests index 0 is read for the first login's account and index 1 after logging
		// in as the second.
		return ApiServer.data().getJSONArray("trainers").getJSONObject(i).getString(key);
	}

	@Test
	public void walletFromMeTab() throws Exception {
		CashActivity cash = wallet(fromMeTab(R.id.ll_wallet));
		assertEquals("¥1235.00", text(cash, R.id.tvRate));
		// Income 2235.00 is the balance 1235.00 plus the 1000.00 withdrawn.
		assertEquals("¥2235.00", text(cash, R.id.tvIncome));
		assertEquals("¥1000.00", text(cash, R.id.tvWithdrawals));
		List<String> rows = rows((ListView) cash.findViewById(R.id.cashList));
		assertEquals(4, rows.size());
		row(rows, 0, "分享红包 | ", "+ ¥ 5.00");
		row(rows, 2, "提现 | ", "- ¥ 1000.00");
	}

	/** 每页 25 条，下一页接在上一页最后一条之后：不重复、不遗漏 */
	@Test
	public void walletPagesWithoutRepeats() throws Exception {
		// Each added row has a unique nickName and an increasing modifyTime, so rows can be told
		// apart.
		for (int i = 0; i < 60; i++) {
			ApiServer.data().getJSONArray("wallet").add(new JSONObject().fluentPut("trainerId", "1001").fluentPut("moneyType", "收入").fluentPut("nickName", "n" + i)
					.fluentPut("content", "c").fluentPut("moneyBefore", "0").fluentPut("moneyAfter", "1").fluentPut("modifyTime", String.valueOf(1735000000 + i)));
		}
		CashActivity cash = wallet(null);
		ListView list = (ListView) cash.findViewById(R.id.cashList);
		// Pages of 25: 25 rows, then 50, then 64. That is the 60 added rows plus the 4 already in
		// the data, so the last page has 14.
		loadMore(list, 50);
		loadMore(list, 64);
		List<String> rows = rows(list);
		// 64 distinct texts out of 64 rows means no row came twice.
		assertEquals(64, new HashSet<String>(rows).size());
		// The last row is the oldest, one of the four rows already in the data.
		row(rows, 63, "收入- 晓明", "");
		// 提现后钱包重读（reflase_wallet）：从第一页读起，余额也是新的
		ApiServer.data().getJSONArray("trainers").getJSONObject(0).put("remainIncome", "1034.50");
		cash.sendBroadcast(new Intent("reflase_wallet"));
		waitUntil(() -> text(cash, R.id.tvRate).equals("¥1034.50"));
		// After the refresh broadcast the list restarts with one page of 25.
		assertEquals(25, items(list).getCount());
	}

	@Test
	public void pendingReceiptsFromMeTab() throws Exception {
		// 24 rows are added for order 5003 with times below the existing rows.
		for (int i = 0; i < 24; i++) {
			ApiServer.data().getJSONArray("waitRec").add(new JSONObject().fluentPut("trainerId", "1001").fluentPut("orderId", "5003").fluentPut("trainType", 2)
					.fluentPut("studyNickName", "s" + i).fluentPut("moneyType", "学时费").fluentPut("waitRecMoney", "10").fluentPut("modifyTime", String.valueOf(1700000000 + i)));
		}
		RetainageActivity rec = open(RetainageActivity.class, fromMeTab(R.id.ll_receive_money));
		ListView list = (ListView) rec.findViewById(R.id.retainageList);
		// The first page is 25 rows, and one more page brings the total to 27, so 3 rows were
		// already in the data.
		waitUntil(() -> items(list).getCount() == 25);
		assertEquals("¥4440.00", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.totalWaitRecMoney)).getText().toString());
		loadMore(list, 27);
		List<String> rows = rows(list);
		row(rows, 0, "待收 - 阿杰 C1 首付款", "¥1990.00");
		// s0 has the smallest added modifyTime, so it comes last.
		row(rows, 26, "待收 - s0 C2 学时费", "¥10.00");
		items(list).getView(0, null, list).performClick();
		assertEquals("5001", shadowOf(rec).getNextStartedActivity().getStringExtra("orderId"));
	}

	/** 周三不打开提现，提示只能周二；周二提现 200.5：余额减少、记录出现，点“完成”钱包重读 */
	@Test
	public void withdrawOnTuesdayThenRecords() throws Exception {
		// One day (86400 seconds) after the Tuesday value set below.
		ApiServer.data().put("sysTime", 1736251200L + 86400);	// 2025-01-08 周三 12:00 UTC
		CashActivity wednesday = wallet(null);
		wednesday.findViewById(R.id.ll_withdraw_cash).performClick();
		// No screen is started. A dialog appears instead, and confirming it shows the toast.
		assertNull(shadowOf(wednesday).getNextStartedActivity());
		ShadowDialog.getLatestDialog().findViewById(R.id.sure).performClick();
		assertEquals("只能在周二才能进行提现，谢谢", ShadowToast.getTextOfLatestToast());
		ApiServer.data().put("sysTime", 1736251200L);
		CashActivity cash = wallet(null);
		cash.findViewById(R.id.ll_withdraw_cash).performClick();
		WithdrawCashActivity w = withdraw(shadowOf(cash).getNextStartedActivity(), "尾号为：5678", "200.5");
		assertEquals("招商银行", text(w, R.id.tvBankName));
		// The maximum hint uses grouping: 1,235.00.
		assertEquals("本次最多提现1,235.00", ((EditText) w.findViewById(R.id.etMaxMoney)).getHint().toString());
		waitUntil(() -> shadowOf(w).peekNextStartedActivity() != null);
		// 1235.00 minus 200.50 leaves 1034.50 stored on the server.
		assertEquals("1034.50", trainer(0, "remainIncome"));
		WithdrawCommitActivity commit = open(WithdrawCommitActivity.class, shadowOf(w).getNextStartedActivity());
		assertEquals("招商银行 5678", text(commit, R.id.tvBank));
		// Closes the share prompt that the success screen pops up.
		ShadowDialog.getLatestDialog().findViewById(R.id.closeShare).performClick();
		// 提现记录：新的在前，各种状态
		ApiServer.data().getJSONArray("withdrawals").add(new JSONObject().fluentPut("trainerId", "1001").fluentPut("money", "300.00").fluentPut("bankName", "招商银行")
				.fluentPut("bankCard", "6225880212345678").fluentPut("status", 2).fluentPut("modifyTime", "1734300000"));
		w.findViewById(R.id.tvTitleRight).performClick();
		ListView list = (ListView) open(WithdrawRecordActivity.class, shadowOf(w).getNextStartedActivity()).findViewById(R.id.recordList);
		// Three records: the new 200.50 pending review, the added 300.00 failed, and the existing
		// 1000.00 arrived.
		waitUntil(() -> items(list).getCount() == 3);
		List<String> rows = rows(list);
		row(rows, 0, "招商银行 6225880212345678 | ", "¥ 200.50 | 审核中");
		row(rows, 1, "招商银行", "¥ 300.00 | 失败");
		row(rows, 2, "招商银行", "¥ 1000.00 | 已到账");
		// Pressing Done closes both withdrawal screens and makes the wallet reload, as the balance
		// check shows.
		commit.findViewById(R.id.btn_submit).performClick();
		waitUntil(() -> text(cash, R.id.tvRate).equals("¥1034.50"));
		assertTrue(w.isFinishing() && commit.isFinishing());
		row(rows((ListView) cash.findViewById(R.id.cashList)), 0, "提现 | ", "- ¥ 200.50");
	}

	/** 金额为空、超过余额时不提交；没有银行卡时服务端拒绝，提示它的话；没提现过的记录页是空页 */
	@Test
	public void withdrawChecks() throws Exception {
		ApiServer.data().getJSONArray("trainers").getJSONObject(0).put("remainIncome", "700.5");
		WithdrawCashActivity w = withdraw(null, "尾号为：5678", "");
		assertEquals("本次最多提现700.50", ((EditText) w.findViewById(R.id.etMaxMoney)).getHint().toString());
		assertEquals("请输入提现金额", ShadowToast.getTextOfLatestToast());
		// 700.51 is one cent over 700.50, so it is stopped before any request.
		withdraw(null, "尾号为：5678", "700.51");
		assertEquals("不能超过余额", ShadowToast.getTextOfLatestToast());
		TestSupport.login("13800000002", "654321");
		// The second account has no card, so the server's refusal is shown as a toast. Its balance
		// and the withdrawal list stay unchanged.
		WithdrawCashActivity noCard = withdraw(null, "立即去绑定", "100");
		assertEquals("您还未绑定银行卡", text(noCard, R.id.tvBankName));
		waitUntil(() -> "请先绑定银行卡".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("300.00", trainer(1, "remainIncome"));
		assertEquals(1, ApiServer.data().getJSONArray("withdrawals").size());
		WithdrawRecordActivity none = open(WithdrawRecordActivity.class, null);
		// The no-data layout shows once the empty record list has loaded.
		waitUntil(() -> none.findViewById(R.id.ll_no_data).getVisibility() == View.VISIBLE);
		assertEquals("您还没有过提现", text(none, R.id.tv_no_data));
	}

	/** 银行卡在注册时绑定：银行按首字母分组，右侧字母条跳到该组，选中的银行回到注册页 */
	@Test
	public void bankChosenFromIndexedList() throws Exception {
		RegistDetailActivity reg = open(RegistDetailActivity.class, new Intent().putExtra("phoneNum", "13800000009").putExtra("pwd", "123456"));
		reg.findViewById(R.id.rl_select_bank).performClick();
		Intent pick = shadowOf(reg).getNextStartedActivity();
		ChoiceBankActivity choice = open(ChoiceBankActivity.class, pick);
		ListView list = (ListView) choice.findViewById(R.id.listView);
		List<String> shown = rows(list);
		// Common banks come first under their own title, then each letter title is followed by its
		// banks.
		assertEquals(List.of("常用银行", "中国工商银行", "中国建设银行", "中国农业银行", "中国银行", "招商银行", "交通银行", "B", "北京银行", "渤海银行", "C", "重庆银行"), shown.subList(0, 12));
		assertEquals(List.of("S", "上海浦东发展银行", "上海银行", "X", "兴业银行", "Z"), shown.subList(21, 27));
		View bar = choice.findViewById(R.id.sidrbar);
		// 18.5/27 of the bar height is the middle of slot 18 of 27 equal letter slots. The list
		// then scrolls so index 21, the S title, is first visible.
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, bar.getHeight() * 18.5f / 27, 0));	// 字母 S
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(21, list.getFirstVisiblePosition());
		// Tapping a letter title selects nothing and leaves the screen open.
		list.performItemClick(null, 26, 26);	// 标题 Z：不选
		assertFalse(choice.isFinishing());
		list.performItemClick(null, 31, 31);
		// The chosen bank comes back to the registration screen as a result passed by hand.
		shadowOf(reg).receiveResult(pick, shadowOf(choice).getResultCode(), shadowOf(choice).getResultIntent());
		assertEquals("招商银行", text(reg, R.id.bank_name));
	}

	/** 提现成功页弹出分享提示，点“立即分享”再点朋友圈 */
	private static WithdrawCommitActivity shareToMoments() {
		WithdrawCommitActivity commit = open(WithdrawCommitActivity.class, new Intent().putExtra("bankName", "招商银行").putExtra("money", "9").putExtra("bankNum", "5678"));
		// Taps the prompt's share button, then the moments entry in the share dialog that follows.
		ShadowDialog.getLatestDialog().findViewById(R.id.shareBtn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.layout_pengyouquan).performClick();
		return commit;
	}

	/** 分享失败只提示；分享完成就领红包，打开入账页，关掉提现成功页 */
	@Test
	public void shareRedPacket() throws Exception {
		// A failed share only shows a toast, and the success screen stays open.
		Platform.shareResult = Platform.ShareResult.ERROR;
		WithdrawCommitActivity failed = shareToMoments();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("分享失败！", ShadowToast.getTextOfLatestToast());
		assertFalse(failed.isFinishing());
		Platform.shareResult = Platform.ShareResult.COMPLETE;
		WithdrawCommitActivity commit = shareToMoments();
		// Platform records the last platform shared to.
		assertEquals("WechatMoments", Platform.lastSharePlatform);
		waitUntil(() -> shadowOf(app()).peekNextStartedActivity() != null);
		assertTrue(commit.isFinishing());
		assertEquals("6.00", trainer(0, "couponMoney"));
		// The balance goes from 1235.00 to 1236.00, so the packet adds 1.00.
		assertEquals("1236.00", trainer(0, "remainIncome"));
		ShareResultActivity result = open(ShareResultActivity.class, shadowOf(app()).getNextStartedActivity());
		// The result screen shows the total with one decimal, 6.0, while the data holds 6.00.
		assertEquals("6.0元", text(result, R.id.tvTotalCouponMoney));
		result.findViewById(R.id.tvToMyWallet).performClick();
		assertEquals(CashActivity.class.getName(), shadowOf(result).getNextStartedActivity().getComponent().getClassName());
	}

	/** 钱包被冻结：只弹冻结提示，“详情”打开冻结原因 */
	@Test
	public void lockedWalletShowsWhy() throws Exception {
		ApiServer.data().getJSONArray("trainers").getJSONObject(0).getJSONObject("lockInfo").fluentPut("isMoneyLocked", 1)
				.fluentPut("moneyLockedComment", "学员投诉未按约定练车").fluentPut("lockedTips", "请联系客服解冻");
		// A locked wallet starts no screen and shows the lock dialog instead.
		assertNull(fromMeTab(R.id.ll_wallet));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("冻结钱包的原因：学员投诉未按约定练车", ((TextView) dialog.findViewById(R.id.tvComment)).getText().toString());
		dialog.findViewById(R.id.sure).performClick();
		LockInfoDetailActivity why = open(LockInfoDetailActivity.class, shadowOf(app()).getNextStartedActivity());
		// The reason is set as the hint, not the text.
		assertEquals("冻结钱包的原因：学员投诉未按约定练车", ((TextView) why.findViewById(R.id.tvReason)).getHint().toString());
		assertEquals("请联系客服解冻", text(why, R.id.tvLockedTips));
	}

	/** 登录失效：钱包提示服务端的话；提现记录页不出错，也不显示记录 */
	@Test
	public void expiredLoginOnMoneyScreens() throws Exception {
		// The expiry is an hour ahead, so the expired-login answer comes from the token value
		// itself.
		Engine.getInstance().setLoginToken(app(), "expired", (int) (System.currentTimeMillis() / 1000) + 3600);
		WithdrawRecordActivity records = open(WithdrawRecordActivity.class, null);
		open(CashActivity.class, null);
		waitUntil(() -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
		// Gives the records request real time to return, then runs what it posted before checking
		// that no rows were added.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, items((ListView) records.findViewById(R.id.recordList)).getCount());
	}
}
