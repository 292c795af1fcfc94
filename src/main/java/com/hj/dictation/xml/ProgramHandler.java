/*
 * Parses program records: each ProConst.PROELEMENT element becomes a Program, with the child
 * elements listed in ProConst.keyList stored through setValues.
 */
package com.hj.dictation.xml;

import com.hj.dictation.bean.Program;
import com.hj.dictation.bean.ProConst;

import java.util.List;

public class ProgramHandler extends RecordHandler<Program> {

	public ProgramHandler(List<Program> data) {
		super(data, ProConst.PROELEMENT, ProConst.keyList);
	}

	@Override
	Program newRecord() {
		return new Program();
	}

	@Override
	void setValue(Program record, String key, String value) {
		record.setValues(key, value);
	}
}
