/*
 * Makes blocking HTTP calls for the app: form POSTs through Apache HttpClient, GETs and raw-body
 * POSTs through URLConnection, and a download saved to storage through FileUtil. getStringUsePost
 * uses getInputStreamUsePost, which uses getParamsList to build the form. downloadFile uses
 * getInputStreamWithoutParams, and getDataFromNetwork uses readInputStream. Most methods log
 * failures and turn them into null, empty or partial text, or -1. getDataFromNetwork declares its
 * exceptions and passes them to the caller. No state is kept between calls.
 */
package com.hj.utils;

import android.content.Context;

import com.hujiang.widget.registration.RegConst;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

/**
 * HttpClient 操作
 * 
 */
public class HttpUtil {
    private final static String TAG = "HttpUtil";



    /**
     * Posts paramsMap as a UTF-8 form and joins the reply lines with their line breaks removed, so
     * "a\nb" becomes "ab". Returns null when no stream comes back, which happens on a non-200
     * status or a request error. A read error partway through returns the text read so far. The
     * reader decodes with the platform default charset.
     */
    public static String getStringUsePost(String url, Map<String, String> paramsMap) {
        String resultStr = null;
        InputStream stream = getInputStreamUsePost(url, paramsMap);
        if (stream != null) {
            StringBuffer jsonString = new StringBuffer();
            BufferedReader bufReader = new BufferedReader(new InputStreamReader(stream));
            String inputLine = "";
            try {
                while ((inputLine = bufReader.readLine()) != null) {
                    jsonString.append(inputLine);
                }
            } catch (IOException e) {
                LogUtil.e(TAG, e.toString());
            }
            // Closing the reader also closes the response stream; a failure here is ignored
            // because the text is already collected.
            try {
                bufReader.close();
            } catch (IOException e) {
            }
            resultStr = jsonString.toString();
        }
        return resultStr;
    }

    /**
     * 获取json
     * 
     * @param urlStr url url
     * @return String 返回请求后取到的数据
     */
    public static String getStringWithoutParams(String urlStr)
    {
    	// Sends a GET and joins the reply lines without line breaks. Any exception is printed and
    	// the text read so far is returned, so the result is never null but may be empty or cut
    	// short. UpdateApk.ifUpdate parses this value as JSON.
    	StringBuffer sb = new StringBuffer();
		String line = null;
		BufferedReader buffer = null;
		try {
			// 创建一个url对象
			URL url = new URL(urlStr);
			// 创建一个Http连接
			HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
			//使用IO流获取数据
			urlConn.setConnectTimeout(5000);//5s
			urlConn.setReadTimeout(10000);//10s
			buffer = new BufferedReader(new InputStreamReader(urlConn.getInputStream()));
			while ((line = buffer.readLine()) != null) {
				sb.append(line);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				buffer.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
    }
    
    
    /**
     * Returns 0 when FileUtil.write2SDFromInput yields a file. It returns -1 when the URL gives no
     * stream, when the write yields null, or when an exception occurs. An existing file at the
     * APP_ROOT_PATH-based path is deleted first, so the download replaces it.
     */
    public static int downloadFile(String fullPath, String fileDir, String fileName){
    	int result = -1;
    	InputStream inputstream = null;
    	File retFile = null;
    	try {
    		if(FileUtil.isFileExist(fileDir, fileName)){
    			File oFile = new File(FileUtil.getFilePath(Const.APP_ROOT_PATH, fileDir, fileName));
        		oFile.delete();
    		}
    		inputstream = getInputStreamWithoutParams(fullPath);
            LogUtil.d(TAG, "downFile()->urlStr:" + fullPath);
            if (inputstream == null) {
            	LogUtil.e(TAG, "downFile()->inputstream null");
                return result;
            }
            retFile = FileUtil.write2SDFromInput(fileDir, fileName, inputstream);
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			try {
				inputstream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
        if (retFile == null) {
            return result;
        } else {
        	result = 0;
        }
		return result;
    }

    /**
     * <BR>
     * [功能描述] 发送统计<BR>
     * [功能详细描述]<BR>
     * 
     * @param ctx 上下文
     * @return success返回信息，fail返回"0"
     */
    public static String sendTongJi(Context ctx) {
        // The result is whatever getStringUsePost returns, including null after a non-200 reply or
        // request error. "0" remains only when that call throws.
        String reuslt = "0";
        String phoneName = Utils.getSystemInfo();
        if (StringUtil.isBlank(phoneName)) {
            phoneName = "NULL";
        }
        String mac = Utils.getLocalMacAddress(ctx);
        // A MAC of 14 or more characters is cut to its first 14. A shorter or blank value is sent
        // as "NULL", as a blank phone name is.
        if (!StringUtil.isBlank(mac) && (mac.length() >= 14)) {
            mac = mac.substring(0, 14);
        } else {
            mac = "NULL";
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("user", StringUtil.isBlank(RegConst.userName) ? "" : RegConst.userName);
        params.put("userid", StringUtil.isBlank(RegConst.userId) ? "" : RegConst.userId);
        params.put("phonename", phoneName);
        params.put("mac", mac);
        params.put("apptype", Const.APPTYPE);
        params.put("ostype", "1");
        params.put("source", Const.SOURCE);
        params.put("nettype", Utils.isWLAN(ctx) ? "1" : "2");

        try {
            reuslt = getStringUsePost(Const.TONGJI_URL, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return reuslt;
    }

    /**
     * 执行HttpPost
     * 
     * @param url url
     * @param paramsMap pamerMap
     * @return InputStream 网络数据流
     */
    private static InputStream getInputStreamUsePost(String url, Map<String, String> paramsMap) {
        // Creates a new DefaultHttpClient for each call. Only status 200 returns the entity
        // stream, which the caller must read and close. Any other status, or a logged encoding,
        // protocol or I/O error, gives null.
        InputStream responseContent = null;

        HttpPost httpPost = new HttpPost(url);

        List<NameValuePair> params = getParamsList(paramsMap);
        try {
            HttpEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
            httpPost.setEntity(entity);

            HttpClient httpClient = new DefaultHttpClient();
            HttpResponse response = httpClient.execute(httpPost);

            if (response.getStatusLine().getStatusCode() == 200) {
                responseContent = response.getEntity().getContent();
            }

        } catch (UnsupportedEncodingException e) {
            LogUtil.e(TAG, e.toString());
        } catch (ClientProtocolException e) {
        	LogUtil.e(TAG, e.toString());
        } catch (IOException e) {
        	LogUtil.e(TAG, e.toString());
        }
        return responseContent;
    }
    
    /**
	 * 获取流
	 * 
	 * @param urlLink
	 * @return InputStream
	 */
	private static InputStream getInputStreamWithoutParams(String urlLink) {
		// Uses default URLConnection settings with no timeouts. A blank or malformed URL gives
		// null, and so does an I/O error, which for HTTP includes an error status.
		InputStream is = null;
		if (!StringUtil.isBlank(urlLink)) {
			URL url;
			try {
				url = new URL(urlLink);
				URLConnection con = url.openConnection();
				is = con.getInputStream();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return is;
	}

    /**
     * 创建一个map，并且添加post请求参数列表
     * 
     * @param paramsMap pamerMap
     * @return List<NameValuePair> List集合
     */
    private static List<NameValuePair> getParamsList(Map<String, String> paramsMap) {
        // Copies entries in the map's iteration order, which is unspecified for a HashMap. A null
        // or empty map gives null, not an empty list.
        List<NameValuePair> params = null;
        if (paramsMap == null || paramsMap.size() == 0) {
            return null;
        }
        params = new ArrayList<NameValuePair>();
        Iterator<?> iterator = paramsMap.entrySet().iterator();
        while (iterator.hasNext()) {
            @SuppressWarnings("rawtypes")
            Map.Entry mapEntry = (Map.Entry) iterator.next();
            params.add(new BasicNameValuePair((String) mapEntry.getKey(), (String) mapEntry
                    .getValue()));
        }

        return params;
    }

	/**
	 * 获取网络数据
	 * 
	 * @param strUrl
	 * @param postBody
	 * @return String
	 * @throws Exception
	 */
	public static String getDataFromNetwork(String strUrl, String postBody)
			throws Exception {
		URL url = new URL(strUrl);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setDoOutput(true);
		conn.setDoInput(true);
		// Timeouts take effect only when set before connect(), which is why they come first.
		conn.setConnectTimeout(5000);// 放在前面
		conn.setReadTimeout(5000); // 放在前面
		conn.setRequestMethod("POST");
		conn.setUseCaches(false);
		conn.setInstanceFollowRedirects(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		conn.connect();

		// Send request
		DataOutputStream out = new DataOutputStream(conn.getOutputStream());
		// writeBytes keeps only the low eight bits of each char, so postBody must already be
		// URL-encoded ASCII text.
		out.writeBytes(postBody);
		out.flush();
		out.close();

		// Get Response
		byte[] data = readInputStream(conn.getInputStream());
		// The reply bytes are decoded with the platform default charset.
		String dataString = new String(data);

		conn.disconnect();
		return dataString;
	}

	/**
	 * 读取流
	 * 
	 * @param inStream
	 * @throws Exception
	 *             byte[]
	 */
	private static byte[] readInputStream(InputStream inStream) throws Exception {
		// Reads 16 KB chunks into memory until read returns -1, then closes the input stream. An
		// empty stream gives an empty array. Closing a ByteArrayOutputStream has no effect, so
		// toByteArray still works afterwards.
		ByteArrayOutputStream outSteam = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024 * 16];
		int len = -1;
		while ((len = inStream.read(buffer)) != -1) {
			outSteam.write(buffer, 0, len);
		}
		outSteam.close();
		inStream.close();
		return outSteam.toByteArray();
	}
}
