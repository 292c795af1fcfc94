/*
 * SAX handler base that adds one object per record element to the caller's list. startElement
 * opens a record or a field, characters buffers the field text, and endElement stores the field or
 * appends the finished record. Subclasses only create records and set fields.
 */
package com.hj.dictation.xml;

import java.util.Arrays;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 解析一条条记录：每条记录是一个名为element的元素，其子元素名在keyList里的就是字段
 */
abstract class RecordHandler<T> extends DefaultHandler {

	private List<T> data;
	private String element;
	private List<String> keys;
	private T current;
	private String key;
	private StringBuilder text = new StringBuilder();

	RecordHandler(List<T> data, String element, String[] keyList) {
		this.data = data;
		this.element = element;
		// A linear list lookup per element, which suits short key lists.
		this.keys = Arrays.asList(keyList);
	}

	/** 新建一条记录 */
	abstract T newRecord();

	/** 给记录的一个字段赋值 */
	abstract void setValue(T record, String key, String value);

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		if (element.equals(qName)) {
			current = newRecord();
		} else if (current != null && keys.contains(qName)) {
			key = qName;
			// Cleared per field so text from the previous field does not carry over.
			text.setLength(0);
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		// 一段文字可能分几次传进来
		if (key != null)
			text.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		// Inside a record, <Title>a</Title> leads to setValue(current, "Title", "a").
		if (key != null && key.equals(qName)) {
			setValue(current, key, text.toString());
			key = null;
		} else if (current != null && element.equals(qName)) {
			data.add(current);
			// Resetting current makes stray field tags between records get ignored.
			current = null;
		}
	}
}
