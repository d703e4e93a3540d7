/*
 * Client for the charging service's HTTP API. Each public method posts its arguments through call,
 * which returns the parsed JSON reply or throws. fill then copies the reply's top-level values
 * into a new entity by field name. getNearbyStation alone checks a state code, and it maps each
 * element of its list array the same way. No state is kept between calls; the target address is
 * read from WebServiceUtil.IP on every request, so a change applies to the next call.
 */
package com.welbebex.fscharge.webservice;

import com.welbebex.fscharge.entity.Account;
import com.welbebex.fscharge.entity.AnswerRuslt;
import com.welbebex.fscharge.entity.MainFrameInfo;
import com.welbebex.fscharge.entity.Overlay;
import com.welbebex.fscharge.entity.Pile;
import com.welbebex.fscharge.entity.StartChargeResult;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * The operator's web service: each call posts a UTF-8 form to WebServiceUtil.IP + its method name
 * and reads a JSON object back.
 */
public class CposWebService {
	/**
	 * The message of every failure to get a JSON answer; screens show their retry layout on it.
	 */
	public static final String ERROR_PAGE = "错误页面的标志啊";

	public MainFrameInfo getHome(String phone, String type, String token) throws Exception {
		return fill(call("getHome", "phone", phone, "type", type, "token", token), MainFrameInfo.class);
	}

	public AnswerRuslt updateAppVersion(String phone, String version, String token) throws Exception {
		return fill(call("updateAppVersion", "phone", phone, "version", version, "token", token), AnswerRuslt.class);
	}

	public List<Overlay> getNearbyStation(String keyWord, String lng, String lat, String typeKZTZ,
			String isKCJJ, String isBusinessModel, String isIdle, String selectLabels,
			String currentPage) throws Exception {
		JSONObject json = call("getNearbyStation", "keyWord", keyWord, "lng", lng, "lat", lat,
				"typeKZTZ", typeKZTZ, "isKCJJ", isKCJJ, "isBusinessModel", isBusinessModel,
				"isIdle", isIdle, "selectLabels", selectLabels, "currentPage", currentPage);
		// Only a state of "0" counts as success. Any other value, or a missing state, throws with
		// the reply's error text, which is empty when the reply has none.
		if (!"0".equals(json.optString("state"))) {
			throw new Exception(json.optString("error"));
		}
		// A successful reply without a list array throws a JSONException; an empty array yields an
		// empty list.
		JSONArray array = json.getJSONArray("list");
		List<Overlay> list = new ArrayList<Overlay>();
		for (int i = 0; i < array.length(); i++) {
			list.add(fill(array.getJSONObject(i), Overlay.class));
		}
		return list;
	}

	public Pile getPile(String gunCode, String token) throws Exception {
		return fill(call("getPile", "gunCode", gunCode, "token", token), Pile.class);
	}

	public AnswerRuslt getStartCharge(String phone, String gunCode, String token) throws Exception {
		return fill(call("getStartCharge", "phone", phone, "gunCode", gunCode, "token", token), AnswerRuslt.class);
	}

	public StartChargeResult startChargeResult(String phone, String orderNo, String token) throws Exception {
		return fill(call("startChargeResult", "phone", phone, "orderNo", orderNo, "token", token), StartChargeResult.class);
	}

	public AnswerRuslt getEndCharge(String phone, String orderNo, String token) throws Exception {
		return fill(call("getEndCharge", "phone", phone, "orderNo", orderNo, "token", token), AnswerRuslt.class);
	}

	public StartChargeResult EndChargeResult(String phone, String orderNo, String token) throws Exception {
		return fill(call("EndChargeResult", "phone", phone, "orderNo", orderNo, "token", token), StartChargeResult.class);
	}

	public Account login(String phone, String pwd) throws Exception {
		return fill(call("login", "phone", phone, "pwd", pwd), Account.class);
	}

	public AnswerRuslt sendSms(String phone, String type) throws Exception {
		return fill(call("sendSms", "phone", phone, "type", type), AnswerRuslt.class);
	}

	public AnswerRuslt chkValidateCode(String phone, String code, String token) throws Exception {
		return fill(call("chkValidateCode", "phone", phone, "code", code, "token", token), AnswerRuslt.class);
	}

	public Account forgetPwd(String uid, String pwd, String token) throws Exception {
		return fill(call("forgetPwd", "uid", uid, "pwd", pwd, "token", token), Account.class);
	}

	public AnswerRuslt recharge(String phone, String money, String token) throws Exception {
		return fill(call("recharge", "phone", phone, "money", money, "token", token), AnswerRuslt.class);
	}

	/**
	 * Posts the name/value pairs; HTTP 401 throws "401", any other failure throws ERROR_PAGE.
	 */
	private JSONObject call(String methodName, String... params) throws Exception {
		StringBuilder form = new StringBuilder();
		// Arguments are read as name/value pairs, and an odd count throws
		// ArrayIndexOutOfBoundsException. Names are sent as given; only values are URL-encoded,
		// and a null value is sent as empty. For example, ("phone", "138", "pwd", "a b") becomes
		// phone=138&pwd=a+b.
		for (int i = 0; i < params.length; i += 2) {
			form.append(i == 0 ? "" : "&").append(params[i]).append('=')
					.append(URLEncoder.encode(params[i + 1] == null ? "" : params[i + 1], "UTF-8"));
		}
		int code;
		String body;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(WebServiceUtil.IP + methodName).openConnection();
			// A connection not made within 5 s, or a read that stalls for 15 s, raises an
			// IOException, which surfaces as ERROR_PAGE.
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(15000);
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			code = conn.getResponseCode();
			// Only a 200 reply has its body read; every other status leaves body null.
			body = code == 200 ? read(conn.getInputStream()) : null;
			conn.disconnect();
		} catch (IOException e) {
			throw new Exception(ERROR_PAGE);
		}
		// This check comes before parsing, so a refused token surfaces with its own message
		// instead of ERROR_PAGE.
		if (code == 401) {
			throw new Exception("401");
		}
		try {
			// Parsing fails and becomes ERROR_PAGE for a null body from any status other than 200
			// or 401, and for a body that is not a JSON object.
			return new JSONObject(body);
		} catch (Exception e) {
			throw new Exception(ERROR_PAGE);
		}
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		// The loop ends when read returns -1. The bytes are decoded only once, at the end, so a
		// multi-byte UTF-8 character split across two reads stays whole.
		for (int n; (n = in.read(b)) > 0;) {
			buffer.write(b, 0, n);
		}
		in.close();
		return buffer.toString("UTF-8");
	}

	/**
	 * Fills each field of a new T from the JSON value of the same name: strings, ints and lists of
	 * strings.
	 */
	private static <T> T fill(JSONObject json, Class<T> type) throws Exception {
		// The entity type needs a no-argument constructor. Inherited fields are never filled,
		// because getDeclaredFields lists only the type's own fields.
		T entity = type.getDeclaredConstructor().newInstance();
		for (Field field : type.getDeclaredFields()) {
			String name = field.getName();
			// isNull is true for an absent key and for a JSON null alike, so either one leaves the
			// field at its default: 0 for an int, null otherwise.
			if (Modifier.isStatic(field.getModifiers()) || json.isNull(name)) {
				continue;
			}
			field.setAccessible(true);
			if (field.getType() == int.class) {
				// getInt also accepts a numeric string, so "5" and 5 both set 5; a non-numeric
				// value throws.
				field.setInt(entity, json.getInt(name));
			} else if (field.getType() == List.class) {
				JSONArray array = json.getJSONArray(name);
				List<String> list = new ArrayList<String>();
				for (int i = 0; i < array.length(); i++) {
					list.add(array.getString(i));
				}
				field.set(entity, list);
			} else {
				// Every other field is given a String, so a field of any other type, such as long,
				// boolean or a nested object, makes set throw.
				field.set(entity, json.getString(name));
			}
		}
		return entity;
	}
}
