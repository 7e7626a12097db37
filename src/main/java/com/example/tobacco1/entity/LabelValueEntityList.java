/*
 * Wraps a list of label/value entities and builds it in parseJson from JSON text shaped like
 * {"data":[{"value":...,"label":...},...]}.
 */
package com.example.tobacco1.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class LabelValueEntityList {
	private List<LabelValueEntity> entityList;

	public List<LabelValueEntity> getEntityList() {
		return entityList;
	}

	public void setEntityList(List<LabelValueEntity> entityList) {
		this.entityList = entityList;
	}
	
	public static LabelValueEntityList parseJson(String jsonStr) throws JSONException{
		List<LabelValueEntity> entityList = new ArrayList<LabelValueEntity>();
		JSONArray arr;
		JSONTokener jsonParser = new JSONTokener(jsonStr);
		// The cast expects the top-level JSON value to be an object; an array or a plain value
		// ends in ClassCastException.
		JSONObject result = (JSONObject) jsonParser.nextValue();
		
		 arr = result.getJSONArray("data");
		LabelValueEntity e ;
		for(int i=0;i<arr.length();i++){
			JSONObject item = arr.getJSONObject(i);
			// getString throws JSONException when a key is missing, so one incomplete item aborts
			// the whole parse and no list is returned.
			String value = item.getString("value");
			String label = item.getString("label");
			e = new LabelValueEntity();
			e.setLabel(label);
			e.setValue(value);
			entityList.add(e);
		}
		
		LabelValueEntityList re = new LabelValueEntityList();
		re.setEntityList(entityList);
		return re;
	}
	
	/**
	 * Parses a two-item sample whose values are 1234 and 12345.
	 */
	public static void main(String[] args) throws JSONException{
		String json = "{\"data\":[{\"value\":\"1234\",\"label\":\"label1234\"},{\"value\":\"12345\",\"label\":\"label12345\"}]}";
		new LabelValueEntityList();
		parseJson(json);
	}
}
