/*
 * Fetches JSON over HTTP POST through HttpUtil and turns it into lists of ItemDetail, Program or
 * History with Gson. Each getter follows one pattern: a null response yields null, a JSON array is
 * parsed as a list, and on a syntax error the same text is retried as a single object wrapped in a
 * one-element list. getProgramDataFromJson runs that pattern on a string the caller already holds,
 * and no state is kept between calls.
 */
package com.hj.dictation.json;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.hj.dictation.bean.History;
import com.hj.dictation.bean.ItemDetail;
import com.hj.dictation.bean.Program;
import com.hj.utils.HttpUtil;
import com.hj.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class JsonProvider {

	private static final String TAG = "JsonParser";

	/**
	 * Shared by the three network getters, which hand a null result straight back to their callers
	 * as null.
	 */
	private static String getJson(String url, Map<String, String> params) {
		return HttpUtil.getStringUsePost(url, params);
	}

	/**
	 * 从网络上获取要听写的句子
	 * 
	 * @param url
	 *            地址
	 * @param params
	 *            参数
	 * @return 句子的Code、Id、句子明细
	 */
	public static List<ItemDetail> getItemData(String url, Map<String, String> params) {
		List<ItemDetail> data = new ArrayList<ItemDetail>();
		String json = getJson(url, params);
		if (json == null) {
			return null;
		}
		try {
			data = new Gson().fromJson(json, new TypeToken<List<ItemDetail>>() {
			}.getType());
		} catch (JsonSyntaxException e) {
			try {
				// Reached when the text is a lone object rather than an array; that object becomes
				// the only entry of the still-empty list created at the top.
				data.add(new Gson().fromJson(json, ItemDetail.class));
			} catch (JsonSyntaxException e2) {
				// If both parses fail, only the first exception is logged and the caller gets the
				// empty list, not null, so empty means unparsable data while null means no
				// response.
				LogUtil.e(TAG, e.toString());
			}
		}
		return data;
	}

	/**
	 * 从网络上获取听写类型
	 * 
	 * @param url
	 * @param params
	 * @return 听写分类，如“新概念英语第1册”
	 */
	public static List<Program> getProgramData(String url, Map<String, String> params) {
		List<Program> data = new ArrayList<Program>();
		String json = getJson(url, params);
		if (json == null) {
			return null;
		}
		try {
			data = new Gson().fromJson(json, new TypeToken<List<Program>>() {
			}.getType());
		} catch (JsonSyntaxException e) {
			try {
				data.add(new Gson().fromJson(json, Program.class));
			} catch (JsonSyntaxException e2) {
				LogUtil.e(TAG, e.toString());
			}
		}
		return data;
	}
	
	/**
	 * 从json中获取听写类型
	 * @param json  要转化的json
	 * @return 听写分类，如“新概念英语第1册”
	 */
	public static List<Program> getProgramDataFromJson(String json) {
		List<Program> data = new ArrayList<Program>();
		if (json == null) {
			return null;
		}
		try {
			data = new Gson().fromJson(json, new TypeToken<List<Program>>() {
			}.getType());
		} catch (JsonSyntaxException e) {
			try {
				data.add(new Gson().fromJson(json, Program.class));
			} catch (JsonSyntaxException e2) {
				LogUtil.e(TAG, e.toString());
			}
		}
		return data;
	}

	/**
	 * 从网络上获取历史记录
	 * 
	 * @param url
	 * @param params
	 * @return 历史记录
	 */
	public static List<History> getHistData(String url, Map<String, String> params) {
		List<History> data = new ArrayList<History>();
		String json = getJson(url, params);
		if (json == null) {
			return null;
		}
		try {
			data = new Gson().fromJson(json, new TypeToken<List<History>>() {
			}.getType());
		} catch (JsonSyntaxException e) {
			try {
				data.add(new Gson().fromJson(json, History.class));
			} catch (JsonSyntaxException e2) {
				LogUtil.e(TAG, e.toString());
			}
		}
		return data;
	}
}
