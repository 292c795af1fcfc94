/*
 * Parses ItemDetail records from ItemConst.ITEMELEMENT elements. The package-private constructor
 * lets a subclass choose another record element name but keep the same field keys.
 */
package com.hj.dictation.xml;

import com.hj.dictation.bean.ItemDetail;
import com.hj.dictation.bean.ItemConst;

import java.util.List;

public class ItemDetailHandler extends RecordHandler<ItemDetail> {

	public ItemDetailHandler(List<ItemDetail> data) {
		this(data, ItemConst.ITEMELEMENT);
	}

	ItemDetailHandler(List<ItemDetail> data, String element) {
		super(data, element, ItemConst.keyList);
	}

	@Override
	ItemDetail newRecord() {
		return new ItemDetail();
	}

	@Override
	void setValue(ItemDetail record, String key, String value) {
		record.setValue(key, value);
	}
}
