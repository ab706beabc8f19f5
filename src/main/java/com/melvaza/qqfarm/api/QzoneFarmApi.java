/*
 * Wraps the farm game's HTTP endpoints for an Android client: it logs an account in, sends one
 * signed form POST per farm, pasture or fish action, parses the JSON replies and reports progress
 * to the UI. getCheckCode must run first, because it stores the account and creates the one
 * HttpClient whose cookie store every later request reuses. login then fills that store with the
 * session cookies, including the skey cookie from which postForm and getPage derive the g_tk query
 * value. Action methods stamp the current epoch second as farmTime and pass it to Signer.farmKey
 * before calling postForm. Log lines and UI events travel as Bundles through the host's Handler.
 */
package com.melvaza.qqfarm.api;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.melvaza.util.HashUtil;
import com.melvaza.util.Signer;
import com.melvaza.qqfarm.AppState;
import com.melvaza.qqfarm.HandlerProvider;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreProtocolPNames;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one account's session state, so each instance should serve a single login; the fields are
 * not guarded against use from several threads.
 */
public final class QzoneFarmApi {

	/**
	 * Host prefix for most endpoints; a few actions post to fixed URLs on other hosts instead.
	 */
	private String baseUrl = "http://nc.qzone.qq.com";
	/**
	 * Application id sent in both the check request and the login request.
	 */
	private String appId = "15000101";
	private String uin;
	private String password;
	/**
	 * Created in getCheckCode; every request method dereferences it, so it must exist before any
	 * of them runs.
	 */
	private HttpClient httpClient = null;
	/**
	 * Supplied from outside through setFarmInfo; signInPasture reads user.yellowlevel from it and
	 * throws if it was never set.
	 */
	private JSONObject farmInfo = null;
	/**
	 * One-shot value: postForm adds it as validatemsg to the next form and clears it, so it rides
	 * on exactly one request.
	 */
	private String validateMsg = null;//验证码
	private int visitCount = 0;
	/**
	 * Static, so it holds the raw body of the most recent POST across all instances, including
	 * null after a failed request.
	 */
	private static String lastResponse;
	public boolean helpFriends = false;
	public boolean fightBeasts = false;
	public boolean stopWithoutExp = false;
	public boolean avoidFedDogs = false;
	/**
	 * Set only by login: true on a success page, false on a failure page, and left unchanged when
	 * the request itself fails.
	 */
	private boolean loggedIn = false;
	private JSONObject statusInfo;
	private long lastUpdateTime;
	private JSONArray friends;
	private HandlerProvider host;
	private Activity activity;

	public QzoneFarmApi(HandlerProvider host) {
		this.host = host;
	}

	/**
	 * 附加 g_tk 后以 POST 提交表单，返回内容要求输入验证码时返回 null
	 */
	private String postForm(String url, Map param) {
		// Returns the body as a string, or null when the request fails or the server asks for a
		// verification code. Callers treat null as failure.
		String responseBody = null;
		if (validateMsg != null) {
			param.put("validatemsg", validateMsg);
			validateMsg = null;
		}
		// Once applied, the proxy stays on the shared client's params until another call replaces
		// it.
		if (AppState.proxyHost != null) {
			HttpHost proxy = new HttpHost(AppState.proxyHost, AppState.proxyPort);
			httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
		}
		try {
			// Pauses 200 ms before every POST, which spaces out bursts such as harvesting many
			// plots in a row.
			Thread.sleep(200);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		String skey = null;
		// Scans the cookie jar for skey; if several cookies share that name, the last one wins.
		Collection<Cookie> coo = ((DefaultHttpClient) httpClient).getCookieStore().getCookies();
		for (Cookie k : coo) {
			if (k.getName().equals("skey")) {
				skey = k.getValue();
			}
		}
		System.out.println("skey=" + (skey == null ? null : "***"));
		// Derives g_tk from skey so the server can match the request to the logged-in session.
		int gtk = HashUtil.djb2Hash(skey);
		// Picks the separator from whether the URL already has a query. "…/cgi_fish_harvest"
		// becomes "…/cgi_fish_harvest?g_tk=N". "…/cgi_farm_opt?mod=x" becomes
		// "…/cgi_farm_opt?mod=x&g_tk=N".
		if (url.indexOf('?') > 0) {
			url = url + "&g_tk=" + gtk;
		} else {
			url = url + "?g_tk=" + gtk;
		}
		HttpPost httpPost = new HttpPost(url);
		// Disables Expect: 100-continue so the form body goes out with the headers in one
		// exchange.
		httpPost.getParams().setBooleanParameter(CoreProtocolPNames.USE_EXPECT_CONTINUE, false);
		List<NameValuePair> values = new ArrayList<NameValuePair>();
		for (Map.Entry<String, String> entry : (Set<Map.Entry>) param.entrySet()) {
			BasicNameValuePair p = new BasicNameValuePair(entry.getKey(), entry.getValue());
			values.add(p);
		}
		BasicResponseHandler responseHandler = new BasicResponseHandler();
		try {
			// Form fields are URL-encoded as UTF-8, so Chinese values reach the server intact.
			httpPost.setEntity(new UrlEncodedFormEntity(values, "UTF-8"));
			setHeaders(httpPost);
			// BasicResponseHandler returns the body for 2xx replies and throws on other statuses.
			// The catch logs that case and leaves responseBody null.
			responseBody = httpClient.execute(httpPost, responseHandler);
		} catch (Exception e) {
			e.printStackTrace();
			sendLog("网络连接异常:" + e.getMessage());
		} finally {
			// Aborting in finally releases the connection even when execute threw, so the shared
			// client is not left holding it.
			httpPost.abort();
		}
		System.out.println("" + responseBody);
		lastResponse = responseBody;
		// The text means "please enter the verification code". The page is logged for the user and
		// null is returned, so the caller sees the same result as a network failure.
		if (responseBody != null && responseBody.contains("请输入验证码")) {
			sendLog("" + responseBody);
			return null;
		}
		return responseBody;
	}

	/**
	 * 附加 g_tk 后发送 GET 请求，失败时返回 null
	 */
	@SuppressWarnings("unchecked")
	public static String getPage(HttpClient httpClient, String urlString) {
		if (AppState.proxyHost != null) {
			HttpHost proxy = new HttpHost(AppState.proxyHost, AppState.proxyPort);
			httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
		}
		String skey = null;
		Collection<Cookie> coo = ((DefaultHttpClient) httpClient).getCookieStore().getCookies();
		for (Cookie k : coo) {
			if (k.getName().equals("skey")) {
				skey = k.getValue();
			}
		}
		System.out.println("skey=" + (skey == null ? null : "***"));
		int gtk = HashUtil.djb2Hash(skey);
		if (urlString.indexOf('?') > 0) {
			urlString = urlString + "&g_tk=" + gtk;
		} else {
			urlString = urlString + "?g_tk=" + gtk;
		}
		System.out.println(urlString);
		HttpGet httpGet = new HttpGet(urlString);
		httpGet.getParams().setBooleanParameter(CoreProtocolPNames.USE_EXPECT_CONTINUE, false);
		BasicResponseHandler responseHandler = new BasicResponseHandler();
		String result = null;
		try {
			setHeaders(httpGet);
			result = httpClient.execute(httpGet, responseHandler);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			httpGet.abort();
		}
		((DefaultHttpClient) httpClient).getCookieStore().getCookies();
		return result;
	}

	private void sendLog(Object msg) {
		// Posts a "log" message to the host's Handler; msg must be non-null because toString is
		// called on it.
		Handler handler = host.getHandler();
		Message m = handler.obtainMessage();
		Bundle b = new Bundle();
		b.putString("type", "log");
		b.putString("msg", msg.toString());
		m.setData(b);
		handler.sendMessage(m);
	}

	/**
	 * Sends browser-style Accept, language and User-Agent headers on every request built by
	 * postForm and getPage.
	 */
	private static void setHeaders(HttpRequestBase request) {
		request.setHeader("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
		request.setHeader("Accept-Language", "zh-cn,zh;q=0.5");
		request.setHeader(
			"User-Agent",
			"Mozilla/5.0 (Windows NT 5.1; rv:12.0) Gecko/20100101 Firefox/12.0"
		);
	}

	/**
	 * 钓鱼
	 */
	public JSONObject harvestFish(String uIdx, String uinY, int place) throws JSONException {
		String url = "http://nc.qzone.qq.com/cgi-bin/cgi_fish_harvest";
		Map<String, String> param = new HashMap<String, String>();
		param.put("uIdx", uIdx);
		param.put("uinY", uinY);
		param.put("index", "" + place);
		// farmTime is in whole seconds, and the same value is signed into farmKey, so the two must
		// come from this one reading.
		long time = System.currentTimeMillis() / 1000;
		param.put("farmTime", "" + time);
		String key = Signer.farmKey(time);
		param.put("farmKey", key);
		String info = postForm(url, param);
		JSONObject r = (info == null) ? null : new JSONObject(info);
		return r;
	}

	/**
	 * 牧场签到
	 */
	public JSONObject signInPasture(String uIdx, String uinY, int flag, int days) throws JSONException {
		String url = "http://farm.qzone.qq.com/cgi-bin/cgi_pasture_signin";
		Map<String, String> param = new HashMap<String, String>();
		param.put("uIdx", uIdx);
		param.put("uinY", uinY);
		param.put("flag", "" + flag);
		param.put("days", "" + days);
		param.put("pid", "0");
		// optInt yields 0 when yellowlevel is missing, but getJSONObject throws if farmInfo has no
		// "user" object.
		param.put("yellow", "" + this.farmInfo.getJSONObject("user").optInt("yellowlevel"));
		long time = System.currentTimeMillis() / 1000;
		param.put("farmTime", "" + time);
		String key = Signer.farmKey(time);
		param.put("farmKey", key);
		String info = postForm(url, param);
		JSONObject r = (info == null) ? null : new JSONObject(info);
		return r;
	}

	/**
	 * 除虫
	 */
	public JSONObject spray(String uIdx, String uinY, String place) throws JSONException {
		String url = baseUrl + "/cgi-bin/cgi_farm_opt?mod=farmlandstatus&act=spraying";
		Map<String, String> param = new HashMap<String, String>();
		param.put("uIdx", uIdx);//mod=farmlandstatus&act=spraying&
		param.put("tName", "");
		param.put("fName", "");
		long time = System.currentTimeMillis() / 1000;
		param.put("farmTime", "" + time);
		String signed = Signer.farmKey(time);
		param.put("farmKey", signed);
		param.put("uinY", uinY);
		// ownerId repeats uIdx, so this acts on the caller's own land.
		param.put("ownerId", uIdx);
		param.put("place", place);
		String info = postForm(url, param);
		JSONObject r = (info == null) ? null : new JSONObject(info);
		return r;
	}

	/**
	 * 播种
	 */
	public JSONObject plant(String uIdx, String uinY, String place, String cId) throws JSONException {
		String url = baseUrl + "/cgi-bin/cgi_farm_plant?mod=farmlandstatus&act=planting";
		Map<String, String> param = new HashMap<String, String>();
		param.put("uIdx", uIdx);
		param.put("tName", "");
		param.put("fName", "");
		long time = System.currentTimeMillis() / 1000;
		param.put("farmTime", "" + time);
		String signed = Signer.farmKey(time);
		param.put("farmKey", signed);
		param.put("uinY", uinY);
		param.put("ownerId", uIdx);
		param.put("place", place);
		param.put("cId", cId);
		String info = postForm(url, param);
		JSONObject r = (info == null) ? null : new JSONObject(info);
		// The direction text means "not enough seeds!". Only then does the method buy 8 of the
		// seed chosen in AppState and retry; getString throws if a reply has no direction field.
		if (r != null && "没有足够的种子啦！".equals(r.getString("direction"))) {
			sendLog(AppState.getSeedId() + " 种子不够，所以先买种子...");
			url = "http://farm.qzone.qq.com/cgi-bin/cgi_farm_buyseed?mod=repertory&act=buySeed";
			param = new HashMap<String, String>();
			param.put("uIdx", uIdx);
			time = System.currentTimeMillis() / 1000;
			param.put("farmTime", "" + time);
			signed = Signer.farmKey(time);
			param.put("farmKey", signed);
			param.put("uinY", uinY);
			param.put("number", 8 + "");
			param.put("cId", AppState.getSeedId());
			info = postForm(url, param);
			r = (info == null) ? null : new JSONObject(info);

			if (r != null) {
				// An empty direction marks a successful purchase. planting is then retried with
				// the configured seed, not the cId passed in, and it may buy or sell again if
				// seeds are still short.
				if ("".equals(r.getString("direction"))) {
					sendLog("购买8个" + r.getString("cName") + "个种子成功！");
					r = plant(uIdx, uinY, place, AppState.getSeedId());
				} else {
					// Any other direction is taken as a lack of coins. The method then fetches the
					// storehouse and sells every unlocked crop to raise money.
					sendLog("金币不够哦。。。开始把仓库的东西全卖了。。。");
					try {
						//cgi_farm_getusercrop?f=1  获取仓库所有作物
						//cgi_farm_saleall   出售
						String cids = "";
						url = baseUrl + "/cgi-bin/cgi_farm_getusercrop?f=1";
						param = new HashMap<String, String>();
						param.put("uIdx", uIdx);
						time = System.currentTimeMillis() / 1000;
						param.put("farmTime", "" + time);
						signed = Signer.farmKey(time);
						param.put("farmKey", signed);
						param.put("uinY", uinY);
						info = postForm(url, param);
						JSONObject crops = (info == null) ? null : new JSONObject(info);
						if (crops != null) {
							JSONArray arr = crops.getJSONArray("crop");
							if (arr.length() > 0) {
								for (int i = 0; i < arr.length(); i++) {
									JSONObject c = arr.getJSONObject(i);
									// Only entries with isLock 0 are sold. For example, crops
									// [{cId:"2",isLock:0},{cId:"5",isLock:1},{cId:"7",isLock:0}]
									// build "2,7,", and the trailing comma is trimmed to give
									// "2,7".
									if (c.getInt("isLock") == 0) { //只出售未上锁的
										cids = cids + c.getString("cId")+",";
									}
								}

								if(!"".equals(cids)){
									cids=cids.substring(0,cids.length()-1);
								}

								sendLog("开始卖出仓库里所有未上锁的蔬果。。。");
								//出售
								url = baseUrl + "/cgi-bin/cgi_farm_saleall?mod=repertory&act=saleAll";
								param = new HashMap<String, String>();
								param.put("onlineTime", "0");
								param.put("cIds", cids);
								param.put("uIdx", uIdx);
								time = System.currentTimeMillis() / 1000;
								param.put("farmTime", "" + time);
								signed = Signer.farmKey(time);
								param.put("farmKey", signed);
								param.put("uinY", uinY);
								info = postForm(url, param);
								JSONObject sale = (info == null) ? null : new JSONObject(info);
								// If the sale reply is null or lacks money, the exception is
								// caught below and the method returns null.
								int money = sale.getInt("money");
								// The plant is retried only when the sale earned coins; with zero
								// money the sale reply is returned as r.
								if (money > 0) {
									sendLog("出售成功，得到金币：" + money);
									r = plant(uIdx, uinY, place, AppState.getSeedId());
								}
							}else{
								sendLog("仓库无种，手中无钱，无法种地啊。。。");
								// Sets exp 0 on the purchase reply so that handleResult counts
								// this branch as finished rather than logging it as an error.
								r.put("exp",0);
							}
						}
					} catch (Exception e) {
						// Any exception in the sell-and-retry branch, whether JSON or network,
						// turns the whole result into null.
						r = null;
					}
				}
			}
		}
		return r;
	}

	/**
	 * 捡魔晶
	 */
	public JSONObject pickupCrystal(String uIdx, String uinY, String uinX, String ownerId, int id, int index, long dropTime) throws JSONException {
		String url = baseUrl + "/cgi-bin/cgi_farm_pickup_crystal";
		Map<String, String> param = new HashMap<String, String>();
		param.put("uinX", uinX);
		param.put("ownerId", ownerId);
		param.put("uIdx", uIdx);
		param.put("uinY", uinY);
		param.put("opt", "1");
		param.put("farm", "1");
		param.put("index", "" + index);
		// dropTime is the crystal's own timestamp and goes out as time, separate from the signing
		// time in farmTime.
		param.put("time", "" + dropTime);
		param.put("id", "" + id);
		long time = System.currentTimeMillis() / 1000;
		param.put("farmTime", "" + time);
		String key = Signer.farmKey(time);
		param.put("farmKey", key);
		String info = postForm(url, param);
		JSONObject r = (info == null) ? null : new JSONObject(info);
		return r;
	}

	/**
	 * 打大虫
	 */
	public JSONObject attackBeast(String uIdx, String uinY, String uinX, String ownerId, int slotid, String owner) throws JSONException {
		String url = baseUrl + "/cgi-bin/cgi_farm_attack_beast";
		Map<String, String> param = new HashMap<String, String>();
		param.put("uinX", uinX);
		param.put("ownerId", ownerId);
		param.put("uIdx", uIdx);
		param.put("uinY", uinY);
		param.put("mode", "0");
		param.put("flag", "1");
		param.put("attackType", "Fight");
		param.put("isqz", "1");
		param.put("slotid", "" + slotid);
		param.put("weapon", "3");
		param.put("owner", "" + owner);
		param.put("isfarm", "1");
		param.put("index", "0");
		long time = System.currentTimeMillis() / 1000;
		param.put("farmTime", "" + time);
		String key = Signer.farmKey(time);
		param.put("farmKey", key);
		String info = postForm(url, param);
		JSONObject r = (info == null) ? null : new JSONObject(info);
		return r;
	}

	/**
	 * 除草
	 */
	public JSONObject clearWeed(String uIdx, String uinY, String uinX, String ownerId, String place) throws JSONException {
		String url = baseUrl + "/cgi-bin/cgi_farm_opt?mod=farmlandstatus&act=clearWeed";
		Map<String, String> param = new HashMap<String, String>();
		param.put("uinX", uinX);
		param.put("ownerId", ownerId);
		param.put("uIdx", uIdx);
		param.put("uinY", uinY);
		param.put("tName", "");
		param.put("fName", "");
		// Unlike clearWeedAt, this variant acts on the land of ownerId and sends farmTime and
		// farmKey as empty strings, unsigned.
		param.put("farmTime", "");
		param.put("farmKey", "");
		param.put("place", place + "");
		String info = postForm(url, param);
		JSONObject r = (info == null) ? null : new JSONObject(info);
		return r;
	}

	/**
	 * 登录完毕
	 */
	public void sendLoginOk() {
		// Tells the UI that login finished; the message carries type "loginOk" and an empty msg.
		Handler handler = host.getHandler();
		Message m = handler.obtainMessage();
		Bundle b = new Bundle();
		b.putString("msg", "");
		b.putString("type", "loginOk");
		m.setData(b);
		handler.sendMessage(m);
	}

	public void setVisitCount(int visitCount) {
		this.visitCount = visitCount;
	}

	public void setActivity(Activity mainActivity) {
		this.activity = mainActivity;
	}

	public void sendInitSeed(String seedInfo) {
		Handler handler = host.getHandler();
		Message m = handler.obtainMessage();
		Bundle b = new Bundle();
		b.putString("type", "initSeed");
		b.putString("msg", seedInfo);
		m.setData(b);
		handler.sendMessage(m);
	}

	public void setFriends(JSONArray friends) {
		this.friends = friends;
	}

	/**
	 * Returns true only when the reply has an exp field. It then logs the exp gain and the coin
	 * gain when money is present. Otherwise it logs the first of direction, errorContent or the
	 * whole JSON that exists and returns false. A null reply is logged as a network error.
	 */
	public boolean handleResult(JSONObject result) throws JSONException {
		if (result == null) {
			sendLog("网络连接错误，请重试...");
			return false;
		} else {
			if (result.has("exp")) {
				String msg = "成功...经验+" + result.getInt("exp");

				if (result.has("money")) {
					msg += "，金币+" + result.getInt("money");
				}
				sendLog(msg);
				return true;
			} else {
				if (result.has("direction")) {
					sendLog("" + result.get("direction"));
				} else if (result.has("errorContent")) {
					sendLog("" + result.get("errorContent"));
				} else {
					sendLog("" + result.toString());
				}
			}
		}
		return false;
	}

	/**
	 * Starts a session: it records the account, replaces the HttpClient and its cookies with fresh
	 * ones, and asks the check endpoint for login parameters.
	 */
	public String[] getCheckCode(String uin, String password) {
		this.uin = uin;
		this.password = password;
		this.httpClient = new DefaultHttpClient();
		String url = "http://check.ptlogin2.qq.com/check?appid=" + appId + "&uin=" + uin;

		String info = QzoneFarmApi.getPage(httpClient, url);
		if (info == null) {
			sendLog("网络连接错误");
			return null;
		}
		// Strips the ptui_checkVC( wrapper, splits on commas and returns fields 1 and 2 unquoted.
		// "ptui_checkVC('a','b','c');" gives {"b","c"}. A reply with fewer than three fields
		// throws ArrayIndexOutOfBoundsException.
		info = info.replace("ptui_checkVC(", "").replace(");", "");
		String infos[] = info.split(",");
		return new String[] { infos[1].replaceAll("'", ""), infos[2].replaceAll("'", "") };
	}

	public String getSeedInfo() {
		Map<String, String> pm = new HashMap<String, String>();
		// uIdx and uinY are sent as null values, so the request relies only on the session cookies
		// to identify the user.
		pm.put("uIdx", null);
		long time = System.currentTimeMillis() / 1000;
		pm.put("farmTime", "" + time);
		pm.put("farmKey", Signer.farmKey(time));
		pm.put("uinY", null);
		String info = postForm("http://farm.qzone.qq.com/cgi-bin/cgi_farm_getseedinfo?mod=usertool&act=getSeedInfo", pm);
		return info;
	}

	public void setFarmInfo(JSONObject farmInfo) {
		this.farmInfo = farmInfo;
	}

	public static String signKey = "YOUR_SIGN_KEY";

	/**
	 * Needs getCheckCode to have run first for uin, password and httpClient. code and uinSalt are
	 * the values the user or the check step supplies, and Signer.buildSign combines them with the
	 * password into the p parameter.
	 */
	public boolean login(String code, String uinSalt) {
		System.out.println("uincode=>" + uinSalt);
		String url = "http://ptlogin2.qq.com/login?aid=" + appId + "&css=http://imgcache.qq.com/ptcss/b2/qzone/15000101/style.css&"
				+ "dumy=&fp=loginerroralert&from_ui=1&h=1&g=1&mibao_css=m_qzone&t=3&ptredirect=1&"
				+ "u1=http%3a%2f%2fimgcache.qq.com%2fqzone%2fv5%2floginsucc.html%3fpara%3dizone&u=" + uin + "&p="
				+ Signer.buildSign(password, code, uinSalt) + "&verifycode=" + code + "&action=7-12-82045";
		String info = QzoneFarmApi.getPage(httpClient, url);

		if (info == null) {
			sendLog("网络连接错误");
		} else {
			// The pattern means "login successful!"; any other page counts as a failed attempt,
			// and the code that was tried is logged.
			Matcher matcher = Pattern.compile("登录成功！").matcher(info);
			if (matcher.find()) {
				sendLog("登陆成功");
				loggedIn = true;
				return true;
			}
			sendLog(code);
			loggedIn = false;
			return false;
		}
		return false;
	}

	public JSONObject clearWeedAt(String uIdx, String uinY, String place) throws JSONException {
		String url = baseUrl + "/cgi-bin/cgi_farm_opt?mod=farmlandstatus&act=clearWeed";
		Map<String, String> param = new HashMap<String, String>();
		param.put("uIdx", uIdx);
		param.put("tName", "");
		param.put("fName", "");
		long time = System.currentTimeMillis() / 1000;
		param.put("farmTime", "" + time);
		String signed = Signer.farmKey(time);
		param.put("farmKey", signed);
		param.put("uinY", uinY);
		param.put("ownerId", uIdx);
		param.put("place", place);
		String info = postForm(url, param);
		JSONObject r = (info == null) ? null : new JSONObject(info);
		return r;
	}

	public JSONObject getStatusFilter(String uIdx, String uinY, String friend_uids, String friend_uins) throws JSONException {
		// The trailing "?" makes postForm append "&g_tk=N", which gives
		// "…getstatus_filter?&g_tk=N".
		String url = baseUrl + "/cgi-bin/cgi_farm_getstatus_filter?";
		Map<String, String> param = new HashMap<String, String>();
		param.put("uIdx", uIdx);
		param.put("uinY", uinY);
		param.put("cmd", "1");
		long time = System.currentTimeMillis() / 1000;
		param.put("farmTime", "" + time);
		String signed = Signer.farmKey(time);
		param.put("farmKey", signed);
		// friend_uids and friend_uins are passed through unchanged, so the caller must format both
		// lists in the form the server expects.
		param.put("friend_uids", friend_uids);
		param.put("friend_uins", friend_uins);
		String info = postForm(url, param);
		JSONObject r = (info == null) ? null : new JSONObject(info);
		return r;
	}

	public JSONObject sprayFarm(String uIdx, String uinY, String uinX, String ownerId, String place) throws JSONException {
		String url = baseUrl + "/cgi-bin/cgi_farm_opt?mod=farmlandstatus&act=spraying";
		Map<String, String> param = new HashMap<String, String>();
		param.put("uinX", uinX);
		param.put("ownerId", ownerId);
		param.put("uIdx", uIdx);
		param.put("uinY", uinY);
		param.put("tName", "");
		param.put("fName", "");
		param.put("farmTime", "");
		param.put("farmKey", "");
		param.put("place", place);
		String info = postForm(url, param);
		JSONObject r = (info == null) ? null : new JSONObject(info);
		return r;
	}

	public void sendInitFish(String fishInfo) {
		Handler handler = host.getHandler();
		Message m = handler.obtainMessage();
		Bundle b = new Bundle();
		b.putString("type", "initFish");
		b.putString("msg", fishInfo);
		m.setData(b);
		handler.sendMessage(m);
	}

	public String getFishList() {
		Map<String, String> pm = new HashMap<String, String>();
		// Like getSeedInfo, this sends null uIdx and uinY and returns the raw body, or null, for
		// the caller to parse.
		pm.put("uIdx", null);
		pm.put("uinY", null);
		long time = System.currentTimeMillis() / 1000;
		pm.put("farmTime", "" + time);
		pm.put("farmKey", Signer.farmKey(time));
		String info = postForm("http://farm.qzone.qq.com/cgi-bin/cgi_fish_list", pm);
		return info;
	}

	/**
	 * Returns the raw reply string instead of a JSONObject, so the caller must parse it and handle
	 * null itself.
	 */
	public String scrounge(String uIdx, String uinY, String uinX, String ownerId, String place) {
		String url = baseUrl + "/cgi-bin/cgi_farm_steal_v2?mod=farmlandstatus&act=scrounge";
		Map<String, String> param = new HashMap<String, String>();
		param.put("uinX", uinX);
		param.put("ownerId", ownerId);
		param.put("uIdx", uIdx);
		param.put("uinY", uinY);
		param.put("tName", "");
		param.put("fName", "");
		long time = System.currentTimeMillis() / 1000;
		param.put("farmTime", "" + time);
		String signed = Signer.farmKey(time);
		param.put("farmKey", signed);
		param.put("place", place);
		String info = postForm(url, param);
		return info;
	}

	/**
	 * flag 3 with ownerId and uId both set to uIdx asks for the caller's own full farm data.
	 */
	public JSONObject getAllInfo(String uIdx, String uinY) throws JSONException {
		Map<String, String> param = new HashMap<String, String>();
		param.put("uIdx", uIdx);
		param.put("flag", "3");
		param.put("ownerId", uIdx);
		param.put("uId", uIdx);
		long time = System.currentTimeMillis() / 1000;
		param.put("farmTime", "" + time);
		String signed = Signer.farmKey(time);
		param.put("farmKey", signed);
		param.put("uinY", uinY);
		String info = postForm("http://farm.qzone.qq.com/cgi-bin/cgi_farm_getallinfo?mod=chat&act=getAllInfo", param);
		JSONObject r = (info == null) ? null : new JSONObject(info);
		return r;
	}

	public JSONObject water(String uIdx, String uinY, String place) throws JSONException {
		String url = baseUrl + "/cgi-bin/cgi_farm_opt?mod=farmlandstatus&act=water";
		Map<String, String> param = new HashMap<String, String>();
		param.put("uIdx", uIdx);//mod=farmlandstatus&act=water&
		param.put("tName", "");
		param.put("fName", "");
		long time = System.currentTimeMillis() / 1000;
		param.put("farmTime", "" + time);
		String signed = Signer.farmKey(time);
		param.put("farmKey", signed);
		param.put("uinY", uinY);
		param.put("ownerId", uIdx);
		param.put("place", place);
		String info = postForm(url, param);
		JSONObject r = (info == null) ? null : new JSONObject(info);
		return r;
	}

	public JSONObject getFarmIndex(String uIdx, String uinY, String uinX, String ownerId) throws JSONException {
		String url = baseUrl + "/cgi-bin/cgi_farm_index?mod=user&act=run";
		Map<String, String> param = new HashMap<String, String>();
		param.put("uinX", uinX);
		param.put("ownerId", ownerId);
		param.put("uIdx", uIdx);
		param.put("uinY", uinY);
		param.put("tName", "");
		param.put("fName", "");
		// No farmKey is sent and farmTime is empty, unlike the signed own-farm actions.
		param.put("farmTime", "");
		String info = postForm(url, param);
		JSONObject r = (info == null) ? null : new JSONObject(info);
		return r;
	}

	public void setStatusInfo(JSONObject data) {
		this.statusInfo = data;
		// Stamps the time of the update in milliseconds together with the stored status.
		this.lastUpdateTime = System.currentTimeMillis();
	}

	/**
	 * Loads an image with the shared client but adds no g_tk or headers. Any failure, including a
	 * non-image body, returns null, because decodeStream yields null and exceptions are swallowed.
	 */
	public Bitmap fetchBitmap(String url) {
		if (AppState.proxyHost != null) {
			HttpHost proxy = new HttpHost(AppState.proxyHost, AppState.proxyPort);
			httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
		}
		HttpGet httpGet = new HttpGet(url);
		httpGet.getParams().setBooleanParameter(CoreProtocolPNames.USE_EXPECT_CONTINUE, false);
		Bitmap bm = null;
		try {
			HttpResponse response = httpClient.execute(httpGet);
			InputStream instream = response.getEntity().getContent();
			bm = BitmapFactory.decodeStream(instream);
			// The stream is closed only on the success path, after decoding.
			instream.close();
		} catch (Exception e) {
		}
		return bm;
	}

	public String getFriendList(String uIdx, String uinY) {
		String url = baseUrl + "/cgi-bin/cgi_farm_getFriendList?mod=friend";
		Map<String, String> param = new HashMap<String, String>();
		param.put("uIdx", uIdx);
		param.put("tName", "");
		param.put("fName", "");
		// Only farmTime is sent, and it is empty; the friend list relies on the session cookies.
		param.put("farmTime", "");
		param.put("uinY", uinY);
		String info = postForm(url, param);
		return info;
	}

	public JSONObject getFarmInfo() {
		return farmInfo;
	}

	public JSONObject scarify(String uIdx, String uinY, String place) throws JSONException {
		String url = baseUrl + "/cgi-bin/cgi_farm_plant?mod=farmlandstatus&act=scarify";
		Map<String, String> param = new HashMap<String, String>();
		param.put("uIdx", uIdx);
		param.put("tName", "");
		param.put("fName", "");
		long time = System.currentTimeMillis() / 1000;
		param.put("farmTime", "" + time);
		String signed = Signer.farmKey(time);
		param.put("farmKey", signed);
		param.put("uinY", uinY);
		param.put("ownerId", uIdx);
		// cropStatus 7 is sent as a fixed value with every scarify request.
		param.put("cropStatus", "7");
		param.put("place", place);
		String info = postForm(url, param);
		JSONObject r = (info == null) ? null : new JSONObject(info);
		return r;
	}

	public JSONObject getLoginHome(String uIdx, String uinY) throws JSONException {
		String url = baseUrl + "/cgi-bin/cgi_farm_login_home";
		Map<String, String> param = new HashMap<String, String>();
		param.put("uIdx", uIdx);
		param.put("uinY", uinY);
		long time = System.currentTimeMillis() / 1000;
		param.put("farmTime", "" + time);
		String signed = Signer.farmKey(time);
		param.put("farmKey", signed);
		String info = postForm(url, param);
		JSONObject r = (info == null) ? null : new JSONObject(info);
		return r;
	}

	public JSONObject harvest(String uIdx, String uinY, String place) throws JSONException {

		String url = baseUrl + "/cgi-bin/cgi_farm_plant?mod=farmlandstatus&act=harvest";
		Map<String, String> param = new HashMap<String, String>();
		param.put("uIdx", uIdx);
		param.put("tName", "");
		param.put("fName", "");
		long time = System.currentTimeMillis() / 1000;
		param.put("farmTime", "" + time);
		String signed = Signer.farmKey(time);
		param.put("farmKey", signed);
		param.put("uinY", uinY);
		param.put("ownerId", uIdx);
		param.put("place", place);
		String info = postForm(url, param);
		JSONObject r = (info == null) ? null : new JSONObject(info);
		return r;
	}

	public boolean isLoggedIn() {
		return loggedIn;
	}

	public HttpClient getHttpClient() {
		return httpClient;
	}

	public JSONObject clickLogin(String uIdx, String uinY) throws JSONException {
		String url = baseUrl + "/cgi-bin/cgi_farm_login_click";
		Map<String, String> param = new HashMap<String, String>();
		param.put("uIdx", uIdx);
		param.put("uinY", uinY);
		long time = System.currentTimeMillis() / 1000;
		param.put("farmTime", "" + time);
		String signed = Signer.farmKey(time);
		param.put("farmKey", signed);
		String info = postForm(url, param);
		JSONObject r = (info == null) ? null : new JSONObject(info);
		return r;
	}

	/**
	 * 购买鱼
	 */
	public JSONObject buyFish(String uIdx, String uinY, String fId) throws JSONException {
		String url = "http://farm.qzone.qq.com/cgi-bin/cgi_fish_buy";
		Map<String, String> param = new HashMap<String, String>();
		param.put("uIdx", uIdx);
		param.put("uinY", uinY);
		param.put("fid", fId);
		// Buys a fixed quantity of 5 of the given fish per call.
		param.put("num", "5");
		long time = System.currentTimeMillis() / 1000;
		param.put("farmTime", "" + time);
		String key = Signer.farmKey(time);
		param.put("farmKey", key);
		String info = postForm(url, param);
		JSONObject r = (info == null) ? null : new JSONObject(info);
		return r;
	}

	
	public int getVisitCount() {
		return visitCount;
	}

	/**
	 * 钓鱼首页
	 */
	public JSONObject getFishIndex(String uIdx, String uinY) throws JSONException {
		String url = "http://nc.qzone.qq.com/cgi-bin/cgi_fish_index";
		Map<String, String> param = new HashMap<String, String>();
		param.put("uIdx", uIdx);
		param.put("uinY", uinY);
		param.put("ownerId", uIdx);
		long time = System.currentTimeMillis() / 1000;
		param.put("farmTime", "" + time);
		String key = Signer.farmKey(time);
		param.put("farmKey", key);
		String info = postForm(url, param);
		JSONObject r = (info == null) ? null : new JSONObject(info);
		return r;
	}

	/**
	 * 种鱼
	 */
	public JSONObject plantFish(String uIdx, String uinY, String fId) throws JSONException {
		String url = "http://nc.qzone.qq.com/cgi-bin/cgi_fish_plant";
		Map<String, String> param = new HashMap<String, String>();
		param.put("uIdx", uIdx);
		param.put("uinY", uinY);
		param.put("fid", fId);
		long time = System.currentTimeMillis() / 1000;
		param.put("farmTime", "" + time);
		String key = Signer.farmKey(time);
		param.put("farmKey", key);
		String info = postForm(url, param);
		JSONObject r = (info == null) ? null : new JSONObject(info);
		return r;
	}

	/**
	 * 验证码
	 */
	public String getValidateMsg() {
		// Reads the pending verification code, which postForm consumes and clears on its next
		// request.
		return validateMsg;
	}

	public JSONArray getFriends() {
		return this.friends;
	}

	public JSONObject getStatus() {
		return this.statusInfo;
	}

}
