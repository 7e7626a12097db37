/*
 * Static calls to the server. Each one is a form-encoded POST, built by http_post, to the api_url
 * resource plus an action name. The specific methods fill a LinkedHashMap so the body keeps their
 * order, then parse the text reply as JSON or return it as it is. I/O failures become network
 * AppExceptions and bad JSON becomes json AppExceptions, so callers handle one checked type. The
 * calls block on the network; the login and update callers run them on their own threads.
 */
package com.zaltezo.app;

import android.content.Context;

import com.example.tobacco1.entity.LabelValueEntityList;
import com.zaltezo.bean.News;
import com.zaltezo.bean.NewsList;
import com.zaltezo.bean.User;
import com.zaltezo.tobacco.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 访问服务器的接口，服务器地址为字符串资源api_url
 */
public class ApiClient {
	private static final String UTF_8 = "UTF-8";

	/**
	 * 以表单提交参数，返回服务器的应答
	 */
	public static String http_post(Context appContext, String action, Map<String, Object> params) throws AppException {
		try {
			StringBuilder body = new StringBuilder();
			// A null map sends an empty body, still as a POST.
			if (params != null) {
				for (Map.Entry<String, Object> p : params.entrySet()) {
					if (body.length() > 0) {
						body.append('&');
					}
					// 空值以空串提交
					Object v = p.getValue() == null ? "" : p.getValue();
					// Keys are added as given and only values are URL-encoded in UTF-8, e.g.
					// account "a b" and pwd "x&y" become account=a+b&pwd=x%26y.
					body.append(p.getKey()).append('=').append(URLEncoder.encode(v.toString(), UTF_8));
				}
			}
			// The action is added with no separator, so the resource value must already end where
			// the action name belongs.
			URL url = new URL(appContext.getString(R.string.api_url) + action);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			// Connecting may take up to 10 seconds and each read up to 20; a timeout comes up as
			// an IOException and so as a network error.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes(UTF_8));
			out.close();
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream re = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			// Reads until read returns -1 at the end of the stream, and collects the whole reply
			// before decoding it as UTF-8.
			for (int n; (n = in.read(buf)) > 0;) {
				re.write(buf, 0, n);
			}
			in.close();
			return re.toString(UTF_8);
		} catch (IOException e) {
			// Also catches a malformed URL and an error status, which getInputStream reports as an
			// IOException.
			throw AppException.network(e);
		}
	}

	/**
	 * 登录：账号或密码错误时返回null
	 */
	public static User login(Context appContext, String account, String pwd) throws AppException {
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("account", account);
		params.put("pwd", pwd);
		try {
			JSONObject json = new JSONObject(http_post(appContext, "login", params));
			// A reply with no account key means the credentials were rejected and gives null; a
			// reply that is not JSON, or one with no name, throws instead.
			if (!json.has("account")) {
				return null;
			}
			return new User(json.getString("account"), json.getString("name"));
		} catch (JSONException e) {
			throw AppException.json(e);
		}
	}

	/**
	 * 扫描人员列表
	 */
	public static LabelValueEntityList getStaffList(Context appContext) throws AppException {
		try {
			return LabelValueEntityList.parseJson(http_post(appContext, "staff_list", null));
		} catch (JSONException e) {
			throw AppException.json(e);
		}
	}

	/**
	 * 上传一条扫描记录，成功时返回"1"
	 */
	public static String sendNews(Context appContext, News news) throws AppException {
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		// Null fields go out as empty strings and numbers as their toString text; the raw reply is
		// returned for the caller to compare.
		params.put("_id", news.get_id());
		params.put("login_name", news.getLogin_name());
		params.put("imsi", news.getImsi());
		params.put("provider", news.getProvider());
		params.put("lat", news.getLat());
		params.put("lng", news.getLng());
		params.put("bar_time", news.getBar_time());
		params.put("bar_cnt", news.getBar_cnt());
		params.put("cust_code", news.getCust_code());
		params.put("cust_name", news.getCust_name());
		params.put("up_time", news.getUp_time());
		params.put("lic_num", news.getLic_num());
		params.put("legal_person", news.getLegal_person());
		params.put("busi_tel", news.getBusi_tel());
		params.put("busi_addr", news.getBusi_addr());
		params.put("busi_yt", news.getBusi_yt());
		params.put("active_date", news.getActive_date());
		params.put("id_num", news.getId_num());
		params.put("init_cust_loc", news.getInit_cust_loc());
		return http_post(appContext, "news_add", params);
	}

	/**
	 * 校验初始化扫描口令："1"正确，"0"错误
	 */
	public static String checkScanPwd(Context appContext, String pwd) throws AppException {
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("pwd", pwd);
		return http_post(appContext, "scan_pwd", params);
	}

	/**
	 * 查询服务器上的扫描记录
	 * 
	 * @param sel1 扫描时间：0 全部, 1 本日, 2 本周, 3 本月
	 * @param sel3 排序方式，同DBManager.queryNews
	 */
	public static NewsList getNewsListByNet(Context appContext, int catalog, int pageIndex, int pageSize,
			int sel1, int sel2, int sel3, String staff, String cust_code, String cust_name, String lic_num)
			throws AppException {
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("pageIndex", pageIndex);
		params.put("pageSize", pageSize);
		params.put("sel1", sel1);
		params.put("sel2", sel2);
		params.put("sel3", sel3);
		params.put("staff", staff);
		params.put("cust_code", cust_code);
		params.put("cust_name", cust_name);
		params.put("lic_num", lic_num);
		try {
			// The same pageSize goes to the server and to NewsList.parseJson; null filter strings
			// are sent as empty values.
			return NewsList.parseJson(catalog, pageSize, http_post(appContext, "news_list", params));
		} catch (JSONException e) {
			throw AppException.json(e);
		}
	}

	/**
	 * 最新版本：code, name, url
	 */
	public static JSONObject checkVersion(Context appContext) throws AppException {
		try {
			// The whole object is returned; UpdateManager reads code, name and url from it.
			return new JSONObject(http_post(appContext, "version", null));
		} catch (JSONException e) {
			throw AppException.json(e);
		}
	}
}
