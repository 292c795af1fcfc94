/*
 * Parses history records: each HistConst.ITEMELEMENT element becomes a History, with the child
 * elements named in HistConst.keyList set through setValues.
 */
package com.hj.dictation.xml;

import com.hj.dictation.bean.History;
import com.hj.dictation.bean.HistConst;

import java.util.List;

public class HistHandler extends RecordHandler<History> {

	public HistHandler(List<History> data) {
		super(data, HistConst.ITEMELEMENT, HistConst.keyList);
	}

	@Override
	History newRecord() {
		return new History();
	}

	@Override
	void setValue(History record, String key, String value) {
		record.setValues(key, value);
	}
}
