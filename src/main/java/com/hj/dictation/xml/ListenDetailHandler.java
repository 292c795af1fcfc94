/*
 * Reuses the ItemDetail parsing, but treats each ItemConst.LISTEN_ELEMENT element as one record.
 */
package com.hj.dictation.xml;

import com.hj.dictation.bean.ItemDetail;
import com.hj.dictation.bean.ItemConst;

import java.util.List;

/**
 * 听写详情：一条记录是一个ListenArticles元素
 */
public class ListenDetailHandler extends ItemDetailHandler {

	public ListenDetailHandler(List<ItemDetail> data) {
		super(data, ItemConst.LISTEN_ELEMENT);
	}
}
