/*
 * Wraps one XMPP connection for the app's service: login connects, authenticates, announces
 * presence and then registers the listeners. Chat messages pass through the static packetIdMap to
 * drop repeats, are reported to the app server on a worker thread, saved to the conversation,
 * message and notice stores, and broadcast. A second listener on IQ results clears the outstanding
 * ping and reads ModifyPacket counters, broadcasting when they rise or are nonzero. A repeating 30
 * s alarm sends pings and each ping arms a 33 s timeout alarm, whose firing reports failure and
 * calls logout, which tears everything down and detaches the service.
 */
package com.alroren.trainer.smack;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.alroren.trainer.Engine;
import com.alroren.trainer.MyApplication;
import com.alroren.trainer.R;
import com.alroren.trainer.activity.MainActivity;
import com.alroren.trainer.constant.Constant;
import com.alroren.trainer.constant.GlobalConstant;
import com.alroren.trainer.exception.CustomException;
import com.alroren.trainer.manager.ConversationManager;
import com.alroren.trainer.manager.MessageManager;
import com.alroren.trainer.manager.NoticeManager;
import com.alroren.trainer.model.IMMessage;
import com.alroren.trainer.model.Notice;
import com.alroren.trainer.model.TigMessageEntity;
import com.alroren.trainer.parser.CommonParser;
import com.alroren.trainer.service.MainService;
import com.alroren.trainer.utils.CommUtil;
import com.alroren.trainer.utils.DateUtil;
import com.alroren.trainer.utils.NetUtil;
import com.alroren.trainer.utils.PreferenceUtil;
import com.alroren.trainer.vo.RequestVo;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.IQTypeFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.ModifyPacket;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smackx.carbons.Carbon;
import org.jivesoftware.smackx.forward.Forwarded;
import org.jivesoftware.smackx.ping.packet.Ping;
import org.jivesoftware.smackx.ping.provider.PingProvider;
import org.jivesoftware.smackx.provider.DelayInfoProvider;
import org.jivesoftware.smackx.provider.DiscoverInfoProvider;
import org.jivesoftware.smackx.provider.ModifyProvider;
import org.jivesoftware.smackx.receipts.DeliveryReceipt;
import org.jivesoftware.smackx.receipts.DeliveryReceiptRequest;
import org.json.JSONObject;

/**
 * xmpp_host, xmpp_port and xmpp_service_name are used unqualified and are not declared here, so
 * they come from the implemented interfaces.
 */
public class SmackImpl implements Smack,GlobalConstant{
	/**
	 * Each action string is used both to build the alarm Intent and the IntentFilter of its
	 * receiver, so the two must stay identical.
	 */
	private static final String PING_ALARM = "com.alroren.trainer.PING_ALARM";
	private static final String PONG_TIMEOUT_ALARM = "com.alroren.trainer.PONG_TIMEOUT_ALARM";
	/**
	 * Used twice: as the library's packet reply timeout and, plus 3000 ms, as the pong deadline in
	 * sendServerPing.
	 */
	private static final int PACKET_TIMEOUT = 30000; // 30 sec
	/**
	 * Static, so it is shared by every instance and survives re-login. It is keyed by packet ID,
	 * and the message listener keeps it at no more than 1000 entries.
	 */
	public static Map<String, TigMessageEntity> packetIdMap;
	static {
		// Running this in the static initializer registers the parsers before any connection made
		// by this class can read a packet.
		registerSmackProviders();
		packetIdMap = new HashMap<String, TigMessageEntity>();
	}

	// connection
	private XMPPConnection mXMPPConnection;
	/**
	 * Built once in the constructor and reused for the single connection object.
	 */
	private ConnectionConfiguration mXMPPConfig;

	// smack listener
	private PacketListener mPacketListener;
	/**
	 * Listens for IQ results, which are both ping replies and ModifyPacket pushes.
	 */
	private PacketListener mPongListener;

	// ping alarm
	private PendingIntent mPingAlarmPendIntent; // ping alarm
	/**
	 * Both PendingIntents stay null until registerPongListener, which is why the unregister code
	 * checks them for null.
	 */
	private PendingIntent mPongTimeoutAlarmPendIntent; // pong timeout alarm
	private Intent mPingAlarmIntent = new Intent(PING_ALARM);
	private Intent mPongTimeoutAlarmIntent = new Intent(PONG_TIMEOUT_ALARM);
	private PongTimeoutAlarmReceiver mPongTimeoutAlarmReceiver = new PongTimeoutAlarmReceiver();
	private BroadcastReceiver mPingAlarmReceiver = new PingAlarmReceiver();
	/**
	 * Non-null means a ping was sent and its result has not arrived yet. sendServerPing and
	 * sendSvrPing refuse to send while it is set.
	 */
	private String mPingID;
	/**
	 * Send time of the current ping, used only to log the round-trip latency.
	 */
	private long mPingTimestamp;

	// service
	private MainService mService;

	/**
	 * Maps an element name plus namespace to a parser. "received" is registered under two
	 * namespaces, carbons and receipts, and the namespace picks the parser. ModifyProvider
	 * produces the ModifyPacket objects that the pong listener reads.
	 */
	static void registerSmackProviders() {

	  ProviderManager pm = ProviderManager.getInstance();
	  // add IQ handling
	  pm.addIQProvider("query","http://jabber.org/protocol/disco#info",new DiscoverInfoProvider());
	  // add delay info
	  pm.addExtensionProvider("delay","urn:xmpp:delay",new DelayInfoProvider());
	  // Both the current and the legacy delay namespaces map to the same provider.
	  pm.addExtensionProvider("x","jabber:x:delay",new DelayInfoProvider());
	  // add carbons and forwarding
	  pm.addExtensionProvider("forwarded","urn:xmpp:forward:0", new Forwarded.Provider());
	  pm.addExtensionProvider("sent","urn:xmpp:carbons:2", new Carbon.Provider());
	  pm.addExtensionProvider("received","urn:xmpp:carbons:2", new Carbon.Provider());
	  // add delivery receipts
	  pm.addExtensionProvider("received", "urn:xmpp:receipts", new DeliveryReceipt.Provider());
	  pm.addExtensionProvider("request", "urn:xmpp:receipts", new DeliveryReceiptRequest.Provider());
	  pm.addIQProvider("ping","urn:xmpp:ping", new PingProvider());
	  // Without this entry jabber:iq:modify results would not be parsed into ModifyPacket, and the
	  // counter handling in registerPongListener would never run.
	  pm.addIQProvider("query", "jabber:iq:modify", new ModifyProvider());
	}

	public SmackImpl(MainService service) {
		
		// The connection is only configured here. Nothing is opened until login calls connect.
		mXMPPConfig=new ConnectionConfiguration(xmpp_host, xmpp_port,
				xmpp_service_name);
						
		// SASL is off, so login uses the library's non-SASL authentication path.
		mXMPPConfig.setSASLAuthenticationEnabled(false);
		mXMPPConfig.setReconnectionAllowed(true);
		// Presence is not sent on login. login sends an available presence itself after
		// authentication.
		mXMPPConfig.setSendPresence(false);
		mXMPPConfig.setCompressionEnabled(false);
	
		mXMPPConfig.setTruststorePath("/system/etc/security/cacerts.bks");
		mXMPPConfig.setTruststorePassword("changeit");
		mXMPPConfig.setTruststoreType("bks");
		
		// TLS is required, and server certificates are checked against the system BKS trust store
		// set above.
		mXMPPConfig.setSecurityMode(ConnectionConfiguration.SecurityMode.required);

		mXMPPConnection = new XMPPConnection(mXMPPConfig);

		// A null service is allowed here. registerAllListener checks for it, and logout sets it
		// back to null.
		mService = service;
		
	}

	/**
	 * @param strUser		account
	 * @param strPwd		password
	 * @return				whether the connection is authenticated
	 * @throws CustomException
	 */
	@Override
	public boolean login(String strUser,String strPwd) throws CustomException{
		try {
			// Each login starts from a fresh connect. A failure to disconnect is only logged, so
			// it cannot block the new attempt.
			if (mXMPPConnection.isConnected()) {
				try {
					mXMPPConnection.disconnect();
				} catch (Exception e) {
					Log.d("SmackImpl", "conn.disconnect() failed: " + e);
				}
			}
			
			// These are static library-wide settings and affect every connection in the process.
			SmackConfiguration.setPacketReplyTimeout(PACKET_TIMEOUT);
			// Sets the default ping interval to 0, so liveness is checked only by the alarm-driven
			// pings of this class.
			SmackConfiguration.setDefaultPingInterval(0);

			mXMPPConnection.connect();

			// connect can return without throwing and still not be connected. This turns that case
			// into a CustomException.
			if (!mXMPPConnection.isConnected()) {
				throw new CustomException("SMACK connect failed without exception!");
			}
			
			// A new listener is added on each login. Only connectionClosedOnError acts: it reports
			// the message to the service.
			mXMPPConnection.addConnectionListener(new ConnectionListener(){

				@Override
				public void connectionClosed() {
				}

				@Override
				public void connectionClosedOnError(Exception e) {
					mService.postConnectionFailed(e.getMessage());					
					// A stream conflict error, which XMPP sends when another session takes over
					// the same resource, also triggers the service's conflict handling. A null
					// message simply compares false.
					boolean isService = "stream:error (conflict)".equals(e.getMessage());
					if(isService){
						mService.conflictOnBackgroud();
					}				
				}

				@Override
				public void reconnectingIn(int seconds) {
				}

				@Override
				public void reconnectionFailed(Exception e) {
				}

				@Override
				public void reconnectionSuccessful() {
				}});

			if (!mXMPPConnection.isAuthenticated()) {
				// Uses MyApplication.imei as the XMPP resource. Skipped if the connection is
				// already authenticated.
				mXMPPConnection.login(strUser, strPwd, MyApplication.imei);
			}
			
		} catch (XMPPException e) {
			// Every failure is rethrown as CustomException. For XMPPException the wrapped
			// throwable becomes the cause.
			throw new CustomException(e.getLocalizedMessage(), e.getWrappedThrowable());
		} catch (Exception e) {
			throw new CustomException(e.getLocalizedMessage(), e.getCause());
		}

		// Outside the try block, so it runs only after a successful connect and login attempt.
		Presence presence = new Presence(Presence.Type.available);
		mXMPPConnection.sendPacket(presence);

		registerAllListener();

		// Returns the live authentication state, not just the fact that login was reached.
		return mXMPPConnection.isAuthenticated();
	}

	/**
	 * Registers both listeners only while the connection is connected and authenticated. If no
	 * service is attached, it drops the connection afterwards.
	 */
	public void registerAllListener() {
		// actually, authenticated must be true now, or an exception must have
		// been thrown.
		if (isAuthenticated()) {
			registerMessageListener();
			registerPongListener();						
			if(mService==null)
				mXMPPConnection.disconnect();
		}
	}

	/**
	 * Removes both packet listeners, cancels both alarms and unregisters both receivers.
	 */
	public void unregisterAllListener() {
		ununregisterMessageListener();
		unregisterPongListener();
	}

	/**
	 * Tolerates partial state: each step checks its own field, so it can run before registration
	 * or more than once.
	 */
	private void unregisterPongListener() {	
		if (mXMPPConnection != null && mPongListener != null) {
			mXMPPConnection.removePacketListener(mPongListener);
			Log.d("SmackImpl","unregisterPongListener, mPongListener:"+mPongListener);
		}

		if (mService != null) {
			if (mPingAlarmPendIntent != null && mService != null
					&& mService.getSystemService(Context.ALARM_SERVICE) != null) {
				((AlarmManager) mService.getSystemService(Context.ALARM_SERVICE))
						.cancel(mPingAlarmPendIntent);
			}
			if (mPongTimeoutAlarmPendIntent != null && mService != null
					&& mService.getSystemService(Context.ALARM_SERVICE) != null) {
				((AlarmManager) mService.getSystemService(Context.ALARM_SERVICE))
						.cancel(mPongTimeoutAlarmPendIntent);
			}
			try{
			if (mPingAlarmReceiver != null){
				Log.d("SmackImpl","unregisterReceiver, mPingAlarmReceiver:"+mPingAlarmReceiver );
				mService.unregisterReceiver(mPingAlarmReceiver);
			}
			if (mPongTimeoutAlarmReceiver != null){
				Log.d("SmackImpl","unregisterReceiver, mPongTimeoutAlarmReceiver:"+mPongTimeoutAlarmReceiver  );
				mService.unregisterReceiver(mPongTimeoutAlarmReceiver);
			}
			}catch(IllegalArgumentException e){
				// Only the framework's "Receiver not registered" error is swallowed, which makes a
				// repeated unregister harmless. Any other IllegalArgumentException is rethrown.
				if(!e.getMessage().contains("Receiver not registered"))
                {
                    throw e;
                }
			}
		}
		
	}

	/**
	 * Nulls the field so registerMessageListener will not try to remove it again.
	 */
	private void ununregisterMessageListener() {
		if (mPacketListener != null) {
			mXMPPConnection.removePacketListener(mPacketListener);
			mPacketListener=null;
		}
	}

 
	/**
	 * Posts the packet ID, sender, receiver and content together with userId and token to
	 * im/messageReceived. It does nothing once mService is null, for example after logout.
	 */
	public void messageReceived(final TigMessageEntity tigMessageEntity)
	  {
		  RequestVo requestVo=new RequestVo();
		  requestVo.requestUrl = "im/messageReceived";
		  if(mService!=null){
			    
			  requestVo.context = mService.getApplicationContext();
			  
			  requestVo.jsonParser = new CommonParser();
			  
			  requestVo.requestDataMap = new HashMap<>();
			  
			  requestVo.requestDataMap.put("userId", Engine.getInstance().getUserId(mService.getApplicationContext()));
			  requestVo.requestDataMap.put("token", Engine.getInstance().getToken(mService.getApplicationContext()));
			  requestVo.requestDataMap.put("packetId", tigMessageEntity.getPacketId());
			  requestVo.requestDataMap.put("sender", tigMessageEntity.getSender());
			  requestVo.requestDataMap.put("receiver", tigMessageEntity.getReceiver());
			  requestVo.requestDataMap.put("content", tigMessageEntity.getContent());
			  
		  NetUtil.post(requestVo);
		  }
	  }
	
	
	/**
	 * Replaces any earlier message listener, so at most one is attached to the connection.
	 */
	private void registerMessageListener() {
		// do not register multiple packet listeners
		if (mPacketListener != null)
			mXMPPConnection.removePacketListener(mPacketListener);

		// Accepts every Message packet. Only the chat type is handled below, and all other types
		// are ignored.
		PacketTypeFilter filter = new PacketTypeFilter(Message.class);

		mPacketListener = new PacketListener() {
			@Override
			public void processPacket(Packet packet) {
				try {
					if (packet instanceof Message) {
						final Message msg = (Message) packet;
						if (msg.getType() == Message.Type.chat) {
							
							final TigMessageEntity tigMessageEntity=TigMessageEntity.parseFrom(msg);
							// A message counts as a repeat only when the ID, sender and content
							// all match the stored entry. The same ID with a different sender or
							// content is handled as new and overwrites the entry.
							if (packetIdMap.containsKey(msg.getPacketID())) {
								TigMessageEntity temp = packetIdMap.get(msg.getPacketID());
								if (temp != null && (tigMessageEntity.getSender() != null)
										&& (temp.getSender() != null)
										&& tigMessageEntity.getSender().equals(temp.getSender())
										&& (tigMessageEntity.getContent() != null)
										&& (temp.getContent() != null)
										&& tigMessageEntity.getContent().equals(temp.getContent())) {
									// packetId相同且发送者、内容也完全相同，就认为是重复消息，不处理。
									return;
								}
							}
							// Caps the map: at 1000 entries one key is removed before the insert.
							// HashMap order is unspecified, so the removed key is arbitrary, not
							// the oldest. Example: 1000 entries, remove one to get 999, then put
							// brings it back to 1000.
							int tempMapSize = packetIdMap.size();
							if (tempMapSize >= 1000) {
								Iterator<String> itr=packetIdMap.keySet().iterator();
					            if(itr.hasNext())
					            {
					            	String key=itr.next();
					            	packetIdMap.remove(key);  //删除 
					            }
							}
							packetIdMap.put(msg.getPacketID(), tigMessageEntity);
							
							
							
							// Runs the server report off the listener thread, so network I/O does
							// not delay packet processing.
							new Thread(new Runnable() {
								
								@Override
								public void run() {
									messageReceived(tigMessageEntity);
									
								}
							}).start();
							
							
							String chatMessage = msg.getBody();
							// Keeps only the local part of the JID. For example, "u12@host/res"
							// becomes "u12". This is used as the conversation key.
							String from= msg.getFrom().split("@")[0];
							String nickName="";							
							// An empty or missing nickname falls back to a fixed placeholder text,
							// and an empty head URL falls back to a default icon URL.
							if(msg.getNickName() != null && msg.getNickName().length() > 0){
								nickName= msg.getNickName();
							}else{
								nickName="未设置昵称";
							}
							
							String headUrl="";	
							if(msg.getHeadUrl() != null && msg.getHeadUrl().length() > 0){
								headUrl=msg.getHeadUrl();
							}else{
								headUrl="http://cdn.example/imgs//defaultUserIcon.png";
							}
							
						    // The stored time is the local receive time, not the sender's time.
						    String time = DateUtil.date2Str(Calendar.getInstance(),"yyyy-MM-dd HH:mm:ss");
							IMMessage newMessage = new IMMessage();
							newMessage.setMsgType(Constant.INCOMING);
							newMessage.setFrom(from);
							newMessage.setContent(chatMessage);
							newMessage.setTime(time);
							newMessage.setHeadImg(headUrl);
							newMessage.setNickName(nickName);
							
			
							// The conversation is updated first, then the message is saved. The
							// returned row id is narrowed to int and set on the message before it
							// is broadcast.
							ConversationManager.getInstance(mService.getApplicationContext()).saveConversion(newMessage);
							int id = (int) MessageManager.getInstance(mService.getApplicationContext()).saveIMMessage(newMessage);
							newMessage.setId(id);
							// Every received chat also produces a notice with status 1.
							Notice notice=new Notice();
							notice.setTitle("会话信息");
							notice.setContent(chatMessage);
							notice.setFrom(from);
							notice.setStatus(1);
							notice.setNoticeTime(time);
							NoticeManager.getInstance(mService.getApplicationContext()).saveNotice(notice);
			    	
			    	        // The message and chat-list broadcasts are always sent. The
			    	        // notification below depends on the preference.
			    	        Intent newMsgIntent = new Intent("new_message_action_jl");
			    	        newMsgIntent.putExtra("new_message", newMessage);
			    	        mService.sendBroadcast(newMsgIntent);
			    	    
			    	        Intent refreshChatListIntent=new Intent("refresh_chatlsit_jl"); //刷新与我联络
			    	        mService.sendBroadcast(refreshChatListIntent);
			    	        
			    	        // Reads "checked_notice" from the "switch" preferences and defaults to
			    	        // true, so notifications are on unless the user turned them off.
			    	        boolean bHasNewMessageNotice = PreferenceUtil.getPrefBoolean(mService.getApplicationContext(), "switch", Context.MODE_PRIVATE, "checked_notice",true);
			    	        if(bHasNewMessageNotice)
			    	        {
			    	        	mService.newMessage(from,nickName,headUrl, chatMessage,1);
			    	        }
						}
					}
				} catch (Exception e) {
					// Catching everything keeps one bad packet from breaking the listener. The
					// message is simply lost from local storage.
					Log.e("SmackImpl", "failed to process packet: "+e);	
					e.printStackTrace();
				}
			}
		};

		mXMPPConnection.addPacketListener(mPacketListener, filter);
	}

	private void registerPongListener() {
		// reset ping expectation on new connection
		mPingID = null;

		if (mPongListener != null)
			mXMPPConnection.removePacketListener(mPongListener);

		// The listener is registered for all IQ results, so every result passes through both the
		// ping check and the ModifyPacket check.
		mPongListener = new PacketListener() {
			@Override
			public void processPacket(Packet packet) {
				if (packet == null) {
					return;
				}
				// A matching result ends the ping: it logs latency, clears mPingID so the next
				// alarm can ping again, and cancels the pending timeout. Example: a reply 250 ms
				// after sending logs "0.250s".
				if (packet.getPacketID().equals(mPingID)) {
					Log.d( "SmackImpl", String. format("Ping: server latency %1.3fs",
						 (System.currentTimeMillis()-mPingTimestamp)/1000.));
					mPingID = null;
					((AlarmManager) mService.getSystemService(Context.ALARM_SERVICE))
							.cancel(mPongTimeoutAlarmPendIntent);
				}
				
				// A ModifyPacket carries a map of server-side counters. Each key below is handled
				// on its own.
				if (packet instanceof ModifyPacket)
				{
					ModifyPacket modify = (ModifyPacket)packet;
					
					Log.e("-->ModifyPacket", modify.toString());
					
					Map<String,Object> maps = ((ModifyPacket) packet).getModify();
					
					if(maps.containsKey("converReqCount"))
					{
						((Integer) maps.get("converReqCount")).intValue();
				    }
					
					// Broadcasts only when the count is nonzero and greater than the stored value,
					// then stores the new count. Example: stored 2, new 5 gives a broadcast. New 1
					// gives none, but 1 is stored, so a later 2 broadcasts again.
					if(maps.containsKey("unreadReplies"))
					{
						int unreadReplies = (Integer) maps.get("unreadReplies");
						String pushUnreadDes = (String) maps.get("pushUnreadDes");
						int unreadRepliesOld = PreferenceUtil.getPrefInt(mService.getApplicationContext(), "user_info", Context.MODE_PRIVATE, "unreadRepliesOld",0);
						if((0!=unreadReplies)&&(unreadReplies>unreadRepliesOld))
						{
							Intent intent=new Intent();
							intent.setAction("new_comment");
							intent.putExtra("unreadReplies", String.valueOf(unreadReplies));
							intent.putExtra("pushUnreadDes", String.valueOf(pushUnreadDes));
							mService.sendBroadcast(intent);
						}
						unreadRepliesOld = unreadReplies;
						PreferenceUtil.setPrefInt(mService.getApplicationContext(), "user_info", Context.MODE_PRIVATE, "unreadRepliesOld",unreadRepliesOld);
				    }
					
					// Unlike the keys around it, this one is read without a containsKey check. The
					// previous value is read before the new one is saved, so the comparison still
					// uses the old count.
					int unreadTrainerOrder = (Integer) maps.get("unreadTrainerOrder");
					int unreadTrainerOrderOld = PreferenceUtil.getPrefInt(mService.getApplicationContext(), "user_info", Context.MODE_PRIVATE, "unreadTrainerOrderOld",0);
					PreferenceUtil.setPrefInt(mService.getApplicationContext(), "user_info", Context.MODE_PRIVATE, "unreadTrainerOrderOld",unreadTrainerOrder);
					if((0!=unreadTrainerOrder)&&(unreadTrainerOrder>unreadTrainerOrderOld))
					{
						Intent intent=new Intent();
						intent.setAction(Constant.REFRESH_TRAINERORDER);
						Log.d("msg", "SmackImp-----unreadTrainerOrder--*********->");
						intent.putExtra("unreadTrainerOrder", String.valueOf(unreadTrainerOrder));
				    	mService.sendBroadcast(intent);
					}
					// Same read, save and compare pattern as unreadTrainerOrder, using its own
					// "unreadTaskOld" preference key.
					int unreadTask = (Integer) maps.get("unreadTask");
					int unreadTaskOld = PreferenceUtil.getPrefInt(mService.getApplicationContext(), "user_info", Context.MODE_PRIVATE, "unreadTaskOld",0);
					PreferenceUtil.setPrefInt(mService.getApplicationContext(), "user_info", Context.MODE_PRIVATE, "unreadTaskOld",unreadTask);
					if((0!=unreadTask)&&(unreadTask>unreadTaskOld))
					{
						Intent intent=new Intent();
						intent.setAction(Constant.REFRESH_READTASK);
						Log.d("msg", "SmackImp-----unreadTask--*********->");
						intent.putExtra("unreadTask", String.valueOf(unreadTask));
				    	mService.sendBroadcast(intent);
					}
					
					// Same pattern again, tracked in "unreadTrainerRecMoneyOrderOld".
					int unreadTrainerRecMoneyOrder = (Integer) maps.get("unreadTrainerRecMoneyOrder");
					int unreadTrainerRecMoneyOrderOld = PreferenceUtil.getPrefInt(mService.getApplicationContext(), "user_info", Context.MODE_PRIVATE, "unreadTrainerRecMoneyOrderOld",0);
					PreferenceUtil.setPrefInt(mService.getApplicationContext(), "user_info", Context.MODE_PRIVATE, "unreadTrainerRecMoneyOrderOld",unreadTrainerRecMoneyOrder);
					if((0!=unreadTrainerRecMoneyOrder)&&(unreadTrainerRecMoneyOrder>unreadTrainerRecMoneyOrderOld))
					{
						Intent intent=new Intent();
						intent.setAction(Constant.REFRESH_TRAINERRECMONEYORDER);
						Log.d("msg", "SmackImp-----unreadTrainerRecMoneyOrder--*********->");
						intent.putExtra("unreadTrainerRecMoneyOrder", String.valueOf(unreadTrainerRecMoneyOrder));
				    	mService.sendBroadcast(intent);
					}
					// From here on, the optional counters have no stored previous value. Any
					// nonzero value broadcasts, so repeated pushes broadcast again.
					if(maps.containsKey("newTodayDonateInfo")){		
					int newTodayDonateInfo = (Integer) maps.get("newTodayDonateInfo");
					
						if(0!=newTodayDonateInfo)
						{
							Intent intent=new Intent();
							intent.setAction("new_today");
							intent.putExtra("newTodayDonateInfo", String.valueOf(newTodayDonateInfo));
					    	mService.sendBroadcast(intent);
						}
					}
					// Same check as newTodayDonateInfo, using the "new_circles" action.
					if(maps.containsKey("newCircleTopic")){		
						int newCircleTopic = (Integer) maps.get("newCircleTopic");
						
							if(0!=newCircleTopic)
							{
								Intent intent=new Intent();
								intent.setAction("new_circles");
								intent.putExtra("newCircleTopic", String.valueOf(newCircleTopic));
								Log.e("新校园圈动态广播", "newCircleTopic");
						    	mService.sendBroadcast(intent);
							}
					}
					// Same check, broadcasting "new_wallet" with the count as a string extra.
					if(maps.containsKey("newWalletInfo")){		
					int newWalletInfo = (Integer) maps.get("newWalletInfo");
					
						if(0!=newWalletInfo)
						{
							Intent intent=new Intent();
							intent.setAction("new_wallet");
							intent.putExtra("newWalletInfo", String.valueOf(newWalletInfo));
					    	mService.sendBroadcast(intent);
						}
					}
					// Same check, broadcasting an action named like its key.
					if(maps.containsKey("newSchoolsCircle")){		
					int newSchoolsCircle = (Integer) maps.get("newSchoolsCircle");
					
						if(0!=newSchoolsCircle)
						{
							Intent intent=new Intent();
							intent.setAction("newSchoolsCircle");
							intent.putExtra("newSchoolsCircle", String.valueOf(newSchoolsCircle));
							Log.e("新校际动态广播", "newSchoolsCircle");
					    	mService.sendBroadcast(intent);
						}
					}
					
					// Any nonzero count only asks the contacts list to refresh. No count is passed
					// along.
					if(maps.containsKey("conversactionCount")){		
					int conversactionCount = (Integer) maps.get("conversactionCount");
					
						if(0!=conversactionCount)
						{
							Intent intent=new Intent();
							intent.setAction("refresh_contacts");
					    	mService.sendBroadcast(intent);
						}
					}
					
					// Broadcasts when the count is positive and, unlike the other keys, passes it
					// as an int extra.
					if (maps.containsKey("newSameSessionFellow")) {
			            int newSameSessionFellow = (Integer) maps.get("newSameSessionFellow");
			            if(newSameSessionFellow>0)
			            {
			            	Intent intent=new Intent();
				            intent.putExtra("newSameSessionFellow", newSameSessionFellow);
				    		intent.setAction("newSameSessionFellow");
				         	mService.sendBroadcast(intent);
			            }				
		            }				
					
					// The value is JSON text with type, createTime, msg, fromId, userName and
					// headImg. It is rebuilt into the stored content. Example: type "1",
					// createTime "99", msg "hi" gives {"type":"1","createTime":99,"msg":"hi"}.
					if (maps.containsKey("unreadChatInfo")) {
						if (null!=maps.get("unreadChatInfo")){
							
			            int bFlag = 0;
			            JSONObject json = null;
			            try {
							if (0==bFlag){
								json = new JSONObject(String.valueOf(maps.get("unreadChatInfo")));
								}
							// createTime is inserted without quotes, so it has to be numeric text
							// for the content to stay valid JSON.
							String chatMessage = "{\"type\":\""+json.getString("type")+"\",\"createTime\":"+json.getString("createTime")+",\"msg\":\""+json.getString("msg")+"\"}";
							String from = String.valueOf(json.getString("fromId")).split("@")[0];
					        String nickName = String.valueOf(json.getString("userName"));
							String headUrl = String.valueOf(json.getString("headImg"));
						    String time = DateUtil.date2Str(Calendar.getInstance(),"yyyy-MM-dd HH:mm:ss");
							IMMessage newMessage = new IMMessage();
							newMessage.setMsgType(Constant.INCOMING);
							newMessage.setFrom(from);
							newMessage.setContent(chatMessage);
							newMessage.setTime(time);
							newMessage.setHeadImg(headUrl);
							newMessage.setNickName(nickName);
								// The conversation is saved before the duplicate check, so a
								// repeated push still updates it. Unlike the chat path, no
								// IMMessage row is saved.
								ConversationManager.getInstance(mService.getApplicationContext()).saveConversion(newMessage);
								Notice notice=new Notice();
								notice.setTitle("会话信息");
								notice.setContent(chatMessage);
								notice.setFrom(from);
								notice.setStatus(1);
								notice.setNoticeTime(time);
								// The notice store acts as the duplicate guard: a sender and
								// content pair already present skips the notice, broadcast,
								// notification and acknowledgement.
								if(!NoticeManager.getInstance(mService.getApplicationContext()).isexistinim_notice(notice.getFrom(),chatMessage)){
									NoticeManager.getInstance(mService.getApplicationContext()).saveNotice(notice);
									Intent intent=new Intent();
									intent.setAction("new_chatinfo");
									intent.putExtra("unreadChatInfo", String.valueOf(maps.get("unreadChatInfo")));
								    
							    	mService.sendBroadcast(intent);
				
								mService.newMessage(from,nickName,headUrl, chatMessage);
								// Tells the server this unread chat was taken, after it has been
								// stored and shown.
								recUnreadChatInfo();
								}
							} catch (Exception e) {
								// JSON or store failures are only printed, and the remaining keys
								// in this packet are still handled.
								e.printStackTrace();
							}
					
							
			            }
			           }
					
					// Offers an update only when the server's version code is higher than the
					// installed one, and at most once per 86400 s. Example: last notice at 1000 s
					// and now 87401 s gives a difference of 86401, so the user is notified.
					if(maps.containsKey("androidVersionCode")){
					  int androidVersionCode = (Integer) maps.get("androidVersionCode");
					  int versionCode=CommUtil.getVersionCode(mService.getApplicationContext(), "com.alroren.trainer");
					  if(androidVersionCode>versionCode){
						  // Epoch seconds narrowed to int. The stored notice time is compared in
						  // the same unit.
						  int currentTime = (int) (System.currentTimeMillis()/1000);
						 int updateNoticeTime=Engine.getInstance().getUpdateNoticeTime(mService.getApplicationContext());
						 if(currentTime-updateNoticeTime>24*60*60){
							 String notifyContent="有新的版本可更新，点击查看";
							 // Both the tag and the time receive the current second, so the
							 // 24-hour window restarts from this notice.
							 Engine.getInstance().setUpdateNoticeTag(mService.getApplicationContext(), currentTime);
							 mService.setNotiType(R.drawable.ic_launcher, "新版本提示", notifyContent, MainActivity.class,4);
							 Engine.getInstance().setUpdateNoticeTime(mService.getApplicationContext(), currentTime);
						 }
						 
					  }
					}
				}
			}
		};
		
		// Only IQ results reach this listener, which covers both the server's ping replies and
		// ModifyPacket results.
		mXMPPConnection.addPacketListener(mPongListener, new IQTypeFilter(IQ.Type.RESULT));

		// Both PendingIntents use request code 0, but their actions differ, so they stay distinct.
		// FLAG_UPDATE_CURRENT reuses an existing one.
		mPingAlarmPendIntent = PendingIntent.getBroadcast(mService
				.getApplicationContext(), 0, mPingAlarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		mPongTimeoutAlarmPendIntent = PendingIntent.getBroadcast(mService
				.getApplicationContext(), 0, mPongTimeoutAlarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		// register for ping alarm and server pong timeout alarm
		mService.registerReceiver(mPingAlarmReceiver, new IntentFilter(PING_ALARM));
		// Registers both receivers, then starts a wake-up alarm that first fires 30 s from now and
		// repeats about every 30 s. Because it is inexact, the system may shift each tick.
		mService.registerReceiver(mPongTimeoutAlarmReceiver, new IntentFilter(PONG_TIMEOUT_ALARM));
		
		((AlarmManager) mService.getSystemService(Context.ALARM_SERVICE)).setInexactRepeating(
				AlarmManager.RTC_WAKEUP,
				System.currentTimeMillis() + 30000L,
				30000L,
				mPingAlarmPendIntent
				);
		
	}
	/**
	 * Acknowledgement call: posts userId and token to recUnreadChatInfo. It is skipped once
	 * mService is null.
	 */
	public void recUnreadChatInfo() {
		  RequestVo requestVo=new RequestVo();
		  requestVo.requestUrl = "recUnreadChatInfo";
		  if(mService!=null){
			    
			  requestVo.context = mService.getApplicationContext();
			  
			  requestVo.jsonParser = new CommonParser();
			  
			  requestVo.requestDataMap = new HashMap<>();
			  
			  requestVo.requestDataMap.put("userId", Engine.getInstance().getUserId(mService.getApplicationContext()));
			  requestVo.requestDataMap.put("token", Engine.getInstance().getToken(mService.getApplicationContext()));
			  NetUtil.post(requestVo);
		  }
	}
	

	/**
	 * Each ping alarm tick sends a ping only while authenticated. Otherwise the tick is just
	 * logged.
	 */
	private class PingAlarmReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context ctx, Intent i) {
			if (isAuthenticated()) {
				sendServerPing();
			} else {
				Log.d( "SmackImpl", "Ping: alarm received, but not connected to server.");
			}
		}
	}

	/**
	 * Fires only when no matching result cancelled the alarm within 33 s of the ping. It reports a
	 * failure and logs out, which also unregisters this receiver.
	 */
	private class PongTimeoutAlarmReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context ctx, Intent i) {
			Log.d("SmackImpl","Ping: timeout for " + mPingID);
			mService.postConnectionFailed("pong timeout");
			logout();
		}
	}

	/**
	 * True only when the connection exists, is connected and is authenticated.
	 */
	@Override
	public boolean isAuthenticated() {
		if (mXMPPConnection != null && mXMPPConnection.isConnected()
				&& mXMPPConnection.isAuthenticated()) {
			return true;
		}
		return false;
	}

	/**
	 * Messages given while not authenticated are dropped without any error or queueing.
	 */
	@Override
	public void sendMessage(Message message) {
		if (isAuthenticated()) {
			mXMPPConnection.sendPacket(message);		
		}
	}

	@Override
	public void sendServerPing() {
		// Only one ping may be outstanding at a time. The pong listener clears the ID when the
		// result arrives.
		if (mPingID != null) {
			Log
				.d("SmackImpl", "Ping: requested, but still waiting for " + mPingID);
			return; // a ping is still on its way
		}
		Ping ping = new Ping();
		ping.setType(IQ.Type.GET);
		// The ping goes to the service domain, so the server itself answers.
		ping.setTo(xmpp_service_name);

		mPingID = ping.getPacketID();
		mPingTimestamp = System.currentTimeMillis();
		Log.d( "SmackImpl", "Ping: sending ping " + mPingID);

		// Example: sent at time T, the timeout alarm fires at T + 33000 ms unless the matching
		// result cancels it. set with the same PendingIntent replaces any earlier timeout.
		mXMPPConnection.sendPacket(ping); 

		// register ping timeout handler: PACKET_TIMEOUT(30s) + 3s
		((AlarmManager) mService.getSystemService(Context.ALARM_SERVICE))
				.set(AlarmManager.RTC_WAKEUP,
						System.currentTimeMillis() +
						(PACKET_TIMEOUT + 3000),
						mPongTimeoutAlarmPendIntent);  
	}
	
	/**
	 * Same ping as sendServerPing but without a timeout alarm. If no result arrives, mPingID stays
	 * set and later pings from either method are skipped.
	 */
	public void sendSvrPing() {
		if (mPingID != null) {
			Log
				.d("SmackImpl", "Ping: requested, but still waiting for " + mPingID);
			return; // a ping is still on its way
		}
		Ping ping = new Ping();
		ping.setType(IQ.Type.GET);
		ping.setTo(xmpp_service_name);

		mPingID = ping.getPacketID();
		mPingTimestamp = System.currentTimeMillis();
		Log.d( "SmackImpl", "Ping: sending ping " + mPingID);

		mXMPPConnection.sendPacket(ping); 

	}

	@Override
	public boolean logout(){
		try {
			// All teardown steps share one try block. If any step throws, logout returns false
			// before disconnecting, and mService stays set.
			mXMPPConnection.removePacketListener(mPacketListener);
			mXMPPConnection.removePacketListener(mPongListener);
			((AlarmManager) mService.getSystemService(Context.ALARM_SERVICE)).cancel(mPingAlarmPendIntent);
			((AlarmManager) mService.getSystemService(Context.ALARM_SERVICE)).cancel(mPongTimeoutAlarmPendIntent);
			mService.unregisterReceiver(mPingAlarmReceiver);
			mService.unregisterReceiver(mPongTimeoutAlarmReceiver);
		} catch (Exception e) {
			return false;
		}
		if (mXMPPConnection.isConnected()) {
			// The disconnect runs on its own thread, so a caller such as the timeout receiver is
			// not blocked by socket shutdown.
			new Thread() {
				@Override
				public void run() {
					Log.d("SmackImpl", "shutDown thread started");
					mXMPPConnection.disconnect();
					Log.d("SmackImpl", "shutDown thread finished");
				}
			}.start();
		}
		// With mService null, the server-report methods stop posting, and registerAllListener
		// drops the connection after a later login.
		mService=null;
		return true;
	}

	
}
