/*
 * Drives the trainer-info forms end to end under Robolectric against the in-process ApiServer
 * data, both through the edit button on MeActivity and through the fill-in screen shown after a
 * first login. The helpers stand in for the activities the form starts for a result, namely the
 * region chooser, the gallery picker and the camera. Each one builds that activity from the intent
 * the form sent, or writes the camera file itself, and then passes the result back with
 * receiveResult or callOnActivityResult. setUp resets shared state and then registers two gallery
 * photos, so the picker grid always has cells 0 and 1. The tests check the form's toasts and
 * views, and the trainer records that trainer(i) reads from the server data after each submit.
 */
package com.alroren.trainer.activity;

import static com.alroren.trainer.TestSupport.app;
import static com.alroren.trainer.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alroren.trainer.R;
import com.alroren.trainer.TestSupport;
import com.alroren.trainer.imglist.ImgFileListActivity;
import com.alroren.trainer.photoview.image.ImagePagerActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class EditInfoActivityTest {

	@Before
	public void setUp() throws Exception {
		// Reset comes first; the two MediaStore rows below are added on top of the fresh state.
		TestSupport.freshState();
		// 相册里两张照片：登记到 MediaStore，图片写到它给的路径
		for (int i = 0; i < 2; i++) {
			ContentValues photo = new ContentValues();
			photo.put(MediaStore.Images.Media.DISPLAY_NAME, "car" + i + ".jpg");
			// Inserting returns the new row's content Uri, and querying that Uri for the DATA
			// column gives the file path assigned to the row, which open() writes to. The cursor
			// and the stream are both closed by the try-with-resources.
			try (Cursor row = app().getContentResolver().query(app().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photo),
					new String[] { MediaStore.Images.Media.DATA }, null, null, null); FileOutputStream out = open(row)) {
				// A blank 64x48 JPEG gives each row a real image file, so later the picker grid
				// and the big-picture viewer have something to load.
				Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
			}
		}
	}

	private static FileOutputStream open(Cursor row) throws Exception {
		// The cursor holds one row and one column, so column 0 is always the DATA path.
		row.moveToFirst();
		// The parent directory may not exist yet, so it is created before the stream is opened.
		new File(row.getString(0)).getParentFile().mkdirs();
		return new FileOutputStream(row.getString(0));
	}

	private static JSONObject trainer(int i) {
		// Returns the live record in the server data, so a put here, such as tokenExpires, changes
		// what the server checks, and reads after a submit show what was saved. The tests use
		// index 0 with account 13800000001 and index 1 with 13800000002.
		return ApiServer.data().getJSONArray("trainers").getJSONObject(i);
	}

	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/** 培训区域：展开广东省、再展开江苏省，点广东省第 city 个市、第 area 个区 */
	private static void pickRegion(Activity screen, int city, int area) {
		// The row click starts ChoiceCityActivity for a result. The same intent is reused both to
		// build the chooser and as the key in receiveResult.
		screen.findViewById(R.id.rl_province_city).performClick();
		Intent asked = shadowOf(screen).getNextStartedActivityForResult().intent;
		ChoiceCityActivity choice = Robolectric.buildActivity(ChoiceCityActivity.class, asked).setup().get();
		ExpandableListView provinces = (ExpandableListView) choice.findViewById(R.id.expandableListView);
		provinces.expandGroup(4);
		provinces.expandGroup(5);
		// The child row is built straight from the adapter for group 4, position city, and
		// clicking its text view picks that city before the district list is read below.
		provinces.getExpandableListAdapter().getChildView(4, city, false, null, provinces).findViewById(R.id.tv_city_child).performClick();
		ListView areas = (ListView) choice.findViewById(R.id.list_district);
		// Without populateItems the ListView has no child views, and getChildAt(area) would return
		// null.
		shadowOf(areas).populateItems();
		areas.performItemClick(areas.getChildAt(area), area, area);
		shadowOf(screen).receiveResult(asked, shadowOf(choice).getResultCode(), shadowOf(choice).getResultIntent());
	}

	/** 加照片：从相册依次点选后确定；答所选的第一张的路径 */
	private static String pickPhotos(Activity screen, int... picks) {
		// The add button opens a popup window, and its select-photo button starts
		// ImgFileListActivity for a result.
		screen.findViewById(R.id.add_card_iv).performClick();
		shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.btnSelectPhoto).performClick();
		Intent asked = shadowOf(screen).getNextStartedActivityForResult().intent;
		ImgFileListActivity picker = Robolectric.buildActivity(ImgFileListActivity.class, asked).setup().get();
		GridView grid = (GridView) picker.findViewById(R.id.img_grid);
		shadowOf(grid).populateItems();
		// Each pick clicks one grid cell by position. A pick beyond the room left is refused by
		// the picker, as the first test shows.
		for (int pick : picks) {
			grid.performItemClick(grid.getChildAt(pick), pick, pick);
		}
		// Title-right confirms the selection, and the picker's result code and intent are then
		// passed back to the form.
		picker.findViewById(R.id.tvTitleRight).performClick();
		shadowOf(screen).receiveResult(asked, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		// Only the first chosen path is returned, so at least one pick must have been accepted.
		return shadowOf(picker).getResultIntent().getStringArrayListExtra("files").get(0);
	}

	/**
	 * 点“添加”，弹窗里点“拍照”；答打开相机的 intent。测试环境的 MediaStore 不登记文件，
	 * 所以打开相机的这一刻按 target 30 把 file: 地址原样交给相机
	 */
	static Intent takePhoto(Activity screen, int addId) {
		// The old target is saved here and restored right after the two clicks, so only the camera
		// launch runs with target 30.
		ApplicationInfo info = app().getApplicationInfo();
		int target = info.targetSdkVersion;
		info.targetSdkVersion = 30;
		screen.findViewById(addId).performClick();
		shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.btnTakePhone).performClick();
		info.targetSdkVersion = target;
		// The returned intent is the camera request. shoot() writes to its EXTRA_OUTPUT, and
		// callers can also pass it to receiveResult.
		return shadowOf(screen).getNextStartedActivityForResult().intent;
	}

	/** 相机拍下一张，写到 intent 给它的文件 */
	private static void shoot(Intent camera) throws Exception {
		// Because takePhoto forced a file: Uri, getPath gives a plain filesystem path that can be
		// opened here.
		try (FileOutputStream out = new FileOutputStream(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
			Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}

	/** 拍照时取消不加照片；相机开着时界面被重建，拍好的照片照样加上；答重建后的界面 */
	private static <T extends Activity> T cameraCancelledThenRecreated(ActivityController<T> controller) throws Exception {
		ViewGroup thumbs = (ViewGroup) controller.get().findViewById(R.id.llImage);
		// The count is taken first so both checks are relative. This works for the edit form,
		// which already shows car photos, and for the first-login form.
		int children = thumbs.getChildCount();
		// A cancelled result with null data must leave the thumbnails as they were.
		shadowOf(controller.get()).receiveResult(takePhoto(controller.get(), R.id.add_card_iv), Activity.RESULT_CANCELED, null);
		assertEquals(children, thumbs.getChildCount());
		// The photo file is written, but no result is delivered yet. Recreating the activity next
		// stands for the system destroying it while the camera is open.
		shoot(takePhoto(controller.get(), R.id.add_card_iv));
		T screen = controller.recreate().get();
		// Request code 100 with a null data intent: the extra thumbnail can only come from what
		// the new instance kept through recreation, not from the result.
		shadowOf(screen).callOnActivityResult(100, Activity.RESULT_OK, null);
		assertEquals(children + 1, ((ViewGroup) screen.findViewById(R.id.llImage)).getChildCount());
		// Callers must keep using this returned instance, because the controller's earlier
		// activity has been replaced.
		return screen;
	}

	/** 提交后等到 toast 出现，进度框已关上 */
	private static void submitShows(Activity screen, String toast) throws Exception {
		screen.findViewById(R.id.btn_submit).performClick();
		// waitUntil polls until the latest toast text matches. The dialog check that follows
		// relies on the submit's progress dialog being the latest one.
		waitUntil(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void editedInfoIsSavedWithTheNewCarPhotoAndWithoutTheDeletedOne() throws Exception {
		JSONArray cars = trainer(0).getJSONArray("carImgList");
		// Adds photos 802 to 807 with assets URLs. The pager later reads 1/7, so one photo was
		// already there and the trainer now has seven.
		for (int i = 2; i <= 7; i++) {
			cars.add(new JSONObject().fluentPut("imgId", "80" + i).fluentPut("orientHeadImg", "assets://thumb_mind_bg_0" + i + ".jpg"));
		}
		TestSupport.login("13800000001", "123456");
		MeActivity me = Robolectric.buildActivity(MeActivity.class).setup().get();
		// MeActivity loads its class list asynchronously, so the test waits for its four rows
		// before using the title button.
		waitUntil(() -> ((ListView) me.findViewById(R.id.class_list)).getAdapter().getCount() == 4);
		me.findViewById(R.id.tvTitleRight).performClick();
		// Title-right starts EditInfoActivity for a result. Building the form with that intent
		// makes it load the trainer's current values.
		EditInfoActivity edit = Robolectric.buildActivity(EditInfoActivity.class, shadowOf(me).getNextStartedActivityForResult().intent).setup().get();
		assertEquals("捷达 手动挡", ((EditText) edit.findViewById(R.id.car_kind_ed)).getText().toString());
		type(edit, R.id.car_kind_ed, "");
		// The empty car kind is rejected at once, without a server call: the toast is asserted
		// with no wait.
		edit.findViewById(R.id.btn_submit).performClick();
		assertEquals("请完善资料", ShadowToast.getTextOfLatestToast());
		type(edit, R.id.car_kind_ed, "桑塔纳 手动挡");
		// The rate is typed as a percentage. After submit, 95 is stored as 0.95.
		type(edit, R.id.training_passing_rate_ed, "95");
		// City 1 and district 2 under group 4 give the text asserted next.
		pickRegion(edit, 1, 2);
		assertEquals("广东省深圳市南山区", ((TextView) edit.findViewById(R.id.province_city_tv)).getText().toString());

		// 最后一张车辆照片排在最前，看大图从它开始
		ViewGroup thumbs = (ViewGroup) edit.findViewById(R.id.llImage);
		thumbs.getChildAt(0).performClick();
		// The thumbnail opens ImagePagerActivity with the list of pictures and a start position,
		// so the asserted URL is the one at that position.
		Intent pager = shadowOf(edit).getNextStartedActivity();
		assertEquals("assets://thumb_mind_bg_07.jpg", pager.getStringArrayListExtra("picList").get(pager.getIntExtra("position", -1)));
		ImagePagerActivity pages = Robolectric.buildActivity(ImagePagerActivity.class, pager).setup().get();
		// With seven photos and a start at position 0, the indicator reads 1/7.
		assertEquals("1/7", ((TextView) pages.findViewById(R.id.indicator)).getText().toString());

		// 已有 7 张，只能再选 1 张；满 8 张时“添加”按钮隐藏
		String picked = pickPhotos(edit, 0, 1);
		assertEquals("最多只能选1张图片", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, edit.findViewById(R.id.add_card_iv).getVisibility());
		// The new local photo is also placed first. Clicking it opens SingleBigPicActivity with
		// imagePath instead of the pager.
		thumbs.getChildAt(0).performClick();
		Intent big = shadowOf(edit).getNextStartedActivity();
		assertEquals(picked, big.getStringExtra("imagePath"));
		SingleBigPicActivity viewer = Robolectric.buildActivity(SingleBigPicActivity.class, big).setup().get();
		assertNotNull(((ImageView) viewer.findViewById(R.id.imageView)).getDrawable());

		// Child 7 is the last of the eight thumbnails, which is the oldest server photo.
		thumbs.getChildAt(7).findViewById(R.id.delete_img).performClick();
		waitUntil(() -> "删除图片成功".equals(ShadowToast.getTextOfLatestToast()));
		// cars is the same live array, so dropping from 7 to 6 before any submit shows that the
		// delete went straight to the server.
		assertEquals(6, cars.size());
		assertEquals(View.VISIBLE, edit.findViewById(R.id.add_card_iv).getVisibility());

		edit.findViewById(R.id.btn_submit).performClick();
		waitUntil(() -> edit.isFinishing());
		// The form finishes with result code 100 for MeActivity.
		assertEquals(100, shadowOf(edit).getResultCode());
		assertEquals("桑塔纳 手动挡", trainer(0).getString("carDes"));
		assertEquals(0.95, trainer(0).getDoubleValue("passrate"), 1e-9);
		assertEquals("深圳市南山区", trainer(0).getString("city") + trainer(0).getString("trainDistrict"));
		// Six remaining server photos plus the one picked make seven.
		assertEquals(7, trainer(0).getJSONArray("carImgList").size());
	}

	@Test
	public void failedUploadsAndRejectedRatesLeaveTheFormToSubmitAgain() throws Exception {
		TestSupport.login("13800000001", "123456");
		MeActivity me = Robolectric.buildActivity(MeActivity.class).setup().get();
		waitUntil(() -> ((ListView) me.findViewById(R.id.class_list)).getAdapter().getCount() == 4);
		me.findViewById(R.id.tvTitleRight).performClick();
		// The form starts out holding the camera photo from cameraCancelledThenRecreated, which is
		// waiting to be uploaded on submit.
		EditInfoActivity edit = cameraCancelledThenRecreated(Robolectric.buildActivity(EditInfoActivity.class, shadowOf(me).getNextStartedActivityForResult().intent).setup());
		// 登录失效时照片传不上去；通过率超过 100 时不提交；都改好后照片只算一次
		long expires = trainer(0).getLongValue("tokenExpires");
		// tokenExpires 0 makes the upload fail with the expired-login toast. The old value is put
		// back so the later submits can reach the server.
		trainer(0).put("tokenExpires", 0);
		submitShows(edit, "登录已失效，请重新登录");
		trainer(0).put("tokenExpires", expires);
		// 120 is over 100, so the submit is refused with the wrong-rate toast.
		type(edit, R.id.training_passing_rate_ed, "120");
		submitShows(edit, "请输入正确的通过率");
		type(edit, R.id.training_passing_rate_ed, "90");
		edit.findViewById(R.id.btn_submit).performClick();
		waitUntil(() -> edit.isFinishing());
		// One photo already on the server plus the camera photo makes two, so the failed attempt
		// left no duplicate upload behind.
		assertEquals(2, trainer(0).getJSONArray("carImgList").size());
	}

	@Test
	public void firstLoginFillsInTheTrainerInfoWithClassesAndCarPhotos() throws Exception {
		// Trainer 1 is reset to not inited with no classes, and the intent that login starts is
		// then used to build FullyInfoActivity.
		trainer(1).fluentPut("inited", 0).fluentPut("classList", new JSONArray());
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.ed_account, "13800000002");
		type(login, R.id.ed_pwd, "654321");
		login.findViewById(R.id.btn_login).performClick();
		// Login is asynchronous, so the test waits until some activity start has been recorded.
		waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
		FullyInfoActivity fully = cameraCancelledThenRecreated(Robolectric.buildActivity(FullyInfoActivity.class, shadowOf(login).getNextStartedActivity()).setup());
		fully.findViewById(R.id.btn_submit).performClick();
		assertEquals("请完善资料", ShadowToast.getTextOfLatestToast());

		fully.findViewById(R.id.rl_training_kind).performClick();
		// Choosing c2 in the training-kind popup is saved as trainType 2.
		shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.c2).performClick();
		type(fully, R.id.training_passing_rate_ed, "88");
		type(fully, R.id.car_kind_ed, "朗逸 自动挡");
		type(fully, R.id.train_location_ed, "海珠区");
		type(fully, R.id.train_summary_ed, "女教练");
		pickRegion(fully, 0, 1);
		// Adds two classes, one vip and one second class, each with price 110 and a limit of 12.
		// The second one is saved with serviceType 600.
		for (int kind : new int[] { R.id.vip_class, R.id.second_class }) {
			fully.findViewById(R.id.rl_add_class).performClick();
			shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(kind).performClick();
			ClassDetailActivity detail = Robolectric.buildActivity(ClassDetailActivity.class, shadowOf(fully).getNextStartedActivity()).setup().get();
			type(detail, R.id.price_ed, "110");
			type(detail, R.id.max_student_ed, "12");
			detail.findViewById(R.id.tvTitleRight).performClick();
			waitUntil(() -> true);
		}

		// 选的照片在提交前没了：不上传也不提交；删掉它、另选一张再提交
		new File(pickPhotos(fully, 0)).delete();
		fully.findViewById(R.id.btn_submit).performClick();
		waitUntil(() -> "请检查存储是否正常".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, ApiServer.data().getJSONArray("uploads").size());
		((ViewGroup) fully.findViewById(R.id.llImage)).getChildAt(0).findViewById(R.id.delete_img).performClick();
		pickPhotos(fully, 1);
		long expires = trainer(1).getLongValue("tokenExpires");
		trainer(1).put("tokenExpires", 0);
		submitShows(fully, "登录已失效，请重新登录");
		trainer(1).put("tokenExpires", expires);
		fully.findViewById(R.id.btn_submit).performClick();
		waitUntil(() -> "已经完善教练资料".equals(ShadowToast.getTextOfLatestToast()));
		// A successful first fill-in starts MainActivity and sets inited to 1.
		assertEquals(MainActivity.class.getName(), shadowOf(fully).getNextStartedActivity().getComponent().getClassName());
		JSONObject saved = trainer(1);
		assertEquals(1, saved.getIntValue("inited"));
		assertEquals(2, saved.getIntValue("trainType"));
		// City 0 and district 1 of group 4 give this city and district pair.
		assertEquals("广州市海珠区", saved.getString("city") + saved.getString("trainDistrict"));
		assertEquals(2, saved.getJSONArray("classList").size());
		assertEquals(600, saved.getJSONArray("classList").getJSONObject(1).getIntValue("serviceType"));
		assertEquals(2, saved.getJSONArray("carImgList").size());
	}
}
