/*
 * Collects a coach's identity and bank details and four photos (head, ID card front, ID card back,
 * coach certificate), uploads the photos, then posts a registration request. Each photo is taken
 * with the camera or picked through ImgFileListActivity. The request code combines a slot bit with
 * a source bit, and onActivityResult decodes it to store a local path in the matching URL field.
 * On submit, CheckedData validates the form and doSubmitImg uploads every path that does not start
 * with "http". Each finished upload swaps in the server URL and raises urlCount, and when urlCount
 * reaches 4 handleCounter calls userReg. isUpload blocks a second submit while uploads are
 * running, and handleUploadErr clears it.
 */
package com.alroren.trainer.activity;

import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alroren.trainer.Engine;
import com.alroren.trainer.R;
import com.alroren.trainer.imglist.ImgFileListActivity;
import com.alroren.trainer.parser.FileUploadParser;
import com.alroren.trainer.parser.UserParser;
import com.alroren.trainer.utils.CommUtil;
import com.alroren.trainer.utils.ImageCache;
import com.alroren.trainer.utils.MD5Util;
import com.alroren.trainer.utils.PictureCompress;
import com.alroren.trainer.utils.PreferenceUtil;
import com.alroren.trainer.utils.ScreenTools;
import com.alroren.trainer.utils.Utils;
import com.alroren.trainer.view.CircularImage;
import com.alroren.trainer.view.MyDatePickerDialog;
import com.alroren.trainer.vo.FileUpload;
import com.alroren.trainer.vo.RequestVo;
import com.alroren.trainer.vo.User;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * The fields below are shared by the click handlers, the activity-result decoder and the
 * asynchronous upload callbacks, so a change to one field's meaning touches all three paths.
 */
public class RegistDetailActivity extends BaseActivity {

	private ImageView back = null;

	private Intent intent = null;

	private Engine engine = null;
	/**
	 * Both dates are stored as seconds since the epoch, because onDateSet divides milliseconds by
	 * 1000. A value of 0 means no date has been chosen yet, and shoWDatePickerDialog then opens on
	 * today.
	 */
	private long birthday = 0;
	private long getCoachCertificateTime = 0;
	/**
	 * Starts as an empty string so CheckedData's equals("") check rejects the form until the bank
	 * chooser (request 222) returns a name.
	 */
	private String bankName = "";

	/**
	 * The four image fields first hold a local file path from setImageByTag and later the server
	 * value from handleUploadImg. doSubmitImg tells the two apart by the "http" prefix.
	 */
	private String headUrl;// 头像
	private String idUrlCorrrect;// 身份证正面照
	private String idUrlOpposit;// 身份证反面照
	private String coachIdUrl;// 教练证件照

	private String bankCardId;
	private String coachName;
	private String sex;
	private String idNum = null;
	/* 上传文件 */
	private Uri imageUri = Uri
			.parse("file:///sdcard/trainer/Cache/headImage");

	private Boolean flagUpLoad = true;

	public Uri uriHead;
	public Uri uriIdCorrect;
	public Uri uriIdOppsite;
	public Uri uriCoachCertificate;

	/**
	 * Slot bits occupy the low four bits and source bits the next two, so a request code is slot
	 * plus source. For example, CAMERA + ID_OPPSITE = 0x10 + 0x04 = 0x14. Masking with IMAGE_MASK
	 * (0x3F) and clearing 0x10 and 0x20 gets back the slot 0x04.
	 */
	public static final int HEAD = 0x01;// 头像标记
	public static final int ID_CORRECT = 0x02;// 身份证标记正面
	public static final int ID_OPPSITE = 0x04;// 身份证标记反面
	public static final int COACH_CERTIFICATE = 0x08;// 教练证件标记
	public static final int PHOTO = 0x20;// 手机录入标记
	public static final int CAMERA = 0x10;// 相机获取
	public static final int IMAGE_MASK = 0x3F;
	/**
	 * Side that the single add_id button opens next. It starts at the front, moves to the back
	 * once a front thumbnail decodes, and returns to the front when the front photo is deleted.
	 */
	private int imgint = ID_CORRECT;
	/** 按位记录已选择的身份证照片 */
	private int computeBit = 0;

	/**
	 * Base request codes for the head flow. takePhotos() launches with 1 + 21 = 22 and localUpload
	 * with 5 + 18 = 23, and the crop step then returns 1 or 5 so the switch in onActivityResult
	 * can upload.
	 */
	private static final int UPLOAD_CAMERA_PICTURE = 1;

	private static final int UPLOAD_CHOOSE_PICTURE = 5;
	private String tempFilePath;

	/**
	 * Number of slots whose field holds a server URL in the current submit. userReg starts only
	 * when this equals 4.
	 */
	private int urlCount = 0;; // 已经上传图片个数
	/**
	 * Set in doSubmitImg and cleared by an upload error, by a failed registration response, or by
	 * the registration callback's processView.
	 */
	private boolean isUpload = false;

	/**
	 * Values carried over from the previous registration screen through the launching intent (read
	 * in handlePrepare). userReg sends them with the form.
	 */
	private String phoneNum, pwd, smsCode, inviteCode;

	private static final String IMAGE_FILE_LOCATION = "file:///sdcard/trainer/Cache/headImage";

	/**
	 * Given the side just tapped, returns the side to fill next. Trace with computeBit 0 and
	 * currentBit ID_CORRECT: the bit is free, so it returns 2. With computeBit 2 and currentBit 2:
	 * the bit is taken, so it returns ID_OPPSITE (4). With computeBit 6, or a currentBit other
	 * than 2 or 4, it returns -1.
	 */
	public int computeCorrectAndOppsite(int currentBit) {
		boolean ischemck;
		int result = -1;
		if ((computeBit & currentBit) == 0)
			ischemck = true;
		else
			ischemck = false;
		// Both sides are already present (2 + 4 = 6), so the result stays -1.
		if (computeBit == (ID_CORRECT + ID_OPPSITE)) {
		} else {
			if (ischemck) {
				if (currentBit == ID_CORRECT) {
					result = ID_CORRECT;
				} else if (currentBit == ID_OPPSITE) {
					result = ID_OPPSITE;
				}

			} else {
				if (currentBit == ID_CORRECT) {
					result = ID_OPPSITE;
				} else if (currentBit == ID_OPPSITE) {
					result = ID_CORRECT;
				}
			}
		}

		return result;
	}

	/**
	 * Reads the text fields into the member fields first; handleCounter later relies on those
	 * values when it builds the registration request. The else-if chain toasts only the first
	 * missing item, in the order written, so reordering it changes which prompt the user sees.
	 */
	private boolean CheckedData() {
		boolean result = true;
		EditText bankCardEd = (EditText) findViewById(R.id.bank_card_ed);
		bankCardId = bankCardEd.getText().toString();// 银行卡id

		EditText id_num = (EditText) findViewById(R.id.id_num);
		idNum = id_num.getText().toString();// 身份证id

		EditText name = (EditText) findViewById(R.id.name);
		coachName = name.getText().toString(); // 真实姓名

		TextView sex_tv = (TextView) findViewById(R.id.sex_tv);
		sex = sex_tv.getText().toString(); // 性别

		TextView birthday_tv = (TextView) findViewById(R.id.birthday_tv);
		String tvBirthday = birthday_tv.getText().toString();

		TextView firstGetCertificateTime_tv = (TextView) findViewById(R.id.firstGetCertificateTime);
		String tvFirstGetCertificateTime = firstGetCertificateTime_tv.getText()
				.toString();

		if (headUrl == null) {
			result = false;
			CommUtil.showToastMessage(context, "\u8bf7\u4e0a\u4f20\u5934\u50cf");
		} else if (tvBirthday.equals("")) {
			CommUtil.showToastMessage(context, "\u8bf7\u9009\u62e9\u51fa\u751f\u65e5\u671f");
			result = false;
		} else if (sex.equals("")) {
			CommUtil.showToastMessage(context, "\u8bf7\u9009\u62e9\u6027\u522b");
			result = false;
		} else if (tvFirstGetCertificateTime.equals("")) {
			CommUtil.showToastMessage(context, "\u8bf7\u9009\u62e9\u521d\u6b21\u9886\u53d6\u6559\u7ec3\u8bc1\u65e5\u671f");
			result = false;
		} else if (idNum.equals("")) {
			CommUtil.showToastMessage(context, "\u8bf7\u8f93\u5165\u8eab\u4efd\u8bc1\u53f7\u7801");
			result = false;
		} else if (idUrlCorrrect == null) {
			result = false;
			CommUtil.showToastMessage(context, "\u8bf7\u9009\u62e9\u8eab\u4efd\u8bc1\u6b63\u9762\u7167");
		} else if (idUrlOpposit == null) {
			result = false;
			CommUtil.showToastMessage(context, "\u8bf7\u9009\u62e9\u8eab\u4efd\u8bc1\u53cd\u9762\u7167");
		} else if (coachIdUrl == null) {
			result = false;
			CommUtil.showToastMessage(context, "\u8bf7\u9009\u62e9\u6559\u7ec3\u8bc1\u4ef6\u7167");
		} else if (coachName.equals("")) {
			CommUtil.showToastMessage(context, "\u8bf7\u8f93\u5165\u59d3\u540d");
			result = false;
		} else if (bankCardId.equals("")) {
			CommUtil.showToastMessage(context, "\u8bf7\u8f93\u5165\u94f6\u884c\u5361\u53f7");
			result = false;
		} else if (bankName.equals("")) {
			CommUtil.showToastMessage(context, "\u8bf7\u9009\u62e9\u94f6\u884c");
			result = false;
		}

		else if (bankCardId == null || bankCardId.length() > 20
				|| bankCardId.length() < 12 || bankCardId.startsWith("0")
				|| coachName == null || coachName.length() == 0
				|| getCoachCertificateTime == -1
				|| getCoachCertificateTime == 0 || birthday == -1
				|| birthday == 0 || sex == null || sex.length() == 0
				|| getCoachCertificateTime == 0
				|| getCoachCertificateTime == -1 || headUrl == null
				|| headUrl.length() == 0 || idUrlCorrrect == null
				|| idUrlCorrrect.length() == 0 || idUrlOpposit == null
				|| idUrlOpposit.length() == 0 || coachIdUrl == null
				|| coachIdUrl.length() == 0 || bankName == null
				|| bankName.length() == 0 || idNum == null
				|| idNum.length() < 10) {
			// Reached only when every field is non-empty but a stricter rule fails, and no toast
			// is shown. The rules are: card number length outside 12..20 or a leading "0", a date
			// still 0 or -1, or an ID number under 10 characters. An 11-digit card number fails
			// here silently.
			result = false;
		}

		return result;

	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.regist_detail_layout);

	}

	@Override
	protected void findViewById() {
		back = (ImageView) findViewById(R.id.back_img);
		// img is the round head view that setDefultHeadImg resets and uploadImgNew fills with the
		// cropped bitmap.
		img = (CircularImage) findViewById(R.id.head);

	}

	/**
	 * Single dispatcher for every view that setListener registers. Image slots, dates, sex and
	 * bank each get their own case.
	 */
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.back_img:
			finish();
			break;

		// The head row uses the no-argument takePhotos() and localUpload(), which go through
		// request codes 22 and 23 and the crop step. They do not use the slot-coded request path
		// that the other images use.
		case R.id.rl_head:
			ImageView view = (ImageView) findViewById(R.id.head);
			View ppLayout = LayoutInflater.from(this).inflate(
					R.layout.layout_ppwindows_modifyheadimg, null);
			dialogUpLoadHead = new Dialog(this, R.style.Custom_Progress);
			dialogUpLoadHead.setContentView(ppLayout);
			dialogUpLoadHead.setCanceledOnTouchOutside(true);
			dialogUpLoadHead.getWindow().setGravity(Gravity.BOTTOM);
			dialogUpLoadHead.show();
			Button btn_take_photo = (Button) ppLayout
					.findViewById(R.id.btnTakePhone);
			btn_take_photo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					takePhotos();
					if (dialogUpLoadHead != null) {
						dialogUpLoadHead.dismiss();
					}
				}
			});
			Button btn_from_photo = (Button) ppLayout
					.findViewById(R.id.btnSelectPhoto);
			btn_from_photo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					localUpload();
					if (dialogUpLoadHead != null) {
						dialogUpLoadHead.dismiss();
					}
				}
			});
			Button btnCancle = (Button) ppLayout.findViewById(R.id.btnCancle);
			btnCancle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialogUpLoadHead.dismiss();
				}
			});

			break;

		case R.id.delete_head:
			// drawableId 0 is written into status, so tapping an image that has a photo can again
			// open the change popup, which setImageByTag's listener allows only when status is 0.
			onDeleteView(R.id.head, 0, R.id.delete_head);
			break;

		case R.id.rl_brithday:
			TextView birth = (TextView) findViewById(R.id.birthday_tv);
			// The current seconds value travels as the view tag, so the picker opens on the saved
			// date. It must be a Long, because shoWDatePickerDialog casts the tag.
			birth.setTag(birthday);
			shoWDatePickerDialog(birth);
			break;

		case R.id.rl_first_get_certificate:
			TextView firstfirstCertificate = (TextView) findViewById(R.id.firstGetCertificateTime);
			firstfirstCertificate.setTag(getCoachCertificateTime);
			shoWDatePickerDialog(firstfirstCertificate);
			break;

		case R.id.rl_select_bank:
			intent = new Intent(this, ChoiceBankActivity.class);
			// Request code 222 is handled before the slot-bit decoding in onActivityResult, which
			// reads the "selected_bank" extra.
			startActivityForResult(intent, 222);
			break;

		case R.id.rl_sex:
			TextView sex_tv = (TextView) findViewById(R.id.sex_tv);
			selectSex(sex_tv, R.layout.select_sex_layout);

			break;

		case R.id.add_id: // 身份证照
			ImageView id_card_correct = (ImageView) findViewById(R.id.id_card_correct);
			// imgint decides whether this tap targets the front or the back of the ID card.
			showPopupChangeImage(context, imgint, id_card_correct,
					R.layout.regist_detail_layout);
			break;

		case R.id.add_certificate:
			ImageView coach_certificate = (ImageView) findViewById(R.id.coach_certificate);
			showPopupChangeImage(context, COACH_CERTIFICATE, coach_certificate,
					R.layout.regist_detail_layout);
			break;

		case R.id.delete_id_correct:
			onDeleteView(R.id.id_card_correct, R.drawable.id_correct,
					R.id.delete_id_correct);
			// Clears the front bit and the stored path, so CheckedData will demand a new front
			// photo, and points add_id back at the front.
			computeBit = computeBit & (~ID_CORRECT);
			idUrlCorrrect = null;
			imgint = ID_CORRECT;
			break;

		case R.id.delete_id_opposite:
			onDeleteView(R.id.id_card_opposite, R.drawable.id_oppsite,
					R.id.delete_id_opposite);
			// Clearing the path makes CheckedData reject the form until a new back photo is
			// chosen.
			computeBit = computeBit & (~ID_OPPSITE);
			idUrlOpposit = null;
			break;

		case R.id.delete_coach_certificate:
			onDeleteView(R.id.coach_certificate, R.drawable.coach_certificate_bg,
					R.id.delete_coach_certificate);
			// With the path null, CheckedData blocks submit until a certificate photo is chosen
			// again.
			coachIdUrl = null;
			break;

		case R.id.btn_submit:
			doSubmit();
			break;

		default:
			break;
		}

	}

	/**
	 * The camera writes into imageUri. Result 22 then asks cropImageUri to crop that same file
	 * with request 1, and request 1 triggers the head upload.
	 */
	private void takePhotos() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		startActivityForResult(intent, UPLOAD_CAMERA_PICTURE + 21);
	}

	/**
	 * Result 23 gets the picked content Uri, which is compressed, turned into a file Uri and
	 * cropped with request 5.
	 */
	private void localUpload() {
		Intent intent = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, UPLOAD_CHOOSE_PICTURE + 18);
	}

	private Uri chooseUri;

	/**
	 * Calls the system crop action with a 10:8 aspect ratio and a 200x160 pixel output, written
	 * back to the input Uri as JPEG. The result comes back under the given requestCode.
	 */
	private void cropImageUri(Uri uri, int requestCode) {

		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");

		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 10);
		intent.putExtra("aspectY", 8);
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 160);
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);

		intent.putExtra("output", uri);
		intent.putExtra("return-data", true);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
		startActivityForResult(intent, requestCode);
	}

	/**
	 * Looks up the file path behind a MediaStore content Uri through its DATA column. It requires
	 * the resolver to return a cursor with at least one row.
	 */
	private String getAbsoluteImagePath(Uri contentUri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = context.getContentResolver().query(contentUri, proj,
				null, null, null);
		int column_index = cursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		String imgPath = cursor.getString(column_index);
		cursor.close();
		return imgPath;
	}

	private void showView(int imgId) {
		// Makes the per-slot delete button visible once a picture is in place.
		ImageView del_img = (ImageView) findViewById(imgId);
		del_img.setVisibility(View.VISIBLE);
	}

	/**
	 * The head view is reset to the default image, and drawableId is stored in status. Other slots
	 * get the placeholder drawable and lose their click listener, so tapping the placeholder no
	 * longer reopens the change popup. In both cases the delete button is hidden.
	 */
	private void onDeleteView(int resId, int drawableId, int deleteId) {
		ImageView img = (ImageView) findViewById(resId);
		if (resId == R.id.head) {
			setDefultHeadImg();
			this.status = drawableId;
		} else {
			setImage(img, drawableId);
			img.setOnClickListener(null);
		}
		ImageView delete = (ImageView) findViewById(deleteId);
		delete.setVisibility(View.GONE);
	}

	@Override
	protected void processLogic() {
		// Runs the one-time setup of the title, Engine and intent extras.
		this.handlePrepare();

	}

	private void handlePrepare() {

		TextView tv = (TextView) findViewById(R.id.title_tv);
		tv.setText(R.string.identity);
		this.back.setVisibility(View.VISIBLE);
		// engine must be set here before any upload or registration, since uploadImgNew and
		// handleCounter both read through it.
		engine = Engine.getInstance();
		intent = this.getIntent();
		setDefultHeadImg();
		phoneNum = intent.getStringExtra("phoneNum");
		pwd = intent.getStringExtra("pwd");
		smsCode = intent.getStringExtra("smsCode");
		inviteCode = intent.getStringExtra("inviteCode");

	}

	@Override
	protected void setListener() {
		// Every view below routes to onClick. A clickable id in the layout that is not registered
		// here does nothing.
		back.setOnClickListener(this);
		findViewById(R.id.rl_head).setOnClickListener(this);
		findViewById(R.id.rl_brithday).setOnClickListener(this);
		findViewById(R.id.rl_first_get_certificate).setOnClickListener(this);
		findViewById(R.id.rl_sex).setOnClickListener(this);
		findViewById(R.id.add_certificate).setOnClickListener(this);
		findViewById(R.id.add_id).setOnClickListener(this);
		findViewById(R.id.btn_submit).setOnClickListener(this);
		findViewById(R.id.rl_select_bank).setOnClickListener(this);

		findViewById(R.id.delete_coach_certificate).setOnClickListener(this);

		findViewById(R.id.delete_head).setOnClickListener(this);

		findViewById(R.id.delete_id_correct).setOnClickListener(this);

		findViewById(R.id.delete_id_opposite).setOnClickListener(this);
	}

	/**
	 * Any exception from loading the drawable is swallowed, so a bad resource id leaves the view
	 * unchanged.
	 */
	private void setImage(ImageView imgView, int drawableId) {
		try {
			imgView.setImageDrawable(getResources().getDrawable(drawableId));
		} catch (Exception e) {
		}

	}

	/**
	 * Loads only remote paths through ImageLoader. Other paths are ignored.
	 */
	private void setImageAsync(ImageView imgView, String path) {
		if (path.startsWith("http")) {
			ImageLoader.getInstance().displayImage(path, imgView);
		}
	}

	/**
	 * Decodes a thumbnail bounded to 500x500. If decoding throws, the view keeps its old image.
	 */
	private void setImage(ImageView imgView, String path) {
		try {
			Bitmap bmp = CommUtil.getImageThumbnail(path, 500, 500);
			imgView.setImageDrawable(new BitmapDrawable(bmp));
		} catch (Exception e) {

		}

	}

	/**
	 * Type 0 is the square head size (500x500). Any other type uses the wider 735x500 bound used
	 * for the card and certificate photos.
	 */
	private void setImage(ImageView imgView, String path, int type) {
		try {
			if (type == 0) {
				setImage(imgView, path);
			} else {
				Bitmap bmp = CommUtil.getImageThumbnail(path, 735, 500);
				imgView.setImageDrawable(new BitmapDrawable(bmp));
			}
		} catch (Exception e) {

		}

	}

	private void setDefultHeadImg() {
		setImage(img, R.drawable.defult_head);
	}

	/**
	 * The tag holds seconds, so it is multiplied by 1000 to get milliseconds before formatting
	 * year, month and day. The month is lowered by one because DatePickerDialog counts months from
	 * 0, so a formatted "03" is passed as 2. A tag of 0 opens MyDatePickerDialog on today.
	 */
	private void shoWDatePickerDialog(TextView view) {

		Calendar calendar = Calendar.getInstance();
		Dialog dialog;
		long selectedTime = (Long) view.getTag();
		if (selectedTime != 0) {
			String year = new SimpleDateFormat("yyyy").format(new Date(
					selectedTime * 1000));
			String month = new SimpleDateFormat("MM").format(new Date(
					selectedTime * 1000));
			String day = new SimpleDateFormat("dd").format(new Date(
					selectedTime * 1000));
			int formalYear = Integer.parseInt(year);
			int formalMontn = Integer.parseInt(month);
			int formalDay = Integer.parseInt(day);
			dialog = new DatePickerDialog(this, new MyDatasetListener(view),
					formalYear, formalMontn - 1, formalDay);
		} else {
			dialog = new MyDatePickerDialog(this,
					new MyDatasetListener(view), calendar.get(Calendar.YEAR),
					calendar.get(Calendar.MONTH), calendar
							.get(Calendar.DAY_OF_MONTH));
		}

		dialog.show();
	}

	/**
	 * Bound to one date TextView. onDateSet uses that view's id to decide whether birthday or
	 * getCoachCertificateTime is written.
	 */
	class MyDatasetListener implements OnDateSetListener {
		TextView view;

		long dataLong;

		public MyDatasetListener(TextView view) {
			this.view = view;
		}

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// Builds an unpadded string such as "y-1-5" for monthOfYear 0 and day 5. The lenient
			// "yyyy-MM-dd" parser still accepts single digits, and the result is local midnight of
			// that day.
			String strDate = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
			try {
				long setday = new SimpleDateFormat("yyyy-MM-dd")
						.parse(strDate).getTime();
				long nowday = new Date().getTime();
				// A date after the current moment is rejected with a toast and nothing is stored.
				if (setday > nowday) {
					Toast.makeText(context, "\u8bf7\u8bbe\u7f6e\u6b63\u786e\u7684\u65e5\u671f", Toast.LENGTH_SHORT)
							.show();
				} else {
					SimpleDateFormat formatter = new SimpleDateFormat(
							"yyyy-MM-dd");
					if (this.view.getId() == R.id.birthday_tv) {
						// Stored as seconds, matching the unit shoWDatePickerDialog expects in the
						// tag and userReg sends to the server.
						birthday = formatter.parse(strDate).getTime() / 1000;
						this.view.setText(year + "-" + (monthOfYear + 1) + "-"
								+ dayOfMonth);
					}

					if (this.view.getId() == R.id.firstGetCertificateTime) {
						getCoachCertificateTime = formatter.parse(strDate)
								.getTime() / 1000;
						this.view.setText(year + "-" + (monthOfYear + 1) + "-"
								+ dayOfMonth);
					}
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Shows a small popup under the sex field. Its two buttons write a fixed label into textView,
	 * and CheckedData later reads that label back as the sex value.
	 */
	public void selectSex(final TextView textView, int layoutId) {
		/* 从布局文件获取选择框 */

		LayoutInflater
				.from(RegistDetailActivity.this)
				.inflate(layoutId, null);

		/**
		 * 获取PopWindow显示的布局文件
		 */
		View vPopWindow = LayoutInflater.from(RegistDetailActivity.this)
				.inflate(R.layout.select_sex_layout, null, false);
		ScreenTools screentools = ScreenTools
				.instance(RegistDetailActivity.this);
		/** 实例化PopWindow */
		final PopupWindow popWindow = new PopupWindow(vPopWindow,
				screentools.dip2px(70), screentools.dip2px(70), true);
		/** 设置PopWindow的背景图片 */
		popWindow.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.popuwindow_bg));
		/** 计算水平居中的偏移量 */

		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// Horizontal offset that centres the popup on screen. For example, a 1080 px wide display
		// and a 200 px wide popup give 540 − 100 = 440.
		int xshort = wm.getDefaultDisplay().getWidth() / 2 - popWindow.getWidth()
				/ 2;

		/** popWindow 在textView下边显示 */
		popWindow.showAsDropDown(textView, xshort, 0);
		/** 设置popWindow是否响应touch事件 */
		popWindow.setTouchable(true);
		/** popWindow获得焦点 */
		vPopWindow.setFocusable(true);
		vPopWindow.setFocusableInTouchMode(true);

		Button sex_man = (Button) vPopWindow.findViewById(R.id.man);
		sex_man.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// handleCounter maps exactly this label to "1". Any other text, including the
				// other button's label, is sent as "0".
				textView.setText("\u7537");
				popWindow.dismiss();
			}
		});
		// Returning false leaves touches to the popup's normal handling.
		popWindow.setTouchInterceptor(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				return false;
			}
		});

		Button women = (Button) vPopWindow.findViewById(R.id.women);
		women.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				textView.setText("\u5973");
				popWindow.dismiss();

			}
		});

	}

	/**
	 * status 0 lets a tap on any filled image reopen the change popup. It is set to HEAD after a
	 * head result and reset to 0 when the head is deleted.
	 */
	int status;
	private Dialog dialogUpLoadHead;
	private CircularImage img;

	/**
	 * The camera button calls takePhotos(type), which gives request CAMERA + type. The gallery
	 * button opens ImgFileListActivity limited to one picture with request PHOTO + type; for
	 * ID_CORRECT that is 0x20 + 0x02 = 34. A type matching no slot leaves the gallery code at 0.
	 */
	private void showPopupChangeImage(final Context context, final int type,
			final ImageView img, int layoutId) {
		View parent = LayoutInflater
				.from(RegistDetailActivity.this)
				.inflate(layoutId, null);

		/**
		 * 获取PopWindow显示的布局文件
		 */
		View vPopWindow = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.layout_ppwindows_modifyheadimg, null, false);
		/** 实例化PopWindow */
		final PopupWindow popupWindow = new PopupWindow(vPopWindow,
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		/** 设置popWindow的显示和消失动画 */
		popupWindow.setAnimationStyle(R.style.PopupAnimation);
		/** 设置PopWindow的背景颜色 */
		ColorDrawable dw = new ColorDrawable(0x90000000);
		popupWindow.setBackgroundDrawable(dw);

		/** popWindow在底部显示 */
		popupWindow.showAtLocation(parent,
				Gravity.BOTTOM, 0, 0);
		/** popWindow获得焦点 */
		vPopWindow.setFocusable(true);
		vPopWindow.setFocusableInTouchMode(true);
		// The back key closes the popup and is consumed, so the activity does not also finish.
		vPopWindow.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					popupWindow.dismiss();
					return true;
				}
				return false;
			}
		});

		Button btnTakePhone = (Button) vPopWindow
				.findViewById(R.id.btnTakePhone);
		btnTakePhone.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (popupWindow != null) {
					popupWindow.dismiss();
				}
				takePhotos(type);

			}
		});

		Button btnSelectPhoto = (Button) vPopWindow
				.findViewById(R.id.btnSelectPhoto);
		btnSelectPhoto.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (popupWindow != null) {
					popupWindow.dismiss();
				}

				Intent intent = new Intent();
				intent.setClass(context, ImgFileListActivity.class);
				intent.putExtra("maxPicNum", 1);
				// Stays 0 when type is none of the four slots. Code 0 decodes to no slot in
				// onActivityResult.
				int code = 0;
				if (type == HEAD) {
					code = PHOTO + HEAD;
				}

				if (type == ID_CORRECT) {
					code = PHOTO + ID_CORRECT;
				}

				if (type == ID_OPPSITE) {
					code = PHOTO + ID_OPPSITE;
				}
				if (type == COACH_CERTIFICATE) {
					code = PHOTO + COACH_CERTIFICATE;
				}

				startActivityForResult(intent, code);

			}
		});

		Button btnCancle = (Button) vPopWindow.findViewById(R.id.btnCancle);
		btnCancle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
	}

	/**
	 * Creates the cache folder if needed and names the capture by timestamp. It stores the file
	 * Uri in the slot's field because the camera result carries no path. A code that matches no
	 * slot starts nothing.
	 */
	private void takePhotos(int code) {
		File path = new File(Environment.getExternalStorageDirectory()
				+ "/trainer/Cache/upload");
		if (!path.exists()) {
			path.mkdirs();
		}
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
		String filename = sdf.format(new Date());
		File picture = new File(path, filename);
		int bit = 0;
		if (code == HEAD) {
			bit = CAMERA + HEAD;
			uriHead = Uri.fromFile(picture);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uriHead);
			intent.putExtra("orientation", 0);
			startActivityForResult(intent, bit);
		} else if (code == ID_CORRECT) {
			bit = CAMERA + ID_CORRECT;
			uriIdCorrect = Uri.fromFile(picture);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uriIdCorrect);
			intent.putExtra("orientation", 0);
			startActivityForResult(intent, bit);
		} else if (code == ID_OPPSITE) {
			bit = CAMERA + ID_OPPSITE;
			uriIdOppsite = Uri.fromFile(picture);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uriIdOppsite);
			intent.putExtra("orientation", 0);
			startActivityForResult(intent, bit);
		} else if (code == COACH_CERTIFICATE) {
			bit = CAMERA + COACH_CERTIFICATE;
			uriCoachCertificate = Uri.fromFile(picture);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uriCoachCertificate);
			intent.putExtra("orientation", 0);
			startActivityForResult(intent, bit);
		}
	}

	/**
	 * Keeps the pending capture Uris across activity recreation, which can happen while the camera
	 * app is in front.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("uriHead", uriHead);
		outState.putParcelable("uriIdCorrect", uriIdCorrect);
		outState.putParcelable("uriIdOppsite", uriIdOppsite);
		outState.putParcelable("uriCoachCertificate", uriCoachCertificate);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Restores the capture targets so setImageByTag can still read the photo's path when the
		// camera result arrives.
		uriHead = savedInstanceState.getParcelable("uriHead");
		uriIdCorrect = savedInstanceState.getParcelable("uriIdCorrect");
		uriIdOppsite = savedInstanceState.getParcelable("uriIdOppsite");
		uriCoachCertificate = savedInstanceState.getParcelable("uriCoachCertificate");
	}

	/**
	 * Works in two stages. First every code except 222 is decoded into slot and source bits. Then
	 * the raw code is matched against the head-flow codes. Example: PHOTO + COACH_CERTIFICATE =
	 * 40; 40 & 0x3F = 40, the CAMERA bit is clear so the source is PHOTO, and clearing the source
	 * bits leaves 8, the certificate slot.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		int bitcode = 0;

		if (requestCode == 222) {
			if (data != null) {
				String bank_name = data.getStringExtra("selected_bank");
				TextView bank_tv = (TextView) findViewById(R.id.bank_name);
				bank_tv.setText(bank_name);
				bankName = bank_name;
			}
		} else {
			// Head-flow codes also pass through this decoding. 22 leaves 6 and 23 leaves 7, which
			// match no slot, while 1 has no source bit and equals HEAD, so its HEAD branch runs
			// here as well as its switch case.
			int code = requestCode & IMAGE_MASK;
			if ((code & CAMERA) == 0) {
				bitcode = PHOTO;
			} else {
				bitcode = CAMERA;
			}
			code = code & (~PHOTO);
			code = code & (~CAMERA);
			// Cancelled results and codes without a slot bit change no field.
			if (code > 0 && resultCode == RESULT_OK) {
				if (code == HEAD) {
					headUrl = setImageByTag(data, bitcode, uriHead,
							R.id.head, 0, code);
					// The thumbnail is decoded again only to decide whether to show the delete
					// button.
					Bitmap bmp = CommUtil.getImageThumbnail(headUrl, 500, 500);
					status = HEAD;
					if (bmp != null) {
						showView(R.id.delete_head);
					}
				}
				if (code == COACH_CERTIFICATE) {
					coachIdUrl = setImageByTag(data, bitcode,
							uriCoachCertificate, R.id.coach_certificate, 1, code);
					Bitmap bmp = CommUtil
							.getImageThumbnail(coachIdUrl, 500, 500);
					if (bmp != null) {
						showView(R.id.delete_coach_certificate);
					}
				}

				if (code == ID_CORRECT) {
					idUrlCorrrect = setImageByTag(data, bitcode,
							uriIdCorrect, R.id.id_card_correct, 1, code);
					computeBit = computeBit | ID_CORRECT;
					Bitmap bmp = CommUtil.getImageThumbnail(idUrlCorrrect, 500,
							500);
					if (bmp != null) {
						// Only a decodable front photo moves add_id on to the back side. Otherwise
						// the next tap targets the front again.
						imgint = ID_OPPSITE;
						showView(R.id.delete_id_correct);
					} else {
						imgint = ID_CORRECT;
					}

				}
				if (code == ID_OPPSITE) {
					idUrlOpposit = setImageByTag(data, bitcode,
							uriIdOppsite, R.id.id_card_opposite, 1, code);
					computeBit = computeBit | ID_OPPSITE;
					Bitmap bmp = CommUtil.getImageThumbnail(idUrlOpposit, 500,
							500);
					if (bmp != null) {
						showView(R.id.delete_id_opposite);
					}

				}
			}
		}

		// Second stage for the head camera, gallery and crop flow, matched on the undecoded
		// request code.
		switch (requestCode) {
		/* 取得相机拍照并裁剪后的照片 */
		case UPLOAD_CAMERA_PICTURE:
			if (resultCode == RESULT_OK) {
				CommUtil.showToastMessage(this, "\u5f00\u59cb\u4e0a\u4f20\u5934\u50cf");
				// Request 1 is the crop of the camera photo, so the cropped imageUri is uploaded.
				uploadImgNew(imageUri, UPLOAD_CAMERA_PICTURE);

			} else {
				CommUtil.showToastMessage(this, "\u88c1\u526a\u5931\u8d25");
			}
			break;
		/* 照片取得手机端相片 */
		case UPLOAD_CHOOSE_PICTURE:
			if (resultCode == RESULT_OK) {
				uploadImgNew(chooseUri, UPLOAD_CHOOSE_PICTURE);
			}
			break;
		case UPLOAD_CAMERA_PICTURE + 21:
			if (resultCode == RESULT_OK) {
				flagUpLoad = true;
				// The camera has written imageUri; it is now cropped, and the result comes back as
				// request 1.
				cropImageUri(imageUri, 1);
			}
			break;
		case UPLOAD_CHOOSE_PICTURE + 18:
			// data is null when the picker is cancelled. tempFilePath keeps the compressed copy,
			// and uploadImgNew later uploads it for request 5.
			if (null != data) {
				chooseUri = data.getData();
				tempFilePath = PictureCompress.StartCompress(
						getAbsoluteImagePath(chooseUri), this);
				int degree = Utils.readPictureDegree(tempFilePath);
				Bitmap bitmap = BitmapFactory.decodeFile(tempFilePath);
				bitmap = Utils.rotaingImageView(degree, bitmap);
				File temcropFile = new File(tempFilePath);
				chooseUri = Uri.fromFile(temcropFile);
				flagUpLoad = true;
				cropImageUri(chooseUri, UPLOAD_CHOOSE_PICTURE);
			}
			break;
		}

	}

	@Override
	public void onBackPressed() {

		super.onBackPressed();
	}

	/**
	 * For camera results the path comes from the stored capture Uri and data is ignored. For
	 * gallery results it is the first entry of the "files" list extra. When a path is found, the
	 * view shows it and tapping it reopens the change popup for the same slot. Returns null when
	 * nothing was resolved.
	 */
	private String setImageByTag(Intent data, int bitcode, Uri imgUri,
			int viewId, int imgType, final int code) {
		String path = null;
		if (bitcode == CAMERA) {
			path = imgUri.getPath();
			ImageView img = (ImageView) findViewById(viewId);
			setImage(img, path, imgType);
		}
		if (bitcode == PHOTO && data != null) {
			Bundle bundle = data.getExtras();
			if (bundle != null) {
				ArrayList<String> listfile = bundle
						.getStringArrayList("files");
				if (listfile != null && listfile.size() > 0) {
					path = listfile.get(0);
					ImageView img = (ImageView) findViewById(viewId);
					setImage(img, path, imgType);
				}
			}
		}

		final String photoPath = path;
		final ImageView img = (ImageView) findViewById(viewId);
		if (photoPath != null) {
			img.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (status == 0) {
						showPopupChangeImage(RegistDetailActivity.this, code,
								img, R.layout.regist_detail_layout);
					}

				}
			});
		}

		return path;
	}

	// 头像上传
	public void uploadImgNew(Uri saveUri, int requestCode) {
		// Shows the picked or cropped bitmap in the head view, then uploads a file with the user's
		// token and id. After the camera it uploads a compressed copy of the cached headImage;
		// otherwise it uploads tempFilePath. A successful reply goes to handleUploadImg as HEAD,
		// which raises urlCount.
		File file;
		if (saveUri != null) {
			ContentResolver cr = getContentResolver();
			try {
				Bitmap bm = BitmapFactory.decodeStream(cr
						.openInputStream(saveUri));
				if (bm != null) {
					ImageView view = (ImageView) findViewById(R.id.delete_head);
					view.setVisibility(View.VISIBLE);
				}
				/* 将Bitmap设定到ImageView */
				img.setImageBitmap(bm);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}

			String cur_path = null;

			if (UPLOAD_CAMERA_PICTURE == requestCode) {
				cur_path = PictureCompress.StartCompress(
						ImageCache.getCachePath(this) + "/headImage", this);
			} else {
				cur_path = tempFilePath;
			}

			file = new File(cur_path);
			RequestVo requestVo = new RequestVo();
			requestVo.requestUrl = "user/uploadImgFile";
			requestVo.context = context;
			requestVo.jsonParser = new FileUploadParser();
			requestVo.file = file;
			requestVo.requestDataMap = new HashMap<String, String>();
			requestVo.requestDataMap.put("token", engine.getToken(this));
			requestVo.requestDataMap.put("userId", engine.getUserId(this));
			super.getDataFromServer(requestVo,
					new DataCallback<Object>() {
						@Override
						public void processData(Object paramObject,
								boolean paramBoolean) {
							if (paramObject instanceof FileUpload) {
								FileUpload file = (FileUpload) paramObject;
								handleUploadImg(file, HEAD);

							} else {
								CommUtil.showToastMessage(context,
										paramObject.toString());
							}
						}

						@Override
						public void processView() {
						}
					});
		}
	}

	private void uploadImg(String filePath, final int headType) {
		// An empty path ends the submit at once and clears isUpload, so the user can press submit
		// again.
		if (filePath == null || filePath.equals("")) {
			closeProgressDialog();
			CommUtil.showToastMessage(context, "\u4e0a\u4f20\u56fe\u7247\u5931\u8d25");
			isUpload = false;
			return;
		}
		FileUploadParser parser = new FileUploadParser();
		RequestVo requestVo = new RequestVo();
		requestVo.requestUrl = "user/uploadImgFile";
		requestVo.context = context;
		requestVo.file = new File(filePath);
		requestVo.jsonParser = parser;
		requestVo.requestDataMap = new HashMap<String, String>();
		requestVo.file = new File(filePath);
		// A non-upload reply, or the processView callback, goes to handleUploadErr, which stops
		// the whole submit and resets the counter.
		getDataFromServer(requestVo, new DataCallback<Object>() {
			@Override
			public void processData(Object paramObject, boolean paramBoolean) {
				if (paramObject instanceof FileUpload) {
					FileUpload file = (FileUpload) paramObject;
					handleUploadImg(file, headType);

				} else {
					CommUtil.showToastMessage(RegistDetailActivity.this,
							paramObject.toString());
					handleUploadErr(headType);
				}
			}

			@Override
			public void processView() {
				handleUploadErr(headType);
			}
		});
	}

	/**
	 * Replaces the slot's local path with the server value and counts it. synchronized serializes
	 * callers on this instance.
	 */
	protected synchronized void handleUploadImg(FileUpload
									file, int headType) {
		if (headType == HEAD) {
			headUrl = file.getOrientHeadImg();
			urlCount++;
		}

		if (headType == ID_CORRECT) {
			idUrlCorrrect = file.getOrientHeadImg();
			urlCount++;
		}
		if (headType == ID_OPPSITE) {
			idUrlOpposit = file.getOrientHeadImg();
			urlCount++;
		}
		if (headType == COACH_CERTIFICATE) {
			coachIdUrl = file.getOrientHeadImg();
			urlCount++;
		}
		handleCounter(urlCount);
	}

	/**
	 * Fires only at exactly 4. Example: three slots already hold "http" URLs, so doSubmitImg's own
	 * call passes 3 and nothing happens; the fourth upload's success makes it 4 and userReg runs.
	 * coachName is sent both as real name and as account.
	 */
	private void handleCounter(int urlCount) {
		if (urlCount == 4) {
			userReg(phoneNum, smsCode, pwd, coachName, headUrl, idUrlOpposit,
					coachName, bankCardId, idUrlCorrrect, sex.equals("\u7537") ? "1"
							: "0", birthday + "", getCoachCertificateTime + "",
					coachIdUrl, engine.getLocationCity(context), bankName,
					idNum, inviteCode);
		}
	}

	/**
	 * Resetting both the flag and the counter lets the next submit start from zero.
	 */
	protected void handleUploadErr(int headType) {
		isUpload = false;
		urlCount = 0;
		CommUtil.showToastMessage(this, "\u4e0a\u4f20\u56fe\u7247\u5931\u8d25\uff0c\u5df2\u7ecf\u7ec8\u6b62\u8d44\u6599\u4e0a\u4f20");
		closeProgressDialog();
	}

	/**
	 * The progress dialog is shown after uploads start. It is closed by handleUploadErr, by
	 * uploadImg's empty-path case, or by the registration callback.
	 */
	private void doSubmit() {
		if (!isUpload) {
			if (CheckedData()) {
				doSubmitImg();
				showProgressDialog("\u6b63\u5728\u63d0\u4ea4\u7533\u8bf7\u8d44\u6599");
			} else {
				isUpload = false;
			}
		}
	}

	/**
	 * urlCount must be reset before counting. Slots that already hold server URLs are counted
	 * directly and local ones are uploaded. If all four are already URLs, the final
	 * handleCounter(4) registers at once without any upload.
	 */
	private void doSubmitImg() {
		if (!isUpload) {
			urlCount = 0;
			isUpload = true;
			if (headUrl != null && !headUrl.startsWith("http")) {
				uploadImg(headUrl, HEAD);
			} else if (headUrl != null && headUrl.startsWith("http")) {
				urlCount++;
			}

			if (idUrlCorrrect != null && !idUrlCorrrect.startsWith("http")) {
				uploadImg(idUrlCorrrect, ID_CORRECT);
			} else if (idUrlCorrrect != null
					&& idUrlCorrrect.startsWith("http")) {
				urlCount++;
			}

			if (idUrlOpposit != null && !idUrlOpposit.startsWith("http")) {
				uploadImg(idUrlOpposit, ID_OPPSITE);
			} else if (idUrlOpposit != null && idUrlOpposit.startsWith("http")) {
				urlCount++;
			}

			if (coachIdUrl != null && !coachIdUrl.startsWith("http")) {
				uploadImg(coachIdUrl, COACH_CERTIFICATE);
			} else if (coachIdUrl != null && coachIdUrl.startsWith("http")) {
				urlCount++;
			}
			handleCounter(urlCount);

		}
	}

	/**
	 * An empty phone number stops here with a toast. Otherwise, when validateInternet passes, the
	 * form goes to "common/userReg" with the password sent as an MD5 hash.
	 */
	private void userReg(final String phoneNum, String iphoneCode, final String password,
			String realName, String headImgUrl, String idImgBackUrl,
			String account, String bankCard, String idImgUrl, String sex,
			String birthday, String trainStartTime, String coachIdUrl,
			String LocateCity, String bankName, String idNum, String invateCode) {
		if (TextUtils.isEmpty(phoneNum)) {
			CommUtil.showToastMessage(context, "\u624b\u673a\u53f7\u4e0d\u80fd\u4e3a\u7a7a");
		} else {
			if (!phoneNum.startsWith("1") || phoneNum.length() != 11) {
				CommUtil.showToastMessage(context, "\u624b\u673a\u53f7\u4e0d\u6b63\u786e");
			}

			if (validateInternet()) {
				showProgressDialog("\u6b63\u5728\u6ce8\u518c....");
				RequestVo vo = new RequestVo();
				vo.requestUrl = "common/userReg";
				vo.context = context;
				vo.jsonParser = new UserParser();
				vo.requestDataMap = new HashMap<String, String>();

				vo.requestDataMap.put("phoneNum", phoneNum);
				vo.requestDataMap.put("iphoneCode", iphoneCode);
				vo.requestDataMap.put("password", MD5Util.getMD5(password));
				vo.requestDataMap.put("realName", realName);
				vo.requestDataMap.put("headImgUrl", headImgUrl);
				vo.requestDataMap.put("account", account);
				vo.requestDataMap.put("bankCard", bankCard);
				vo.requestDataMap.put("idImgUrl", idImgUrl);
				vo.requestDataMap.put("idImgBackUrl", idImgBackUrl);
				vo.requestDataMap.put("sex", sex);
				vo.requestDataMap.put("birthday", birthday);
				vo.requestDataMap.put("trainStartTime", trainStartTime);
				vo.requestDataMap.put("trainLicenseUrl", coachIdUrl);
				vo.requestDataMap.put("LocateCity", LocateCity);
				vo.requestDataMap.put("bankName", bankName);
				vo.requestDataMap.put("idNum", idNum);
				vo.requestDataMap.put("inviteCode", invateCode);

				// On a User reply the id, token, user type and profile values are saved through
				// Engine and PreferenceUtil before the screens change.
				super.getDataFromServer(vo, new DataCallback<Object>() {
					@Override
					public void processData(Object paramObject, boolean paramBoolean) {
						closeProgressDialog();
						if (paramObject instanceof User) {
							User userinfo = (User) paramObject;
							engine.setUserId(RegistDetailActivity.this.context,
									userinfo.getUserId());
							PreferenceUtil.setPrefString(context, "user_info", Context.MODE_PRIVATE,
									"user_pwd", password);
							PreferenceUtil.setPrefInt(context, "user_info", Context.MODE_PRIVATE,
									phoneNum, userinfo.getInited());
							PreferenceUtil
									.setPrefString(context, "user_info", Context.MODE_PRIVATE,
											"user_name", userinfo.getNickName());
							PreferenceUtil.setPrefString(context, "user_info", Context.MODE_PRIVATE,
									"user_account", phoneNum);
							PreferenceUtil.setPrefString(context,
									"user_info", Context.MODE_PRIVATE, "user_headimg",
									userinfo.getHeadImg());
							PreferenceUtil.setPrefString(context,
									"user_info", Context.MODE_PRIVATE, "user_id", userinfo.getUserId());
							engine.setLoginToken(context,
									userinfo.getToken(),
									userinfo.getTokenExpires());
							engine.setUserType(context,
									userinfo.getUserType());
							engine.setAutoLogin(context, true);

							// Closes any running MainActivity and shows the confirmation popup.
							// The "destroy_login_activity" broadcast lets registered receivers
							// close themselves.
							if (MainActivity.getInstance() != null) {
								MainActivity.getInstance().finish();
							}
							showPoppupSureDialog(R.layout.regist_detail_layout);

							Intent mIntent = new Intent("destroy_login_activity");
							sendBroadcast(mIntent);
							PreferenceUtil.setPrefString(context, "user_info", Context.MODE_PRIVATE,
									"is_login", "");
						} else {
							// A failed reply clears isUpload so the form can be resubmitted.
							// doSubmitImg resets urlCount at the start of that new attempt.
							isUpload = false;
							CommUtil.showToastMessage(context,
									paramObject.toString());
						}
					}

					@Override
					public void processView() {
						closeProgressDialog();
						isUpload = false;
					}
				});

			}
		}
	}

	/**
	 * Full-screen confirmation popup. Its button clears the "is_login" preference, finishes this
	 * activity, repeats the close broadcast and opens LoginActivity.
	 */
	public void showPoppupSureDialog(int layoutId) {

		View parent = LayoutInflater
				.from(RegistDetailActivity.this)
				.inflate(layoutId, null);

		/**
		 * 获取PopWindow显示的布局文件
		 */
		View vPopWindow = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.comm_diaolog_layout, null, false);
		/** 实例化PopWindow */
		final PopupWindow popWindow = new PopupWindow(vPopWindow,
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		/** 设置popWindow的显示和消失动画 */
		popWindow.setAnimationStyle(R.style.PopupAnimation);
		/** 设置PopWindow的背景颜色 */
		ColorDrawable dw = new ColorDrawable(0x90000000);
		popWindow.setBackgroundDrawable(dw);
		/** popWindow居中显示 */
		popWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
		/** popWindow获得焦点 */
		vPopWindow.setFocusable(true);
		vPopWindow.setFocusableInTouchMode(true);
		vPopWindow.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// The back key only closes the popup and is consumed. This activity stays open
				// until the confirm button is pressed.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					popWindow.dismiss();
					return true;
				}
				return false;
			}
		});

		TextView tv_sure = (TextView) vPopWindow.findViewById(R.id.sure);
		tv_sure.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				PreferenceUtil.setPrefString(context, "user_info", Context.MODE_PRIVATE,
						"is_login", "");
				finish();
				popWindow.dismiss();
				Intent mIntent = new Intent("destroy_login_activity");
				sendBroadcast(mIntent);
				PreferenceUtil.setPrefString(context, "user_info", Context.MODE_PRIVATE,
						"is_login", "");
				Intent intent = new Intent(context, LoginActivity.class);
				startActivity(intent);
			}

		});

	}

}
