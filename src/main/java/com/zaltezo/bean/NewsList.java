/*
 * Wraps a parsed batch of News records with the catalog and page size the caller passed in.
 * parseJson reads a JSON object, walks its data array, builds a News for each element and hands
 * the list and its size to the four-argument constructor. The no-argument constructor leaves an
 * empty list and zero counts.
 */
package com.zaltezo.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 文章列表实体类
 */
@SuppressWarnings("serial")
public class NewsList extends Entity {

	/**
	 * parseJson stores whatever catalog int it is given and does not check it against these
	 * values.
	 */
	public static final int CATALOG_ALL = 1;
	public static final int CATALOG_INTEGRATION = 2;
	public static final int CATALOG_SOFTWARE = 3;
	
	private int catalog;
	private int pageSize;
	/**
	 * Comes from the parsed element count, not from any server total: a data array of 3 gives 3.
	 */
	private int newsCount;
	private List<News> newslist = new ArrayList<News>();
	
	public int getCatalog() {
		return catalog;
	}

	public int getPageSize() {
		return pageSize;
	}

	public int getNewsCount() {
		return newsCount;
	}

	public List<News> getNewslist() {
		return newslist;
	}


	public static NewsList parseJson(int catalog,int pageSize,String json)throws JSONException{
		List<News> entityList = new ArrayList<News>();// 存放json数据后的存储实体类的一个集合
		JSONTokener jsonParser = new JSONTokener(json);
		// Throws ClassCastException if the top-level value is not an object, and JSONException if
		// data is missing or is not an array.
		JSONArray arr = ((JSONObject) jsonParser.nextValue()).getJSONArray("data");
		for (int i = 0; i < arr.length(); i++) {
			JSONObject obj = arr.getJSONObject(i);
			News e = new News();
			e.setUp_status(1);
			// Each key read here must be present or a JSONException ends the whole parse, so no
			// partial list is returned.
			e.setBusi_yt(obj.getString("busi_yt"));
			e.setCust_code(obj.getString("cust_code"));
			e.setLic_num(obj.getString("lic_num"));
			e.setProvider(obj.getString("provider"));
			e.setActive_date(obj.getString("active_date"));
			e.setLng(obj.getDouble("lng"));
			e.setId_num(obj.getString("id_num"));
			e.set_id(obj.getString("_id"));
			e.setLegal_person(obj.getString("legal_person"));
			e.setCust_name(obj.getString("cust_name"));
			e.setId(obj.getInt("id"));
			e.setBusi_tel(obj.getString("busi_tel"));
			e.setImsi(obj.getString("imsi"));
			e.setLat(obj.getDouble("lat"));
			e.setBar_time(obj.getString("bar_time"));

			entityList.add(e);
		}
		return new NewsList(catalog, pageSize, entityList.size(), entityList);
	}
	
	public NewsList() {
	}
	
	public NewsList(int catalog,int pageSize,int newsCount,List<News> newslist){
		this.catalog = catalog;
		this.pageSize = pageSize;
		this.newsCount = newsCount;
		// Keeps the caller's list reference, so later changes to that list show through
		// getNewslist.
		this.newslist = newslist;
	}

}
