/*
 * Fetches XML from a URL with an HTTP POST and turns it into lists of ItemDetail, Program or
 * History records with a SAX parser. Each getter first calls getXML, skips parsing when the text
 * is blank, and otherwise hands it to a matching parse method. Each parse method builds its own
 * reader, gives an empty list to a content handler, and returns that same list once the parse
 * ends. Getters and parsers report no results and no errors as null, so callers must null-check.
 * No state is shared between calls except the log tag.
 */
package com.hj.dictation.xml;

import com.hj.dictation.bean.History;
import com.hj.dictation.bean.ItemDetail;
import com.hj.dictation.bean.Program;
import com.hj.utils.HttpUtil;
import com.hj.utils.LogUtil;
import com.hj.utils.StringUtil;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class XMLParser {
	
	/**
	 * Log tag for every message written by this class.
	 */
	private static final String TAG = "XMLParser";
	
	/**
	 * 获取ItemDetail的数据
	 */
	private List<ItemDetail> getItemData(String url, Map<String, String> pair){
		// Null when no XML arrives or the parse fails; a document with no items gives an empty list.
		List<ItemDetail> data = new ArrayList<ItemDetail>(); //存储结果

		String xml = getXML(url, pair);
		// A blank response returns null without building a parser.
		if(!StringUtil.isBlank(xml)){
			LogUtil.d(TAG, "InitXML->getItemData()->开始解析xml");
			data = parseItemData(xml);
		}else{
			LogUtil.e(TAG, "没有获取到xml，直接返回null给上层");
			data = null;
		}	
		
		return data;
	}
	
	/**
	 * 解析ItemDetail的数据
	 */
	private List<ItemDetail> parseItemData(String xml) {
		// A new factory and reader are made per call, so no parser state carries over between
		// calls.
		SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();      
		XMLReader xmlReader;                        
		List<ItemDetail> data = new ArrayList<ItemDetail>();
		try {
			xmlReader = saxParserFactory.newSAXParser().getXMLReader();
			// These two SAX features keep the reader from resolving external general and parameter
			// entities while parsing.
			xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			// The handler is given the same list that is returned below, so whatever it collects
			// during the parse ends up in data.
			ItemDetailHandler itemDetailHandler = new ItemDetailHandler(data);   
            xmlReader.setContentHandler(itemDetailHandler);                   
            // The XML is read as a character stream from the in-memory string, so no byte decoding
            // is applied to it.
            xmlReader.parse(new InputSource(new StringReader(xml)));              
		} catch (Exception e) {
			LogUtil.e(TAG, "initXML->parse->xml解析失败，返回null，错误信息:" + e.toString());
			e.printStackTrace();
			// Any failure, including one midway through the document, throws away whatever was
			// collected so far and returns null instead of a partial list.
			data = null; 
		} 
		return data;
	}
	
	/**
	 * 获取ListenDetail的数据
	 */
	public List<ItemDetail> getListenItemData(String url, Map<String, String> pair){
		// Null when no XML arrives or the parse fails; a document with nothing matched gives an
		// empty list.
		List<ItemDetail> data = new ArrayList<ItemDetail>(); //存储结果

		String xml = getXML(url, pair);
		if(!StringUtil.isBlank(xml)){
			LogUtil.d(TAG, "InitXML->getListenItemData()->开始解析xml");
			data = parseListenItemData(xml);
		}else{
			LogUtil.e(TAG, "没有获取到xml，直接返回null给上层");
			data = null;
		}	
		
		return data;
	}
	
	/**
	 * 解析Listen_detail的数据
	 */
	private List<ItemDetail> parseListenItemData(String xml) {
		SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();      
		XMLReader xmlReader;                        
		List<ItemDetail> data = new ArrayList<ItemDetail>();
		try {
			xmlReader = saxParserFactory.newSAXParser().getXMLReader();
			xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			// Same steps as parseItemData, but with a handler for the listen-detail layout.
			ListenDetailHandler listenDetailHandler = new ListenDetailHandler(data); 
            xmlReader.setContentHandler(listenDetailHandler);                   
            xmlReader.parse(new InputSource(new StringReader(xml)));              
		} catch (Exception e) {
			LogUtil.e(TAG, "initXML->parse->xml解析失败，返回null，错误信息:" + e.toString());
			e.printStackTrace();
			data = null; 
		} 
		return data;
	}
	
	/**
	 * 获取Program的数据
	 */
	public List<Program> getProgramData(String url, Map<String, String> pair){
		// Same contract: null when nothing was fetched or parsing failed.
		List<Program> data = new ArrayList<Program>(); //存储结果

		// A blank or failed fetch leads straight to the null branch below.
		String xml = getXML(url, pair);
		if(!StringUtil.isBlank(xml)){
			LogUtil.d(TAG, "InitXML->getProgramData()->开始解析xml");
			data = parseProgramData(xml);
		}else{
			LogUtil.e(TAG, "没有获取到xml，直接返回null给上层");
			data = null;
		}	
		
		return data;
	}
	
	/**
	 * 解析Program的数据
	 */
	private List<Program> parseProgramData(String xml){
		SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();      
		XMLReader xmlReader;                        
		List<Program> data = new ArrayList<Program>();
		try {
			xmlReader = saxParserFactory.newSAXParser().getXMLReader();
			xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			// Program records are gathered into data by this handler while the parse runs.
			ProgramHandler programHandler = new ProgramHandler(data);   
            xmlReader.setContentHandler(programHandler);                   
            xmlReader.parse(new InputSource(new StringReader(xml)));              
		} catch (Exception e) {
			LogUtil.e(TAG, "initXML->parse->xml解析失败，错误信息:" + e.toString());
			e.printStackTrace();
			// Partial Program results are dropped on failure.
			data = null; 
		} 
		return data;
	}
	
	/**
	 * 获得History的数据
	 */
	public List<History> getHistData(String url, Map<String, String> pair){
		// Same contract: null when nothing was fetched or parsing failed.
		List<History> data = new ArrayList<History>(); //存储结果

		String xml = getXML(url, pair);
		if(!StringUtil.isBlank(xml)){
			LogUtil.d(TAG, "InitXML->getHistData()->开始解析xml");
			data = parseHistData(xml);
		}else{
			LogUtil.e(TAG, "没有获取到xml，直接返回null给上层");
			data = null;
		}	
		
		return data;
	}
	
	/**
	 * 解析History的数据
	 */
	private List<History> parseHistData(String xml) {
		SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();      
		XMLReader xmlReader;                        
		List<History> data = new ArrayList<History>();
		try {
			xmlReader = saxParserFactory.newSAXParser().getXMLReader();
			xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			// History entries are collected by this handler into the list returned below.
			HistHandler histHandler = new HistHandler(data);   
            xmlReader.setContentHandler(histHandler);                   
            xmlReader.parse(new InputSource(new StringReader(xml)));		
		} catch (Exception e) {
			LogUtil.e(TAG, "initXML->parse->xml解析失败，错误信息:" + e.toString());
			e.printStackTrace();
			// On a parse failure null replaces any History entries already added.
			data = null;
		} 
		return data;
	}
	
	/**
	 * 获取XML格式的数据
	 * @return 网络中的XML字符串
	 */
	private String getXML(String url, Map<String, String> pair){
		// Any exception from the POST request is logged and swallowed, and null is then returned
		// in place of the XML, so the getters return null.
		String input = null;
		try {
			// The URL and the key/value map go unchanged to the POST helper, and its string result
			// is returned as is.
			input = HttpUtil.getStringUsePost(url, pair);
		} catch (Exception e) {
			LogUtil.e(TAG, "Exception错误:" + e.toString());
		}
		return input;
	}
}
