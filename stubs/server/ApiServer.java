// Stand-in for the app's own API server (multipart posts under /trainer/1.2/ on port 8081 of the address that the API host name resolves to, 127.0.0.1 through stubs/hosts; state from stubs/server/data.json), run in-process.
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * 应用服务端的替身：按 NetUtil 的 multipart 表单作答，答案的 JSON 形状照 parser/ 与调用方读取的键；
 * 状态来自 stubs/server/data.json，请求改动它。测试和启动在同一进程里调用 start() / reset()。
 */
public class ApiServer {

	private static final String BASE = "/trainer/1.2/";
	private static final String HOST = "mobile.api-host.example";
	private static final String FILE_URL = "http://" + HOST + ":8081/trainer/1.2/files/";
	private static final File DATA_FILE = new File("stubs/server/data.json");
	private static final String APK = "trainer-1.3.apk";
	private static final File APK_FILE = new File("target/resources.ap_");
	private static final String BAD_TOKEN = "登录已失效，请重新登录";
	private static final int TOKEN_LIFE = 30 * 24 * 3600;
	// 教练可以做的订单状态变化：全包/自学（服务类型 0~500）收首付、收尾款；小时班开始教学、完成教学
	private static final Set<String> LICENSE_MOVES = Set.of("200>700", "800>900");
	private static final Set<String> HOUR_MOVES = Set.of("200>600", "600>700");

	private static final Map<String, Function<Req, JSONObject>> APIS = new HashMap<>();
	private static final Map<String, byte[]> FILES = new HashMap<>();
	private static final Random RANDOM = new Random();
	private static JSONObject data;
	private static boolean started;

	static {
		APIS.put("common/sendSmsCode", r -> sendSmsCode(r, false));
		APIS.put("common/sendSmsCodeForRetrievePass", r -> sendSmsCode(r, true));
		APIS.put("common/userReg", ApiServer::userReg);
		APIS.put("common/userLogin", ApiServer::userLogin);
		APIS.put("common/retrievePasswd", ApiServer::retrievePasswd);
		APIS.put("user/modifyPasswd", ApiServer::modifyPasswd);
		APIS.put("user/uploadImgFile", r -> upload(r, false));
		APIS.put("user/uploadCarImgFile", r -> upload(r, false));
		APIS.put("user/uploadThemeImgFile", r -> upload(r, true));
		APIS.put("user/delCarImgFile", ApiServer::delCarImgFile);
		APIS.put("user/getMyUserInfo", r -> new JSONObject().fluentPut("userInfo", userInfo(r.me)));
		APIS.put("user/getMyTrainInfo", r -> new JSONObject().fluentPut("userInfo", userInfo(r.me)));
		APIS.put("user/addTrainClass", ApiServer::addTrainClass);
		APIS.put("user/editTrainClass", ApiServer::editTrainClass);
		APIS.put("user/delTrainClass", ApiServer::delTrainClass);
		APIS.put("user/initTrainInfo", ApiServer::initTrainInfo);
		APIS.put("user/modifyTrainerInfo", r -> {
			profile(r);
			return ok();
		});
		APIS.put("user/firstReceiveMoney", r -> shareMoney(r, true));
		APIS.put("user/shareReceiveMoney", r -> shareMoney(r, false));
		APIS.put("task/getPushUserTaskList", ApiServer::taskList);
		APIS.put("task/catchTask", ApiServer::catchTask);
		APIS.put("order/getMyTrainOrderList", ApiServer::orderList);
		APIS.put("order/getOrderDetail", r -> myOrder(r) == null ? msg("订单不存在") : new JSONObject().fluentPut("orderInfo", orderOut(myOrder(r))));
		APIS.put("order/modifyLicenseOrderbyTrainer", r -> modifyOrder(r, LICENSE_MOVES));
		APIS.put("order/modifyHourTrainOrderbyTrainer", r -> modifyOrder(r, HOUR_MOVES));
		APIS.put("money/getMyWalletList", ApiServer::walletList);
		APIS.put("money/getMyWaitRecMoneyList", ApiServer::waitRecList);
		APIS.put("money/getBankCardInfo", r -> new JSONObject().fluentPut("remainIncome", r.me.getString("remainIncome")).fluentPut("accountInfo", r.me.getJSONObject("card")));
		APIS.put("money/applyWithDrawBank", ApiServer::applyWithDrawBank);
		APIS.put("money/getUserApplyWithDrawHistory", r -> new JSONObject().fluentPut("List", page(mine("withdrawals", r.me), r)));
		APIS.put("refund/getRefundDetail", ApiServer::refundDetail);
		APIS.put("refund/refundLicenseByTrainer", r -> answerRefund(r, 0, 500));
		APIS.put("refund/refundHourTrainByTrainer", r -> answerRefund(r, 600, 700));
		APIS.put("refund/refundServiceBySeller", r -> answerRefund(r, 0, 700));
		APIS.put("refund/refundProductBySeller", r -> answerRefund(r, 0, 700));
		APIS.put("refund/inviteJugeRefund", ApiServer::inviteJugeRefund);
		APIS.put("common/testRefundToThirdPayTool", ApiServer::refundToThirdPay);
		APIS.put("common/comment/getProductComments", r -> new JSONObject().fluentPut("commentList", page(where("comments", c -> c.getString("trainerId").equals(r.get("targetUserId"))), r)));
		APIS.put("common/getSignupAboutUser", r -> new JSONObject().fluentPut("signupList", page(where("signups", s -> s.getString("trainerId").equals(r.get("targetUserId"))), r)));
		APIS.put("common/getHotCityList", r -> cities(data.getJSONArray("hotCities"), null));
		APIS.put("common/getUsingCityList", r -> cities(data.getJSONArray("usingCities"), r.get("LocateCity")));
		APIS.put("common/getVersionInfo", r -> data.getJSONObject("versions").containsKey(r.get("type")) ? data.getJSONObject("versions").getJSONObject(r.get("type")) : msg("暂无版本信息"));
		APIS.put("common/appStarted", r -> record("appReports", r, "appStarted", "userId", "IMSI", "channel", "channelInt"));
		APIS.put("common/appFinished", r -> record("appReports", r, "appFinished", "userId", "IMSI", "channel", "channelInt"));
		APIS.put("im/messageReceived", r -> record("messageReceipts", r, null, "userId", "packetId", "sender", "receiver", "content"));
		APIS.put("recUnreadChatInfo", r -> record("unreadChatReceipts", r, null, "userId"));
	}

	/** 在 API 域名解析到的地址（stubs/hosts 指向本机）的 8081 端口上开始服务；一个进程只绑定一次，再调用（含别的类加载器里的本类）只换上本类的处理 */
	public static synchronized void start() {
		if (started) {
			return;
		}
		if (data == null) {
			reset();
		}
		try {
			String key = ApiServer.class.getName();
			HttpServer running = (HttpServer) System.getProperties().get(key);
			HttpServer server = running != null ? running : HttpServer.create(new InetSocketAddress(InetAddress.getByName(HOST), 8081), 0);
			if (running != null) {
				server.removeContext(BASE);
			}
			server.createContext(BASE, ApiServer::exchange);
			if (running == null) {
				server.start();
				System.getProperties().put(key, server);
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		started = true;
	}

	/** 从 data.json 重新读入全部状态，丢掉上传的文件；版本信息里的新安装包由构建生成的资源包充当 */
	public static synchronized void reset() {
		FILES.clear();
		try {
			data = JSON.parseObject(new String(Files.readAllBytes(DATA_FILE.toPath()), StandardCharsets.UTF_8));
			FILES.put(APK, Files.readAllBytes(APK_FILE.toPath()));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** 服务端现在的状态（活的，请求会改动它） */
	public static synchronized JSONObject data() {
		return data;
	}

	/** 最近一次给这个手机号发出的验证码 */
	public static synchronized String smsCode(String phone) {
		return data.getJSONObject("smsCodes").getString(phone);
	}

	private static void exchange(HttpExchange ex) throws IOException {
		byte[] out;
		int code = 200;
		String path = ex.getRequestURI().getPath().substring(BASE.length());
		synchronized (ApiServer.class) {
			if (path.startsWith("files/")) {
				out = FILES.get(path.substring(6));
			} else {
				JSONObject answer = APIS.containsKey(path) ? answer(path, read(ex)) : null;
				out = answer == null ? null : answer.toJSONString().getBytes(StandardCharsets.UTF_8);
			}
			if (out == null) {
				code = 404;
				out = new byte[0];
			}
		}
		ex.getResponseHeaders().set("Content-Type", path.startsWith("files/") ? "application/octet-stream" : "application/json; charset=UTF-8");
		ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	private static JSONObject answer(String path, Req r) {
		boolean guarded = path.matches("(user|order|task|money|refund)/.*") && !path.equals("user/uploadImgFile");
		if (guarded) {
			JSONObject t = find(data.getJSONArray("trainers"), "userId", r.get("userId"));
			if (t == null || !String.valueOf(t.get("token")).equals(r.get("token")) || t.getLongValue("tokenExpires") <= now()) {
				// 抢单列表（WaitListParser）读的是 needRelogin，其余的读 msg
				return path.startsWith("task/getPushUserTaskList") ? new JSONObject().fluentPut("needRelogin", "1") : msg(BAD_TOKEN);
			}
			r.me = t;
		}
		try {
			return APIS.get(path).apply(r);
		} catch (RuntimeException e) {
			e.printStackTrace();
			return msg("参数错误");
		}
	}

	// ---------- 帐号 ----------

	private static JSONObject sendSmsCode(Req r, boolean forRetrieve) {
		String phone = r.get("phoneNum");
		if (phone == null) {
			return msg("手机号不能为空");
		}
		boolean known = find(data.getJSONArray("trainers"), "phoneNum", phone) != null;
		if (known != forRetrieve) {
			return msg(known ? "该手机号已注册" : "该手机号未注册");
		}
		String code = String.format("%06d", RANDOM.nextInt(1000000));
		data.getJSONObject("smsCodes").put(phone, code);
		System.out.println("[api] sms code for " + phone + ": " + code);
		return ok();
	}

	/** 验证码对上就用掉它 */
	private static boolean useCode(String phone, String code) {
		if (code == null || !code.equals(data.getJSONObject("smsCodes").getString(phone))) {
			return false;
		}
		data.getJSONObject("smsCodes").remove(phone);
		return true;
	}

	private static JSONObject userReg(Req r) {
		String phone = r.get("phoneNum");
		if (phone == null || find(data.getJSONArray("trainers"), "phoneNum", phone) != null) {
			return msg(phone == null ? "手机号不能为空" : "该手机号已注册");
		}
		if (!useCode(phone, r.get("iphoneCode"))) {
			return msg("验证码错误");
		}
		JSONObject t = new JSONObject();
		for (String k : new String[] { "phoneNum", "password", "realName", "idNum", "idImgUrl", "idImgBackUrl", "trainLicenseUrl", "inviteCode" }) {
			t.put(k, r.get(k));
		}
		t.fluentPut("userId", newId()).fluentPut("review", 0).fluentPut("nickName", r.get("realName")).fluentPut("headImg", r.get("headImgUrl"))
				.fluentPut("backGroupImg", "").fluentPut("schoolName", "").fluentPut("userType", 0).fluentPut("inited", 0)
				.fluentPut("isFirstLogin", 1).fluentPut("warned", "0").fluentPut("sex", r.num("sex", 0)).fluentPut("birthday", r.num("birthday", 0))
				.fluentPut("trainStartTime", r.num("trainStartTime", 0)).fluentPut("city", r.get("LocateCity"))
				.fluentPut("carImgList", new JSONArray()).fluentPut("classList", new JSONArray()).fluentPut("remainIncome", "0.00")
				.fluentPut("couponMoney", "0.00").fluentPut("firstShareReceived", false)
				.fluentPut("lockInfo", JSON.parseObject("{\"isMoneyLocked\":0,\"lockedTips\":\"\",\"moneyLockedComment\":\"\",\"moneyLockedTime\":\"\"}"));
		if (r.get("bankCard") != null) {
			t.put("card", new JSONObject().fluentPut("cardId", newId()).fluentPut("bankName", r.get("bankName")).fluentPut("bankCard", r.get("bankCard")));
		}
		data.getJSONArray("trainers").add(t);
		return signIn(t);
	}

	private static JSONObject userLogin(Req r) {
		JSONObject t = find(data.getJSONArray("trainers"), "phoneNum", r.get("account"));
		if (t == null) {
			return msg("帐号错误");
		}
		if (!t.getString("password").equals(r.get("password"))) {
			return msg("密码错误");
		}
		int review = t.getIntValue("review");
		if (review != 0) {
			return msg(review == 1 ? "教练资料认证中，请耐心等待" : "教练资料不合法，请联系客服");
		}
		return signIn(t);
	}

	/** 发新 token，答 vo.User 的字段；答过一次后就不再是首次登录 */
	private static JSONObject signIn(JSONObject t) {
		t.put("token", UUID.randomUUID().toString().replace("-", ""));
		t.put("tokenExpires", now() + TOKEN_LIFE);
		JSONObject user = pick(t, "userId", "token", "tokenExpires", "nickName", "headImg", "backGroupImg", "schoolName", "userType", "inited", "isFirstLogin", "warned");
		t.put("isFirstLogin", 0);
		return user;
	}

	private static JSONObject retrievePasswd(Req r) {
		JSONObject t = find(data.getJSONArray("trainers"), "phoneNum", r.get("phoneNum"));
		if (t == null) {
			return msg("该手机号未注册");
		}
		if (!useCode(r.get("phoneNum"), r.get("phoneCode"))) {
			return msg("验证码错误");
		}
		t.put("password", r.get("newPass"));
		return ok();
	}

	private static JSONObject modifyPasswd(Req r) {
		if (!r.me.getString("password").equals(r.get("oldPasswd"))) {
			return msg("当前密码错误");
		}
		r.me.put("password", r.get("newPasswd"));
		return ok();
	}

	// ---------- 资料、图片、班级 ----------

	private static JSONObject upload(Req r, boolean theme) {
		if (r.file == null) {
			return msg("没有收到图片");
		}
		String id = newId();
		String ext = r.fileName.lastIndexOf('.') < 0 ? "" : r.fileName.substring(r.fileName.lastIndexOf('.'));
		String name = id + (ext.matches("\\.\\w+") ? ext : "");
		String url = FILE_URL + name;
		FILES.put(name, r.file);
		JSONObject img = new JSONObject().fluentPut("fileUploadId", id).fluentPut("imgId", id).fluentPut("headImg", url).fluentPut("orientHeadImg", url);
		data.getJSONArray("uploads").add(((JSONObject) img.clone()).fluentPut("name", name).fluentPut("userId", r.get("userId")));
		if (theme) {
			r.me.put("backGroupImg", url);
		}
		return img;
	}

	private static JSONObject delCarImgFile(Req r) {
		JSONObject img = find(r.me.getJSONArray("carImgList"), "imgId", r.get("headImgId"));
		if (img == null) {
			return msg("图片不存在");
		}
		r.me.getJSONArray("carImgList").remove(img);
		JSONObject up = find(data.getJSONArray("uploads"), "fileUploadId", r.get("headImgId"));
		if (up != null) {
			data.getJSONArray("uploads").remove(up);
			FILES.remove(up.getString("name"));
		}
		return ok();
	}

	private static JSONObject userInfo(JSONObject t) {
		JSONObject u = pick(t, "nickName", "headImg", "backGroupImg", "sex", "trainStartTime", "passrate", "trainType", "trainDes", "trainPlace", "carDes",
				"city", "trainDistrict", "carImgList", "classList", "remainIncome", "lockInfo");
		List<JSONObject> comments = mine("comments", t);
		List<JSONObject> signups = mine("signups", t);
		double stars = comments.stream().mapToInt(c -> c.getIntValue("starGive")).average().orElse(0);
		double waitRec = mine("waitRec", t).stream().mapToDouble(w -> w.getDoubleValue("waitRecMoney")).sum();
		// 课程安排只答从今天零点起七天内的时段：应用按这七天排课，别的时段它放不下
		long today = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
		JSONArray classes = new JSONArray();
		for (Object o : t.getJSONArray("classList")) {
			JSONObject c = (JSONObject) ((JSONObject) o).clone();
			if (c.get("classTimeList") != null) {
				c.put("classTimeList", new JSONArray(c.getJSONArray("classTimeList").stream()
						.filter(s -> ((JSONObject) s).getLongValue("startTime") >= today && ((JSONObject) s).getLongValue("startTime") < today + 7 * 24 * 3600)
						.collect(Collectors.toList())));
			}
			classes.add(c);
		}
		u.put("classList", classes);
		return u.fluentPut("age", years(t.getLongValue("birthday"))).fluentPut("trainAge", years(t.getLongValue("trainStartTime")))
				.fluentPut("trainStar", Math.round(stars * 10) / 10.0).fluentPut("commentCount", comments.size())
				.fluentPut("commentList", newest(comments, 25)).fluentPut("signCount", signups.size()).fluentPut("signupList", newest(signups, 25))
				.fluentPut("waitRecMoney", money(waitRec));
	}

	/** initTrainInfo 与 modifyTrainerInfo 共有的资料字段；profileList 给出车辆照片的全部 imgId */
	private static void profile(Req r) {
		if (r.get("trainType") != null) {
			r.me.put("trainType", r.num("trainType", 0));
		}
		if (r.get("passrate") != null) {
			r.me.put("passrate", Double.parseDouble(r.get("passrate")));
		}
		for (String k : new String[] { "trainDistrict", "trainCity", "carDes", "trainPlace", "trainDes" }) {
			if (r.get(k) != null) {
				r.me.put(k.equals("trainCity") ? "city" : k, r.get(k));
			}
		}
		if (r.get("profileList") != null) {
			JSONArray cars = new JSONArray();
			for (Object o : JSON.parseObject(r.get("profileList")).getJSONArray("imgList")) {
				String id = ((JSONObject) o).getString("imgId");
				JSONObject img = find(r.me.getJSONArray("carImgList"), "imgId", id);
				JSONObject up = find(data.getJSONArray("uploads"), "fileUploadId", id);
				if (img != null || up != null) {
					cars.add(img != null ? img : pick(up, "imgId", "fileUploadId", "headImg", "orientHeadImg"));
				}
			}
			r.me.put("carImgList", cars);
		}
	}

	private static JSONObject initTrainInfo(Req r) {
		profile(r);
		if (r.get("classList") != null) {
			JSONArray classes = JSON.parseObject(r.get("classList")).getJSONArray("classList");
			classes.forEach(c -> newClass((JSONObject) c));
			r.me.put("classList", classes);
		}
		r.me.put("inited", 1);
		return ok();
	}

	private static int newClass(JSONObject c) {
		int id = Integer.parseInt(newId());
		c.fluentPut("classId", id).fluentPut("trainingCount", 0);
		return id;
	}

	private static JSONObject addTrainClass(Req r) {
		JSONObject c = JSON.parseObject(r.get("classInfo")).getJSONObject("classInfo");
		int id = newClass(c);
		r.me.getJSONArray("classList").add(c);
		return ok().fluentPut("classId", id);
	}

	private static JSONObject editTrainClass(Req r) {
		JSONObject c = find(r.me.getJSONArray("classList"), "classId", r.get("classId"));
		if (c == null) {
			return msg("班级不存在");
		}
		for (String k : new String[] { "feedes", "testcycle", "trainway", "otherservice", "testAddr", "datapneed" }) {
			if (r.get(k) != null) {
				c.put(k, r.get(k));
			}
		}
		if (r.get("maxTrainCount") != null) {
			c.put("maxTrainCount", r.num("maxTrainCount", 0));
		}
		if (r.get("price") != null) {
			c.put("price", Double.parseDouble(r.get("price")));
		}
		if (r.get("classTimeList") != null) {
			c.put("classTimeList", JSON.parseObject(r.get("classTimeList")).getJSONArray("classTimeList"));
		}
		return ok();
	}

	private static JSONObject delTrainClass(Req r) {
		JSONObject c = find(r.me.getJSONArray("classList"), "classId", r.get("classId"));
		return c != null && r.me.getJSONArray("classList").remove(c) ? ok() : msg("班级不存在");
	}

	// ---------- 抢单、订单 ----------

	/** type 0：本城未被抢的任务（城市名带不带“市”都算同一城，如 广州 与 广州市）；type 1：我抢到的任务 */
	private static JSONObject taskList(Req r) {
		String me = r.me.getString("userId");
		boolean robbed = r.num("type", 0) == 1;
		List<JSONObject> tasks = where("tasks", t -> robbed ? me.equals(t.getString("catcherId"))
				: t.getIntValue("status") == 0 && String.valueOf(t.get("city")).replaceFirst("市$", "").equals(String.valueOf(r.me.get("city")).replaceFirst("市$", "")));
		tasks.replaceAll(t -> without(t, "catcherId", "city", "studyRealName", "studyPhoneNum", "studyIdNum"));
		return new JSONObject().fluentPut("taskList", page(tasks, r));
	}

	/** 任务出了待抢列表，记到我名下，并生成一张待付首付的订单 */
	private static JSONObject catchTask(Req r) {
		JSONObject task = find(data.getJSONArray("tasks"), "taskId", r.get("taskId"));
		if (task == null) {
			return msg("任务不存在");
		}
		if (task.getIntValue("status") != 0) {
			return msg("该任务已被抢");
		}
		String now = String.valueOf(now());
		task.fluentPut("status", 1).fluentPut("catcherId", r.me.getString("userId")).fluentPut("modifyTime", now);
		JSONObject order = pick(task, "taskId", "serviceType", "trainType", "district", "distance", "studyMessage", "learnTimeList", "studyInfo",
				"studyRealName", "studyPhoneNum", "studyIdNum");
		JSONObject classInfo = task.getJSONObject("studyInfo").getJSONObject("classInfo");
		int count = task.getIntValue("serviceType") >= 600 ? task.getJSONArray("learnTimeList").size() : 1;
		String orderId = newId();
		order.fluentPut("orderId", orderId).fluentPut("out_trade_no", now + orderId).fluentPut("trainerId", r.me.getString("userId")).fluentPut("status", 0).fluentPut("count", count)
				.fluentPut("trainclassId", classInfo.getIntValue("classId")).fluentPut("userPayPrice", classInfo.getDoubleValue("price") * count)
				.fluentPut("firstPay", 0.0).fluentPut("firstPayWithoutBonus", 0.0).fluentPut("bonus", 0.0).fluentPut("payType", 0).fluentPut("SusKeyOK", 0)
				.fluentPut("payTime", "0").fluentPut("dateLine", now).fluentPut("modifyTime", now);
		data.getJSONArray("orders").add(order);
		return ok();
	}

	/** type 1：进行中；type 2：已完成（取消、拒绝、过期、学完、已评价） */
	private static JSONObject orderList(Req r) {
		boolean done = r.num("type", 1) == 2;
		List<JSONObject> orders = new ArrayList<>();
		for (JSONObject o : mine("orders", r.me)) {
			int s = o.getIntValue("status");
			boolean finished = s == 100 || s == 300 || s == 400 || s == 500 || s >= (o.getIntValue("serviceType") >= 600 ? 800 : 1000);
			if (finished == done) {
				orders.add(orderOut(o));
			}
		}
		return new JSONObject().fluentPut("orderList", page(orders, r));
	}

	private static JSONObject myOrder(Req r) {
		JSONObject o = find(data.getJSONArray("orders"), "orderId", r.get("orderId"));
		return o != null && o.getString("trainerId").equals(r.me.getString("userId")) ? o : null;
	}

	/** 订单的答案：退款状态取自它的退款 */
	private static JSONObject orderOut(JSONObject o) {
		return without(o, "refund", "trainerId").fluentPut("refundStatus", o.containsKey("refund") ? o.getJSONObject("refund").getIntValue("status") : 0);
	}

	private static JSONObject modifyOrder(Req r, Set<String> moves) {
		JSONObject o = myOrder(r);
		if (o == null) {
			return msg("订单不存在");
		}
		if ((o.getIntValue("serviceType") >= 600) != (moves == HOUR_MOVES) || !moves.contains(o.getIntValue("status") + ">" + r.get("status"))) {
			return msg("订单当前状态不能这样修改");
		}
		o.fluentPut("status", r.num("status", 0)).fluentPut("modifyTime", String.valueOf(now()));
		return ok();
	}

	// ---------- 退款 ----------

	private static JSONObject refundDetail(Req r) {
		JSONObject o = myOrder(r);
		if (o == null || !o.containsKey("refund")) {
			return msg("该订单没有退款");
		}
		return new JSONObject().fluentPut("refundInfo", ((JSONObject) o.getJSONObject("refund").clone()).fluentPut("serviceType", o.getString("serviceType")));
	}

	/** 教练处理申请中（100）的退款：agree=1 同意（300），否则拒绝（200）；只认服务类型在 [min, max] 的订单 */
	private static JSONObject answerRefund(Req r, int min, int max) {
		JSONObject o = myOrder(r);
		JSONObject refund = o == null ? null : o.getJSONObject("refund");
		if (refund == null || o.getIntValue("serviceType") < min || o.getIntValue("serviceType") > max) {
			return msg("该订单没有可处理的退款");
		}
		if (!"100".equals(refund.getString("status"))) {
			return msg("该退款已处理");
		}
		boolean agree = "1".equals(r.get("agree"));
		JSONObject reply = new JSONObject().fluentPut("isSellerRefuse", agree ? 0 : 1).fluentPut("modifyTime", String.valueOf(now()));
		if (agree) {
			reply.put("sellerComment", "达成退款");
			// 退给学员的钱不再是待收款
			data.getJSONArray("waitRec").removeIf(w -> ((JSONObject) w).getString("orderId").equals(o.getString("orderId")));
		} else {
			reply.fluentPut("refuseRefundReason", r.get("refuseRefundReason") == null ? "" : r.get("refuseRefundReason"))
					.fluentPut("sellerComment", r.get("sellerComment") == null ? "" : r.get("sellerComment"));
		}
		refund.fluentPut("status", agree ? "300" : "200").fluentPut("sellerReplies", reply);
		o.put("modifyTime", String.valueOf(now()));
		return ok();
	}

	/** 申请中（100）或教练拒绝后（200）请客服介入（500） */
	private static JSONObject inviteJugeRefund(Req r) {
		JSONObject o = myOrder(r);
		JSONObject refund = o == null ? null : o.getJSONObject("refund");
		if (refund == null || !Set.of("100", "200").contains(refund.getString("status"))) {
			return msg("当前退款状态不能申请客服介入");
		}
		refund.put("status", "500");
		return ok();
	}

	/** 把这位教练已同意或已裁定退款（300/400/600）的钱退到第三方支付：退款完成（800） */
	private static JSONObject refundToThirdPay(Req r) {
		for (JSONObject o : where("orders", o -> o.getString("trainerId").equals(r.get("userId")) && o.containsKey("refund"))) {
			JSONObject refund = o.getJSONObject("refund");
			if (Set.of("300", "400", "600").contains(refund.getString("status"))) {
				refund.fluentPut("status", "800").fluentPut("dealResult",
						new JSONObject().fluentPut("dealComment", "款已退回到学员").fluentPut("modifyTime", String.valueOf(now())));
			}
		}
		return ok();
	}

	// ---------- 钱包 ----------

	/** sysTime：状态里给了 sysTime（秒）就答它，否则答现在的时间 */
	private static JSONObject walletList(Req r) {
		double remain = r.me.getDoubleValue("remainIncome");
		double drawn = mine("withdrawals", r.me).stream().mapToDouble(w -> w.getDoubleValue("money")).sum();
		return new JSONObject().fluentPut("totalIncome", money(remain + drawn)).fluentPut("totalDrawedHistory", money(drawn))
				.fluentPut("remainIncome", money(remain)).fluentPut("sysTime", data.containsKey("sysTime") ? data.getLongValue("sysTime") : now()).fluentPut("resultList", page(mine("wallet", r.me), r));
	}

	private static JSONObject waitRecList(Req r) {
		List<JSONObject> tips = mine("waitRec", r.me);
		return new JSONObject().fluentPut("totalWaitRecMoney", money(tips.stream().mapToDouble(w -> w.getDoubleValue("waitRecMoney")).sum()))
				.fluentPut("waitRecCount", String.valueOf(tips.size())).fluentPut("tipsList", page(tips, r));
	}

	private static JSONObject applyWithDrawBank(Req r) {
		JSONObject card = r.me.getJSONObject("card");
		if (card == null || !card.getString("cardId").equals(r.get("cardId"))) {
			return msg("请先绑定银行卡");
		}
		double amount = Double.parseDouble(r.get("money"));
		double before = r.me.getDoubleValue("remainIncome");
		if (amount <= 0 || amount > before) {
			return msg(amount <= 0 ? "提现金额不正确" : "余额不足");
		}
		String now = String.valueOf(now());
		data.getJSONArray("withdrawals").add(new JSONObject().fluentPut("trainerId", r.me.getString("userId")).fluentPut("money", money(amount))
				.fluentPut("bankName", card.getString("bankName")).fluentPut("bankCard", card.getString("bankCard")).fluentPut("status", 0)
				.fluentPut("modifyTime", now));
		pay(r.me, "提现", "提现到" + card.getString("bankName"), -amount);
		return ok();
	}

	/** 首次分享红包只发一次，分享红包每次都发；红包进余额，答累计的红包钱 */
	private static JSONObject shareMoney(Req r, boolean first) {
		if (first && r.me.getBooleanValue("firstShareReceived")) {
			return msg("已领取过首次分享红包");
		}
		double gift = data.getJSONObject("shareMoney").getDoubleValue(first ? "first" : "share");
		pay(r.me, "收入", "分享红包", gift);
		r.me.put("couponMoney", money(r.me.getDoubleValue("couponMoney") + gift));
		r.me.put("firstShareReceived", r.me.getBooleanValue("firstShareReceived") || first);
		return new JSONObject().fluentPut("totalCouponMoney", r.me.getDoubleValue("couponMoney"));
	}

	/** 改余额并记一条收支明细 */
	private static void pay(JSONObject t, String moneyType, String content, double change) {
		double before = t.getDoubleValue("remainIncome");
		t.put("remainIncome", money(before + change));
		data.getJSONArray("wallet").add(new JSONObject().fluentPut("trainerId", t.getString("userId")).fluentPut("moneyType", moneyType)
				.fluentPut("nickName", "").fluentPut("trainType", 0).fluentPut("content", content).fluentPut("moneyBefore", money(before))
				.fluentPut("moneyAfter", money(before + change)).fluentPut("modifyTime", String.valueOf(now())));
	}

	// ---------- 其他 ----------

	/** 城市列表；给了定位城市且它在列表里，就排在最前 */
	private static JSONObject cities(JSONArray names, String first) {
		JSONArray list = new JSONArray();
		for (Object name : names) {
			list.add(name.equals(first) ? 0 : list.size(), new JSONObject().fluentPut("city", name));
		}
		return new JSONObject().fluentPut("cityList", list);
	}

	/** 记下一条上报：事件名（可无）、时间和这些字段 */
	private static JSONObject record(String coll, Req r, String event, String... keys) {
		JSONObject item = new JSONObject().fluentPut("event", event).fluentPut("time", now());
		for (String k : keys) {
			item.put(k, r.get(k));
		}
		data.getJSONArray(coll).add(item);
		return ok();
	}

	// ---------- 共用 ----------

	private static class Req {
		final Map<String, String> f = new HashMap<>();
		String fileName;
		byte[] file;
		JSONObject me;	// 通过 token 检查的教练

		String get(String k) {
			return f.get(k);
		}

		int num(String k, int def) {
			try {
				return Integer.parseInt(f.get(k).trim());
			} catch (RuntimeException e) {
				return def;
			}
		}
	}

	/** 读 multipart/form-data：字符串部分按 UTF-8，文件部分（fileItem）原样 */
	private static Req read(HttpExchange ex) throws IOException {
		Req r = new Req();
		byte[] body = ex.getRequestBody().readAllBytes();
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		if (!type.contains("boundary=")) {
			return r;
		}
		String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", "").trim();
		String s = new String(body, StandardCharsets.ISO_8859_1);
		int at = s.indexOf(boundary);
		while (at >= 0 && !s.startsWith("--", at + boundary.length())) {
			int head = s.indexOf("\r\n\r\n", at);
			int next = s.indexOf("\r\n" + boundary, head);
			if (head < 0 || next < 0) {
				break;
			}
			String headers = s.substring(at, head);
			byte[] value = Arrays.copyOfRange(body, head + 4, next);
			String fileName = attr(headers, "filename");
			if (fileName != null) {
				r.fileName = fileName;
				r.file = value;
			} else if (attr(headers, "name") != null) {
				r.f.put(attr(headers, "name"), new String(value, StandardCharsets.UTF_8));
			}
			at = next + 2;
		}
		return r;
	}

	private static String attr(String headers, String key) {
		Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
		return m.find() ? m.group(1) : null;
	}

	/** 按 modifyTime 从新到旧分页：给了 recentTime 就接在它之后，否则按 pageIndex（从 1 起） */
	private static JSONArray page(List<JSONObject> items, Req r) {
		JSONArray sorted = newest(items, items.size());
		int size = r.num("pageSize", 25);
		int from = Math.max(0, (r.num("pageIndex", 1) - 1) * size);
		String recent = r.get("recentTime");
		if (recent != null && recent.matches("\\d+")) {
			from = 0;
			while (from < sorted.size() && sorted.getJSONObject(from).getLongValue("modifyTime") >= Long.parseLong(recent)) {
				from++;
			}
		}
		return new JSONArray(new ArrayList<Object>(sorted.subList(Math.min(from, sorted.size()), Math.min(from + size, sorted.size()))));
	}

	private static JSONArray newest(List<JSONObject> items, int n) {
		List<JSONObject> sorted = new ArrayList<>(items);
		sorted.sort((a, b) -> Long.compare(b.getLongValue("modifyTime"), a.getLongValue("modifyTime")));
		return new JSONArray(new ArrayList<Object>(sorted.subList(0, Math.min(n, sorted.size()))));
	}

	private static List<JSONObject> where(String coll, Predicate<JSONObject> p) {
		List<JSONObject> out = new ArrayList<>();
		for (Object o : data.getJSONArray(coll)) {
			if (p.test((JSONObject) o)) {
				out.add((JSONObject) o);
			}
		}
		return out;
	}

	private static List<JSONObject> mine(String coll, JSONObject t) {
		return where(coll, o -> t.getString("userId").equals(o.getString("trainerId")));
	}

	private static JSONObject find(JSONArray items, String key, String value) {
		for (Object o : items) {
			if (value != null && value.equals(((JSONObject) o).getString(key))) {
				return (JSONObject) o;
			}
		}
		return null;
	}

	private static JSONObject pick(JSONObject src, String... keys) {
		JSONObject out = new JSONObject();
		for (String k : keys) {
			out.put(k, src.get(k));
		}
		return out;
	}

	/** 去掉只在服务端用的键后的浅拷贝 */
	private static JSONObject without(JSONObject src, String... keys) {
		JSONObject out = (JSONObject) src.clone();
		for (String k : keys) {
			out.remove(k);
		}
		return out;
	}

	private static String newId() {
		int id = data.getIntValue("nextId");
		data.put("nextId", id + 1);
		return String.valueOf(id);
	}

	private static long now() {
		return System.currentTimeMillis() / 1000;
	}

	private static int years(long since) {
		return since == 0 ? 0 : (int) ((now() - since) / (365.25 * 24 * 3600));
	}

	private static String money(double v) {
		return String.format("%.2f", v);
	}

	private static JSONObject ok() {
		return new JSONObject().fluentPut("ack", "200");
	}

	private static JSONObject msg(String text) {
		return new JSONObject().fluentPut("msg", text);
	}
}
