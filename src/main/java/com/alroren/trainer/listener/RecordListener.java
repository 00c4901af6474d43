/*
 * Plays a voice message from a clickable view and fetches its audio file first when needed. The
 * constructor fixes a local .amr path from the message's file id. If no file is there yet, it
 * starts a background download, either from the message's sound URL or from a server endpoint
 * keyed by file id. On click, the listener held in the static closeRecordListener is stopped and
 * the listener stored in the view's tag takes its place. The local file then plays while the
 * tagged listener's image background animates.
 */
package com.alroren.trainer.listener;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.alroren.trainer.Engine;
import com.alroren.trainer.R;
import com.alroren.trainer.constant.GlobalConstant;
import com.alroren.trainer.model.MessageModel;
import com.alroren.trainer.utils.StringUtil;
import com.alroren.trainer.utils.Utils;

import java.io.File;

public class RecordListener implements View.OnClickListener ,GlobalConstant{
	

	/**
	 * Listener recorded by the most recent click, shared by all instances so that a new click can
	 * stop it.
	 */
	public static RecordListener closeRecordListener;
	private MediaPlayer mediaPlayer;
	private AnimationDrawable adPlay;
	private Context context;
	private ImageView imageView;
	private File fileDir;
	private File fileSound;
	
	public RecordListener(Context context, MessageModel message , ImageView imageView)  {
		this.context = context;
		this.imageView = imageView;
		fileDir =  Utils.getSoundDir(context);
		// A file id of "42" yields soundMessage42.amr in the sound directory, so this name alone
		// decides whether a cached copy is found.
		fileSound = new File(fileDir, "soundMessage" + message.getFileId() + ".amr");
		String soundUrl = message.getSoundUrl();
		//只有本地录音文件不存在时才下载，避免多次下载
		if (!fileSound.exists()){
			// Both tasks get the absolute local path. DownLoadSoundAsyn ignores it and writes to
			// fileSound, which is the same file.
			if(StringUtil.isNotEmpty(soundUrl)){
				//有录音地址时直接按地址下载
				new DownLoadSoundAsyn2().execute(soundUrl,fileSound.getAbsolutePath());
			}else{
				//否则按FileID下载
				new DownLoadSoundAsyn().execute(message.getFileId(),fileSound.getAbsolutePath());
			}
		}				
	}

	/**
	 * Any exception while preparing or starting playback is caught and only printed. This includes
	 * a tag that is not a RecordListener and a background that is not an AnimationDrawable.
	 */
	@Override
	public void onClick(View view) {
		try {
			//关闭之前播放录音
			if(closeRecordListener != null)
				closeRecordListener.stopRecord();
			// The view's tag must hold a RecordListener. The image view of that tagged listener is
			// the one animated below.
			RecordListener recordListener = (RecordListener)view.getTag();
			closeRecordListener = recordListener;
			//在本地文件存在时，执行操作
			if( fileSound!= null && fileSound.exists()){	
				
				// A new MediaPlayer is made for each click and released by stopRecord. When the
				// file does not exist yet, the click only stops the previous playback and records
				// the tagged listener.
				mediaPlayer = new MediaPlayer();
				mediaPlayer.setDataSource(fileSound.getAbsolutePath());
				// prepare() runs synchronously before start(), which MediaPlayer needs before it
				// can begin playing.
				mediaPlayer.prepare();
				mediaPlayer.start();
				//背景帧动画播放
				adPlay = (AnimationDrawable)recordListener.imageView.getBackground();
				adPlay.start();
				//播放完毕，动画图又回到原来图片
				mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						adPlay.stop();
						imageView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.animal_voic));
					}
				});					
			}	
		} catch (Exception e) {				
			e.printStackTrace();
		}
	}
	
	/**
	 * 停止放音
	 * */
	public void  stopRecord(){
		// Setting the player to null after release makes a repeated stopRecord call skip the
		// player and only reset the animation and image.
		if( mediaPlayer != null){
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		if(adPlay != null){
			adPlay.stop();
		}
		if(imageView != null){
			imageView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.animal_voic));
		}
	}
	
	/**
	 * 根据FileID异步下载录音文件
	 * 
	 * */
	class DownLoadSoundAsyn extends AsyncTask<String, android.R.integer, Boolean>{
		
		@Override
		protected Boolean doInBackground(String... params) {
			/** 1.准备参数 */
			String fileId = params[0];
			// The query string is assembled by hand from fixed parameters, the stored token and
			// user id, the file id and the device model.
			String url = "http://mobile.server.example:8081/trainer/1.2/downloadSpeechFile?";
			url += "channel=\u6a59\u4fe1\u5b89\u5353\u4e3b\u9875";
			url += "&channelInt=100000";
			url += "&clientVersion=000100";		
			url += "&request=downloadSpeechFile";
			url += "&useType=1";
			url += "&lan="+0;
			url += "&lon="+0;
			url += "&msgId="+0;
			url += "&token="+Engine.getInstance().getToken(context);
			url += "&userId="+Engine.getInstance().getUserId(context);
			url += "&fileId="+fileId;
			url += "&phoneType="+Build.MODEL;
			// Only spaces are escaped, so a model name "AB 12" becomes "AB%2012". No other
			// character is encoded.
			url = url.replace(" ", "%20");
			// onPostExecute is not overridden, so the Boolean from Utils.downLoadFile is dropped
			// once the task ends.
			return  Utils.downLoadFile(url, context,fileSound);				
		}
	}

	class DownLoadSoundAsyn2 extends AsyncTask<String, android.R.integer, Boolean>{
		
		@Override
		protected Boolean doInBackground(String... params) {
			/** 1.准备参数 */
			String url = params[0];
			Log.d("trainer",url);
			Boolean b=null;
			// With a second parameter the file is written to that path, and with only a URL it
			// falls back to fileSound. The constructor always passes the path of fileSound, so
			// both branches write the same file.
			if(params.length>1){
				String fileLocalPath=params[1];
				File recFile = new File(fileLocalPath);
				b=Utils.downLoadFile(url, context,recFile);
			}else{
				b=Utils.downLoadFile(url, context,fileSound);
			}
			return b;				
		}
	}
	
}
