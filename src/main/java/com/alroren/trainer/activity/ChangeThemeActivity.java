/*
 * Lets the user replace their theme background image in one of three ways: by taking a photo and
 * cropping it, by picking and cropping a gallery image, or by choosing from a theme list screen.
 * The camera and gallery routes both write into the single file behind imageUri, and
 * uploadThemeImgFile then sends that file with the token and userId read in processLogic. After a
 * successful upload, the returned image URL is stored in preferences, a refresh broadcast goes
 * out, and the screen ends with result CHANGE_THEME. The theme-list route ends with that same
 * result code.
 */
package com.alroren.trainer.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alroren.trainer.Engine;
import com.alroren.trainer.R;
import com.alroren.trainer.constant.GlobalConstant;
import com.alroren.trainer.parser.FileUploadParser;
import com.alroren.trainer.utils.CommUtil;
import com.alroren.trainer.utils.PreferenceUtil;
import com.alroren.trainer.vo.FileUpload;
import com.alroren.trainer.vo.RequestVo;

import java.io.File;
import java.util.HashMap;

/**
 * Implements GlobalConstant so that CHANGE_THEME can be used here unqualified, both as a request
 * code and as a result code.
 */
public class ChangeThemeActivity extends BaseActivity implements GlobalConstant{
        private ImageView back_img;
        private TextView back;
        private TextView title_tv;
        private Button btn_online;// 拍照
        private Button btn_from_src;// 从主题列表选取
        private Button btn_upload_photo;// 从本地相册选择

        private Boolean flagUpLoad = true;

        private Uri themeUri;
        private Uri chooseUri;
        private String tempFilePath;
        private String userId;
        private String token;
        private String fileUploadId;

        /**
         * One shared file serves as the camera's output, the crop's input and output, and the
         * gallery crop's output, so each new photo overwrites the previous one.
         */
        private Uri imageUri = Uri
                        .parse("file:///sdcard/trainer/Cache/theme.jpg");
        private static final String IMAGE_FILE_LOCATION = "file:///sdcard/trainer/Cache/theme.jpg";
        private Uri themeOriUri;

        @Override
        protected void loadViewLayout() {
                setContentView(R.layout.activity_change_theme);
        }

        @Override
        protected void findViewById() {
                back_img = (ImageView) findViewById(R.id.back_img);
                title_tv = (TextView) findViewById(R.id.title_tv);
                btn_online = (Button) findViewById(R.id.btn_online);
                btn_from_src = (Button) findViewById(R.id.btn_from_src);
                btn_upload_photo = (Button) findViewById(R.id.btn_upload_photo);
        }

        @Override
        protected void processLogic() {
                back_img.setVisibility(View.VISIBLE);
                title_tv.setText(R.string.changethemebg);

                // The token and user id are read once per creation and sent with every upload from
                // this screen.
                Engine engine = Engine.getInstance();
                userId=engine.getUserId(this);
                token = engine.getToken(this);
        }

        @Override
        public void onClick(View v) {
                // Each button starts its own flow, and the result of that flow comes back through
                // onActivityResult.
                switch (v.getId()) {
                case R.id.btn_online:// 拍照
                        takePhotos();
                        break;
                case R.id.btn_from_src:// 从主题列表选取
                        Intent intent = new Intent(this, ThemeListActivity.class);
                        startActivityForResult(intent, CHANGE_THEME);

                        break;
                case R.id.btn_upload_photo:// 从本地相册选择
                        photosCrop();
                        break;
                case R.id.back_img:
                        finish();
                        break;
                }
        }

        @Override
        protected void setListener() {
                btn_online.setOnClickListener(this);
                btn_from_src.setOnClickListener(this);
                btn_upload_photo.setOnClickListener(this);
                back_img.setOnClickListener(this);
        }
        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
                super.onActivityResult(requestCode, resultCode, data);
                // The literal codes 21, 22 and 23 must match the codes passed by cropImageUri,
                // takePhotos and photosCrop. Otherwise a result reaches no case and is silently
                // dropped.
                switch (requestCode) {
                case 21:// 拍照后裁剪完成
                        if (resultCode == RESULT_OK) {

                                // The dialog is closed by the upload callback, in either
                                // processData or processView.
                                showProgressDialog("正在设置主题...");
                                uploadThemeImgFile(imageUri, 21);// 裁剪结果已写入imageUri
                        }
                        break;
                case 22:// 拍照------设置uri后进行裁剪--
                        if (resultCode == RESULT_OK) {// 拍照结果已写入imageUri
                                flagUpLoad = true;
                                // The crop is started with code 21, so its result returns to case
                                // 21, which uploads the cropped file.
                                cropImageUri(imageUri, 21);// 直接读取imageUri进行图片裁剪

                        }
                        break;
                case 23:// --选择照片--
                        if (resultCode == RESULT_OK) {

                                showProgressDialog("正在设置主题...");
                                uploadThemeImgFile(imageUri, 23);
                        }

                        break;
                // Any result from the theme list ends this screen with result CHANGE_THEME, whatever
                // resultCode it carries, so the caller sees the same code as after an upload.
                case CHANGE_THEME:
                        setResult(CHANGE_THEME);
                        finish();
                }
        }

        /**
         * 裁剪图片，结果写回到传入的uri
         */

        private void cropImageUri(Uri uri,int request) {
                // Asks a crop activity to crop the image at uri. The cropped JPEG is written back
                // to the same uri, so the camera shot is replaced in place.
                Intent intent = new Intent("com.android.camera.action.CROP");
                intent.setDataAndType(uri, "image/*");
                intent.putExtra("crop", "true");
                // Aspect 2:1 matches the 500x250 output size, because 500/250 = 2.
                intent.putExtra("aspectX", 2);
                intent.putExtra("aspectY", 1);
                intent.putExtra("outputX", 500);// 输出图片大小
                intent.putExtra("outputY", 250);
                intent.putExtra("scale", true);
                intent.putExtra("scaleUpIfNeeded", true);
                intent.putExtra("output", uri);
                intent.putExtra("return-data", true);
                intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
                intent.putExtra("noFaceDetection", true); // face detection

                startActivityForResult(intent, request);
        }

        /**
         * 照片剪裁
         */
        private void photosCrop() {
                // Picks a gallery image and asks the picker to crop it to 720x360, which is also
                // 2:1. Because return-data is false, the result is taken from the file at
                // imageUri, not from the returned intent.
                Intent intent = new Intent(Intent.ACTION_PICK,
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.putExtra("crop", "true");
                intent.putExtra("aspectX", 2);
                intent.putExtra("aspectY", 1);              
                intent.putExtra("outputX", 720);
                intent.putExtra("outputY", 360);
                intent.putExtra("scale", true);
                intent.putExtra("scaleUpIfNeeded", true);
                intent.putExtra("return-data", false);
                intent.putExtra("output", imageUri);
                intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
                intent.putExtra("noFaceDetection", true); // face detection
                startActivityForResult(intent, 23);
               

        }

        /**
         * 拍照
         */

        private void takePhotos() {
                // Asks the camera to save the full photo at imageUri. Case 22 then crops that
                // file.
                Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                startActivityForResult(intent, 22);
               
        }

        /**
         * Only delegates to the superclass; no state is saved here.
         */
        @Override
        protected void onPause() {
                super.onPause();
        }

        // 上传主题图片
        public void uploadThemeImgFile(Uri uri,int request) {
                // If uri is null, nothing is sent, and the progress dialog opened by the caller
                // stays on screen.
                if (uri != null) {
                        File file=null;
                     

                       // In both branches the file comes from the uri's path. That works because
                       // imageUri is a file: uri pointing into the cache folder.
                       if (21==request) {
                                String filePath = uri.getPath();
                                file = new File(filePath);
                        } else {
                                String filePath = uri.getPath();
                                file = new File(filePath);
                        }   

                        RequestVo requestVo = new RequestVo();
                        // The request URL is relative. The token and userId travel as form fields
                        // alongside the file.
                        requestVo.requestUrl = "user/uploadThemeImgFile";
                        requestVo.context = context;
                        requestVo.jsonParser = new FileUploadParser();
                        requestVo.file = file;

                        requestVo.requestDataMap = new HashMap<String, String>();
                        requestVo.requestDataMap.put("token", token);
                        requestVo.requestDataMap.put("userId", userId);

                        DataCallback<Object> dl = new DataCallback<Object>() {

                                @Override
                                public void processData(Object paramObject,boolean paramBoolean) {
                                        closeProgressDialog();
                                        // The upload counts as a success only when the parser
                                        // produced a FileUpload. Anything else is shown as a
                                        // toast, and the screen stays open so the user can try
                                        // again.
                                        if (paramObject instanceof FileUpload) {
                                                FileUpload rb = (FileUpload) paramObject;
                                                // The oriented image URL from the server becomes the
                                                // stored theme under the user_info preferences, key
                                                // user_theme.
                                                String imgUrl = rb.getOrientHeadImg();
                                                // 不需要gson直接给偏好参数赋值               
                                                PreferenceUtil.setPrefString(context,"user_info",Context.MODE_PRIVATE,"user_theme",imgUrl);      
                                                // Result CHANGE_THEME is the same code set after picking from
                                                // the theme list, so the caller treats both routes
                                                // alike.
                                                setResult(CHANGE_THEME);
                                                CommUtil.showToastMessage(ChangeThemeActivity.this, "主题设置成功");
                                                       
                                                // Any receiver registered for the "refreshmeinfo"
                                                // action gets the chance to reload now that the
                                                // theme has changed.
                                                Intent intent=new Intent("refreshmeinfo");
                                                sendBroadcast(intent);
                                                finish();
                                        } else {
                                                CommUtil.showToastMessage(context,
                                                                paramObject.toString());
                                        }
                                }

                                @Override
                                public void processView() {
                                        // The dialog is also closed here, so it does not stay up
                                        // on a path where processData is not reached.
                                        closeProgressDialog(); /* 操作界面 */
                                }

                        };
                        super.getDataFromServer(requestVo, dl);
                }
        }
   
}
