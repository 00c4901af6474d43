/*
 * Robolectric tests for the trainer account flows: login, registration, password reset and change,
 * and the settings screen's notice switch, about page, update download and logout. Each test
 * builds real activities, clicks views by id and follows the intents they start through the open
 * helper, so screens chain as the app chains them. Results are checked against ApiServer.data(),
 * the user_info preferences, toasts, dialogs and popup windows. Helpers such as login, resultOf,
 * pickFromGallery and update wrap multi-step clicks that several tests repeat.
 */
package com.alroren.trainer.activity;

import static com.alroren.trainer.TestSupport.app;
import static com.alroren.trainer.TestSupport.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore.Images.Media;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alroren.trainer.Engine;
import com.alroren.trainer.R;
import com.alroren.trainer.TestSupport;
import com.alroren.trainer.imglist.ImgFileListActivity;
import com.alroren.trainer.service.MainService;
import com.alroren.trainer.service.UpdateAppService;
import com.alroren.trainer.utils.MD5Util;
import com.alroren.trainer.utils.PreferenceUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.jivesoftware.smack.InMemoryChatServer;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.ApiServer;

/** 帐号：登录、注册、找回密码、修改密码、设置（新消息提醒、关于我们、入驻指南、退出登录） */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.freshState();
		// Marks external storage as mounted so code that writes there, such as the MediaStore
		// pictures and the downloaded install package, finds an SD card.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/**
	 * Replaces the text of the view with that id; the view must exist and be a TextView, or the
	 * cast or the call fails.
	 */
	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/**
	 * Reads the current text of a TextView in an activity as a plain String.
	 */
	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Same as the activity overload, but looks the view up in a dialog.
	 */
	static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	/** 点 id 后等来的提示 */
	static String toastOf(Activity a, int id) throws Exception {
		// Clearing the shadow toasts first means the wait below only ends on a toast raised after
		// this click, not one left over from an earlier step.
		ShadowToast.reset();
		a.findViewById(id).performClick();
		waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	/** 打开 from 刚启动的界面，它须是 type */
	static <T extends Activity> T open(Activity from, Class<T> type) {
		// Takes the next intent from the source's started-activity queue, so each call consumes
		// one start; a second call for the same click finds the next queued intent or null.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), next.getComponent().getClassName());
		// Builds the target with that exact intent and runs it through setup, so extras the source
		// put on it reach the new screen.
		return Robolectric.buildActivity(type, next).setup().get();
	}

	/** 在登录界面填好帐号和密码 */
	static LoginActivity login(String account, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.ed_account, account);
		type(login, R.id.ed_pwd, password);
		return login;
	}

	/**
	 * Presses login and returns the class started next, e.g. MainActivity for an approved trainer
	 * or FullyInfoActivity for one who has just registered.
	 */
	static Class<?> loginOpens(String account, String password) throws Exception {
		LoginActivity login = login(account, password);
		login.findViewById(R.id.btn_login).performClick();
		// A refused login leaves the screen open (see refusedLoginsShowTheirMessages), so this
		// helper only suits credentials the server accepts.
		waitUntil(() -> login.isFinishing());
		return Class.forName(shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	static String pref(String key) {
		// Returns null when the key is absent; tests use null to mean nothing was stored.
		return PreferenceUtil.getPrefString(app(), "user_info", Context.MODE_PRIVATE, key, null);
	}

	/**
	 * Stored password of the trainer at that index in the server's trainers array; tests compare
	 * it with MD5Util.getMD5 of the plain text, so the server holds the hash.
	 */
	static String password(int trainer) {
		return ApiServer.data().getJSONArray("trainers").getJSONObject(trainer).getString("password");
	}

	/** 点 id 后等来的结果弹窗（找回、修改密码共用的 layout_dialog_modify_pwd）上的按钮 */
	static TextView resultOf(Activity a, int id) throws Exception {
		// Remembers the current latest dialog so a newly shown one can be told apart; a dialog
		// shown in between without btn_finish, such as a progress dialog, fails the second
		// condition and is passed over.
		Dialog before = ShadowDialog.getLatestDialog();
		a.findViewById(id).performClick();
		waitUntil(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().findViewById(R.id.btn_finish) != null);
		return (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.btn_finish);
	}

	@Test
	public void loginStoresTokenAndOpensMain() throws Exception {
		// The first seeded account is expected to be trainer index 0 in the server data.
		assertEquals(MainActivity.class, loginOpens("13800000001", "123456"));
		JSONObject server = ApiServer.data().getJSONArray("trainers").getJSONObject(0);
		assertEquals(server.getString("token"), pref("token"));
		assertEquals(server.getIntValue("tokenExpires"), PreferenceUtil.getPrefInt(app(), "user_info", 0, "token_expire", 0));
		assertEquals("1001 王教练 123456", pref("user_id") + " " + pref("user_name") + " " + pref("user_pwd"));
		// Login also stores an int under the account number itself; this test expects the value 1.
		assertEquals(1, PreferenceUtil.getPrefInt(app(), "user_info", 0, "13800000001", -1));
		assertEquals(1, Engine.getInstance().getInit());
		assertTrue(Engine.getInstance().isLogined(app()));
	}

	@Test
	public void refusedLoginsShowTheirMessages() throws Exception {
		// Each row is account, password and expected toast: an empty password, an empty account, a
		// wrong password, an unknown account, and two accounts whose review has not finished.
		String[][] cases = { { "13800000001", "", "手机号或者密码不能为空" }, { "", "123456", "手机号或者密码不能为空" },
				{ "13800000001", "123457", "密码错误！" }, { "13899999999", "123456", "帐号错误！" },
				{ "13800000003", "123456", "正在审核中，请耐心等待!" }, { "13800000004", "123456", "请等待教练资料审核成功后，再登录!" } };
		for (String[] c : cases) {
			LoginActivity login = login(c[0], c[1]);
			assertEquals(c[2], toastOf(login, R.id.btn_login));
			// A refused login must neither close the screen nor store a token.
			assertTrue(!login.isFinishing() && pref("token") == null);
		}
	}

	/** 相册里的一张图片：登记到 MediaStore，在它给的路径上写图片 */
	static Uri picture(String name) throws Exception {
		ContentValues values = new ContentValues();
		values.put(Media.DISPLAY_NAME, name);
		values.put(Media.MIME_TYPE, "image/jpeg");
		// MediaStore assigns the file path; path() reads it back so the bytes land where the
		// provider says the image is.
		Uri uri = app().getContentResolver().insert(Media.EXTERNAL_CONTENT_URI, values);
		File file = new File(path(uri));
		// The directory under the mounted storage may not exist yet, and FileOutputStream does not
		// create it.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// Writes a real 800x600 JPEG so code that decodes, crops or uploads it gets a valid
			// image, not an empty file.
			Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return uri;
	}

	static String path(Uri uri) {
		// Reads the DATA column of one media row; the cursor is moved to its first row, so the uri
		// must name an existing entry.
		try (Cursor c = app().getContentResolver().query(uri, new String[] { Media.DATA }, null, null, null)) {
			c.moveToFirst();
			return c.getString(0);
		}
	}

	/** 点“添加”，弹窗里点“从相册选择”，在图片选择界面点这张图并确定 */
	static String pickFromGallery(RegistDetailActivity reg, int addId, String name) throws Exception {
		// The picture is registered before the picker opens so the picker's grid can list it.
		String file = path(picture(name));
		reg.findViewById(addId).performClick();
		// The add buttons show a popup window, not a dialog, so it is reached through the
		// application shadow's latest popup.
		shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.btnSelectPhoto).performClick();
		// The picker is started for a result; its intent is kept so the picker's answer can be
		// handed back below.
		IntentForResult open = shadowOf(reg).getNextStartedActivityForResult();
		ImgFileListActivity picker = Robolectric.buildActivity(ImgFileListActivity.class, open.intent).setup().get();
		GridView grid = (GridView) picker.findViewById(R.id.img_grid);
		// populateItems lays out the grid's children so getChildAt returns the views
		// performItemClick needs.
		shadowOf(grid).populateItems();
		for (int i = 0; i < grid.getCount(); i++) {
			// Adapter items are file paths; only the entry equal to the new picture's path is
			// clicked, so other gallery images stay unselected.
			if (file.equals(grid.getAdapter().getItem(i))) {
				grid.performItemClick(grid.getChildAt(i), i, i);
			}
		}
		// The right title button confirms the selection and sets the picker's result.
		picker.findViewById(R.id.tvTitleRight).performClick();
		// Delivers the picker's result code and intent to the registration screen, as the system
		// would after the picker finishes; the path is returned so callers can delete it later.
		shadowOf(reg).receiveResult(open.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		return file;
	}

	/**
	 * Opens the date dialog of a row, sets the date and confirms. month is zero-based as
	 * DatePicker expects, so 4 selects the fifth month.
	 */
	static void pickDate(RegistDetailActivity reg, int rowId, int year, int month, int day) {
		reg.findViewById(rowId).performClick();
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		dialog.updateDate(year, month, day);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void registerThenLogIn() throws Exception {
		String phone = "13912345678";
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.tv_to_regist).performClick();
		GetVerificationCodeActivity code = open(login, GetVerificationCodeActivity.class);
		type(code, R.id.ed_moble_no, phone);
		code.findViewById(R.id.btn_verification_no).performClick();
		// Waiting for the code button to turn disabled lets the code request run before the test
		// reads the code from the server.
		waitUntil(() -> !code.findViewById(R.id.btn_verification_no).isEnabled());
		type(code, R.id.ed_verification_code, ApiServer.smsCode(phone));
		type(code, R.id.ed_pwd, "abc123");
		type(code, R.id.invite_code_ed, "A8");
		code.findViewById(R.id.btn_submit).performClick();
		RegistDetailActivity reg = open(code, RegistDetailActivity.class);
		reg.findViewById(R.id.btn_submit).performClick();
		// A submit with nothing filled in is refused first for the missing head image.
		assertEquals("请上传头像", ShadowToast.getTextOfLatestToast());
		// 头像：从系统相册选图，裁剪后立即上传
		reg.findViewById(R.id.rl_head).performClick();
		// The head image picker is a dialog, unlike the ID card and license pickers, which use a
		// popup window.
		ShadowDialog.getLatestDialog().findViewById(R.id.btnSelectPhoto).performClick();
		IntentForResult gallery = shadowOf(reg).getNextStartedActivityForResult();
		// The gallery answer carries the picture uri as its data; the screen then asks for a crop.
		shadowOf(reg).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picture("head.jpg")));
		IntentForResult crop = shadowOf(reg).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		// The crop returns no intent; the wait that follows shows the head image is uploaded
		// anyway, as the first and only upload so far.
		shadowOf(reg).receiveResult(crop.intent, Activity.RESULT_OK, null);
		waitUntil(() -> ApiServer.data().getJSONArray("uploads").size() == 1);
		// 身份证正反面、教练证经图片选择界面选，提交时上传
		pickFromGallery(reg, R.id.add_id, "front.jpg");
		pickFromGallery(reg, R.id.add_id, "back.jpg");
		// 点已选的身份证正面照另选一张：换的是它，头像不变
		Drawable head = ((ImageView) reg.findViewById(R.id.head)).getDrawable();
		pickFromGallery(reg, R.id.id_card_correct, "front2.jpg");
		// Identity comparison: the head ImageView must still hold the very same Drawable object.
		assertTrue(head == ((ImageView) reg.findViewById(R.id.head)).getDrawable());
		type(reg, R.id.name, "周明");
		reg.findViewById(R.id.rl_sex).performClick();
		shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.man).performClick();
		pickDate(reg, R.id.rl_brithday, 1985, 4, 20);
		pickDate(reg, R.id.rl_first_get_certificate, 2008, 2, 1);
		type(reg, R.id.id_num, "440106198505200011");
		type(reg, R.id.bank_card_ed, "6222020200112233");
		reg.findViewById(R.id.rl_select_bank).performClick();
		IntentForResult choose = shadowOf(reg).getNextStartedActivityForResult();
		ChoiceBankActivity banks = Robolectric.buildActivity(ChoiceBankActivity.class, choose.intent).setup().get();
		ListView list = (ListView) banks.findViewById(R.id.listView);
		shadowOf(list).populateItems();
		// Picks the sixth bank in the list (position 5); its name must later appear in the stored
		// card.
		list.performItemClick(list.getChildAt(5), 5, 5);
		shadowOf(reg).receiveResult(choose.intent, shadowOf(banks).getResultCode(), shadowOf(banks).getResultIntent());
		// 拍教练证时取消：还没有教练证照片，不上传
		shadowOf(reg).receiveResult(EditInfoActivityTest.takePhoto(reg, R.id.add_certificate), Activity.RESULT_CANCELED, null);
		reg.findViewById(R.id.btn_submit).performClick();
		// Without a license photo the submit stops before anything is sent.
		assertEquals("请选择教练证件照", ShadowToast.getTextOfLatestToast());
		String license = pickFromGallery(reg, R.id.add_certificate, "license.jpg");

		// 教练证的图片没了：只有它上传失败，提交停下；重选后再提交，已上传的不再传
		new File(license).delete();
		reg.findViewById(R.id.btn_submit).performClick();
		// Three uploads: the head image from earlier plus both ID card sides; the failed license
		// adds none.
		waitUntil(() -> "上传图片失败，已经终止资料上传".equals(ShadowToast.getTextOfLatestToast()) && ApiServer.data().getJSONArray("uploads").size() == 3);
		// No registration reached the server, which still holds four trainers.
		assertEquals(4, ApiServer.data().getJSONArray("trainers").size());
		pickFromGallery(reg, R.id.add_certificate, "license2.jpg");
		reg.findViewById(R.id.btn_submit).performClick();
		// Success shows a popup with a sure button rather than a toast.
		waitUntil(() -> shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.sure) != null);
		// Index 4 is the new, fifth trainer.
		JSONObject t = ApiServer.data().getJSONArray("trainers").getJSONObject(4);
		JSONObject card = t.getJSONObject("card");
		assertEquals(MD5Util.getMD5("abc123"), t.getString("password"));
		// The man option is stored as sex 1.
		assertEquals("13912345678 周明 1 440106198505200011 A8 广州 招商银行 6222020200112233", String.join(" ", t.getString("phoneNum"),
				t.getString("realName"), t.getString("sex"), t.getString("idNum"), t.getString("inviteCode"), t.getString("city"),
				card.getString("bankName"), card.getString("bankCard")));
		// 四张图片各上传一次，注册用的是上传答回的地址
		Set<Object> sent = new HashSet<>(Arrays.asList(t.get("headImg"), t.get("idImgUrl"), t.get("idImgBackUrl"), t.get("trainLicenseUrl")));
		// Four distinct values, one per image field.
		assertEquals(4, sent.size());
		// The fields must equal the orientHeadImg values the server returned; with four uploads in
		// total, the resubmit sent only the re-picked license and reused the other three.
		assertEquals(new HashSet<>(ApiServer.data().getJSONArray("uploads").stream().map(u -> ((JSONObject) u).get("orientHeadImg")).toList()), sent);
		assertFalse(ShadowToast.showedToast("上传图片失败，请退出重新注册"));
		// The login screen was finished during registration.
		assertTrue(login.isFinishing());
		shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.sure).performClick();
		open(reg, LoginActivity.class);
		// The new account is sent on to FullyInfoActivity, not MainActivity.
		assertEquals(FullyInfoActivity.class, loginOpens(phone, "abc123"));
	}

	@Test
	public void codeRequestRulesAndAgreement() throws Exception {
		GetVerificationCodeActivity code = Robolectric.buildActivity(GetVerificationCodeActivity.class).setup().get();
		// Rows: an empty number, a ten-digit number and a number already registered.
		String[][] cases = { { "", "请输入手机号码" }, { "1391234567", "手机号格式不正确" }, { "13800000001", "该手机号已注册" } };
		for (String[] c : cases) {
			type(code, R.id.ed_moble_no, c[0]);
			assertEquals(c[1], toastOf(code, R.id.btn_verification_no));
		}
		// None of the refused requests disabled the code button.
		assertTrue(code.findViewById(R.id.btn_verification_no).isEnabled());
		TextView agreement = (TextView) code.findViewById(R.id.tvAgreement);
		Spanned text = (Spanned) agreement.getText();
		// Only the first clickable span is checked; clicking it opens RegLicenseActivity.
		ClickableSpan link = text.getSpans(0, text.length(), ClickableSpan.class)[0];
		assertEquals("嘟嘟教练使用协议", text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)).toString());
		link.onClick(agreement);
		open(code, RegLicenseActivity.class);
	}

	@Test
	public void resetFromLoginThenOnlyTheNewPasswordWorks() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.tv_to_resetpwd).performClick();
		ResetPwdActivity reset = open(login, ResetPwdActivity.class);
		type(reset, R.id.ed_moble_no, "13800000002");
		reset.findViewById(R.id.btn_verification_no).performClick();
		waitUntil(() -> !reset.findViewById(R.id.btn_verification_no).isEnabled());
		type(reset, R.id.ed_verification_code, ApiServer.smsCode("13800000002"));
		type(reset, R.id.ed_pwd, "newpass1");
		// The finish button's text tells success from failure.
		TextView done = resultOf(reset, R.id.btn_submit);
		assertEquals("密码重置成功，返回登录", done.getText().toString());
		done.performClick();
		// On success the finish button closes the reset screen.
		assertTrue(reset.isFinishing());
		// Trainer index 1 is the account reset here.
		assertEquals(MD5Util.getMD5("newpass1"), password(1));
		// The old password is now refused.
		assertEquals("密码错误！", toastOf(login("13800000002", "654321"), R.id.btn_login));
		assertEquals(MainActivity.class, loginOpens("13800000002", "newpass1"));
	}

	@Test
	public void refusedResets() throws Exception {
		ResetPwdActivity reset = Robolectric.buildActivity(ResetPwdActivity.class).setup().get();
		String[][] cases = { { "", "请输入手机号码" }, { "1380000000", "手机号格式不正确" }, { "13912345678", "该手机号未注册" } };
		for (String[] c : cases) {
			type(reset, R.id.ed_moble_no, c[0]);
			assertEquals(c[1], toastOf(reset, R.id.btn_verification_no));
		}
		type(reset, R.id.ed_moble_no, "13800000001");
		reset.findViewById(R.id.btn_verification_no).performClick();
		waitUntil(() -> ApiServer.smsCode("13800000001") != null);
		// Picks a code sure to differ from the real one: 111111 if the real code is 000000,
		// otherwise 000000.
		type(reset, R.id.ed_verification_code, ApiServer.smsCode("13800000001").equals("000000") ? "111111" : "000000");
		type(reset, R.id.ed_pwd, "newpass1");
		TextView refused = resultOf(reset, R.id.btn_submit);
		// A wrong code shows the same result dialog with an error text.
		assertEquals("验证码错误", refused.getText().toString());
		refused.performClick();
		// Closing the error dialog keeps the screen open for another try.
		assertFalse(reset.isFinishing());
		// 密码不足 6 位时确认按钮不起作用：不显示进度框，不发请求
		Dialog last = ShadowDialog.getLatestDialog();
		type(reset, R.id.ed_verification_code, ApiServer.smsCode("13800000001"));
		type(reset, R.id.ed_pwd, "12345");
		reset.findViewById(R.id.btn_submit).performClick();
		// The latest dialog is unchanged, so no progress dialog appeared.
		assertTrue(last == ShadowDialog.getLatestDialog());
		// Trainer index 0 still holds the hash of its original password.
		assertEquals(MD5Util.getMD5("123456"), password(0));
	}

	/** 主界面“我的”标签里点“设置” */
	static SetActivity openSettings() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((ViewGroup) main.findViewById(R.id.tab_widget)).getChildAt(3).performClick();
		// Runs queued main-looper work so the tab's content is in place before rl_setting is
		// looked up.
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.rl_setting).performClick();
		return open(main, SetActivity.class);
	}

	/**
	 * Overwrites all three password fields and returns the same screen, so a call can be nested
	 * inside toastOf.
	 */
	static ModifyPasswdActivity fill(ModifyPasswdActivity modify, String current, String fresh, String repeat) {
		type(modify, R.id.et_current_pwd, current);
		type(modify, R.id.et_new_pwd, fresh);
		type(modify, R.id.et_new_pwd_repeat, repeat);
		return modify;
	}

	@Test
	public void changePasswordFromSettings() throws Exception {
		TestSupport.login("13800000001", "123456");
		SetActivity set = openSettings();
		set.findViewById(R.id.rl_modify_pwd).performClick();
		ModifyPasswdActivity modify = fill(open(set, ModifyPasswdActivity.class), "123456", "abc12345", "abc12345");
		// Presses the result dialog's finish button, which closes the screen.
		resultOf(modify, R.id.btnSubmit).performClick();
		assertTrue(modify.isFinishing());
		assertEquals(MD5Util.getMD5("abc12345"), password(0));
		// Preferences keep the new password as typed, while the server keeps its hash.
		assertEquals("abc12345", pref("user_pwd"));
	}

	@Test
	public void refusedPasswordChanges() throws Exception {
		TestSupport.login("13800000001", "123456");
		ModifyPasswdActivity modify = Robolectric.buildActivity(ModifyPasswdActivity.class).setup().get();
		// Rows: current, new, repeat and expected toast. The current password must be 6 to 18
		// characters and the new one 6 to 12; the 19- and 13-character rows exceed them.
		String[][] cases = { { "", "abc12345", "abc12345", "当前密码不能为空" }, { "12345", "abc12345", "abc12345", "最小长度为6位" },
				{ "1234567890123456789", "abc12345", "abc12345", "最大长度为18位" }, { "123456", "", "", "新密码不能为空" },
				{ "123456", "abc12", "abc12", "最小长度为6位" }, { "123456", "abc1234567890", "abc1234567890", "最大长度为12位" },
				{ "123456", "abc12345", "", "再次输入密码不能为空" }, { "123456", "abc12345", "abc12346", "新密码两次不一致" },
				{ "654321", "abc12345", "abc12345", "当前密码错误" } };
		for (String[] c : cases) {
			assertEquals(c[3], toastOf(fill(modify, c[0], c[1], c[2]), R.id.btnSubmit));
		}
		// No refused change reached the server or the preferences.
		assertEquals(MD5Util.getMD5("123456"), password(0));
		assertEquals("123456", pref("user_pwd"));
	}

	/**
	 * Sends one learner message to trainer 1001, waits for delivery, drains the main looper and
	 * returns the total count of notifications, not only new ones.
	 */
	static int notices(String from, String body) throws Exception {
		InMemoryChatServer.sendAsLearner(from, "1001", body, "小张", "");
		InMemoryChatServer.awaitDelivery();
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().size();
	}

	@Test
	public void noticeSwitchSilencesNewMessages() throws Exception {
		TestSupport.login("13800000001", "123456");
		CheckBox notice = (CheckBox) openSettings().findViewById(R.id.switch_sound);
		// The notice switch starts checked.
		assertTrue(notice.isChecked());
		notice.performClick();
		// 主界面启动的聊天服务登录后，关掉提醒时新消息不发通知
		Robolectric.buildService(MainService.class, shadowOf(app()).getNextStartedService()).create().startCommand(0, 1);
		waitUntil(() -> InMemoryChatServer.isLoggedIn("1001"));
		assertEquals(0, notices("2001", "明天几点练车？"));
		CheckBox again = (CheckBox) openSettings().findViewById(R.id.switch_sound);
		// A newly opened settings screen still shows the switch off, so the choice is kept between
		// screens.
		assertFalse(again.isChecked());
		again.performClick();
		// A total of 1: only the second message produced a notification.
		assertEquals(1, notices("2002", "九点可以吗"));
	}

	@Test
	public void aboutUsOffersTheNewerVersion() throws Exception {
		TestSupport.login("13800000001", "123456");
		SetActivity set = openSettings();
		set.findViewById(R.id.rl_aboutus).performClick();
		AboutUsActivity about = open(set, AboutUsActivity.class);
		// The about page checks the version when it opens; the wait ends once it reports a newer
		// one.
		waitUntil(() -> "发现新版本，点击更新".equals(text(about, R.id.tvToast)));
		assertEquals("嘟嘟驾到 1.2", text(about, R.id.tv_version_name));
		about.findViewById(R.id.rl_update).performClick();
		JSONObject version = ApiServer.data().getJSONObject("versions").getJSONObject("0");
		// The update dialog shows the version's log text.
		assertEquals(version.getString("log"), text(ShadowDialog.getLatestDialog(), R.id.tvToast));
		// 立即更新：服务把新安装包下到 SD 卡，再交给系统安装
		Intent install = update(ShadowDialog.getLatestDialog());
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		try (InputStream served = new URL(version.getString("downLoadUrl")).openStream()) {
			// The installed file must match, byte for byte, what the download url serves.
			assertArrayEquals(served.readAllBytes(), Files.readAllBytes(new File(install.getData().getPath()).toPath()));
		}
		about.findViewById(R.id.tvLicense).performClick();
		open(about, RegLicenseActivity.class);
		set.findViewById(R.id.rl_convention).performClick();
		// The about page and the settings row both open the license screen.
		open(set, RegLicenseActivity.class);
	}

	/** 点弹窗的“立即更新”：它按 action 启动的是 UpdateAppService，跑完它，返回它打开的界面 */
	static Intent update(Dialog dialog) throws Exception {
		// Clearing both queues makes the service and activity reads below refer to this click
		// only.
		shadowOf(app()).clearStartedServices();
		shadowOf(app()).clearNextStartedActivities();
		dialog.findViewById(R.id.btnSure).performClick();
		Intent start = shadowOf(app()).getNextStartedService();
		// resolveService maps the intent to its declared service so its class name can be
		// asserted.
		assertEquals(UpdateAppService.class.getName(), app().getPackageManager().resolveService(start, 0).serviceInfo.name);
		UpdateAppService service = Robolectric.buildService(UpdateAppService.class, start).create().startCommand(0, 1).get();
		// The service stopping itself marks the end of its download work; only then is the started
		// activity read.
		waitUntil(() -> shadowOf(service).isStoppedBySelf());
		// Null when the service opened nothing, as after a failed download.
		return shadowOf(app()).getNextStartedActivity();
	}

	/**
	 * Opens the about page and waits until the answer shows either in tvToast or as a toast;
	 * either place ends the wait.
	 */
	static AboutUsActivity about(String answer) throws Exception {
		AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
		waitUntil(() -> answer.equals(text(about, R.id.tvToast)) || answer.equals(ShadowToast.getTextOfLatestToast()));
		return about;
	}

	@Test
	public void versionRules() throws Exception {
		JSONObject version = ApiServer.data().getJSONObject("versions").getJSONObject("0");
		// A server version code of 1 is not newer, so the update row shows no dialog.
		version.put("versionCode", "1");
		Dialog before = ShadowDialog.getLatestDialog();
		about("已是最新版本").findViewById(R.id.rl_update).performClick();
		assertTrue(before == ShadowDialog.getLatestDialog());
		// 本机低于最低可用版本：强制更新，弹窗给“立即更新”和“退出应用”
		version.put("versionCode", "3");
		version.put("minVersionCode", "2");
		// 服务端没有这个安装包（404）：立即更新只提示下载失败，不打开安装
		version.put("downLoadUrl", version.getString("downLoadUrl").replace("1.3", "9.9"));
		about("发现新版本，点击更新").findViewById(R.id.rl_update).performClick();
		Dialog force = ShadowDialog.getLatestDialog();
		assertEquals("立即更新 退出应用", text(force, R.id.btnSure) + " " + text(force, R.id.btnCancle));
		// No install screen is started.
		assertEquals(null, update(force));
		assertEquals("新版本下载失败", ShadowToast.getTextOfLatestToast());
		ApiServer.data().getJSONObject("versions").clear();
		// With the versions object emptied the page reports that there is no version info.
		about("暂无版本信息");
	}

	@Test
	public void settledGuideOpensFromLogin() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.settled).performClick();
		// The guide screen is recognised by its title.
		assertEquals("教练入驻指南", text(open(login, SettledActivity.class), R.id.title_tv));
	}

	@Test
	public void logOutClearsTheLoginAndReturnsToLogin() throws Exception {
		TestSupport.login("13800000001", "123456");
		SetActivity set = openSettings();
		set.findViewById(R.id.rl_exit).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnExit).performClick();
		// Logout finishes both the settings screen and the main screen.
		assertTrue(set.isFinishing() && MainActivity.getInstance().isFinishing());
		// Only the account number survives in user_info; the token, user data and password are
		// gone.
		assertEquals(Collections.singletonMap("user_account", "13800000001"), app().getSharedPreferences("user_info", 0).getAll());
		assertFalse(Engine.getInstance().isLogined(app()));
		// 最后打开的启动界面把已退出的用户带到登录界面，帐号仍填着
		Intent last = null;
		// Drains every started activity and keeps the last, since several may have been queued.
		for (Intent i; (i = shadowOf(app()).getNextStartedActivity()) != null;) {
			last = i;
		}
		assertEquals(SplashActivity.class.getName(), last.getComponent().getClassName());
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, last).setup().get();
		// Advancing the looper three seconds lets the splash screen's time-based work run until it
		// opens the next screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals("13800000001", text(open(splash, LoginActivity.class), R.id.ed_account));
		// With no one logged in, a new settings screen hides the logout row.
		assertEquals(View.GONE, Robolectric.buildActivity(SetActivity.class).setup().get().findViewById(R.id.rl_exit).getVisibility());
	}
}
