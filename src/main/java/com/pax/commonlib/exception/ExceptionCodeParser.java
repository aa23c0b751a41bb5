package com.pax.commonlib.exception;

import android.content.Context;

import com.pax.commonlib.log.AppDebug;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ExceptionCodeParser {
	private static ExceptionCodeParser instance = null;
	/**
	 * Static, so every entry outlives instances; later XML loads and mapping calls overwrite
	 * entries with the same code.
	 */
	private static HashMap<Integer, String> codeMessages = new HashMap<Integer, String>();
	private static Context context = null;

	private void initDefaultMessages() {
		codeMessages.put(-131073, "通讯错误-连接失败");
		codeMessages.put(-131074, "通讯错误-发送失败");
		codeMessages.put(-131075, "通讯错误-接收失败");
		codeMessages.put(-131076, "通讯错误-拆链失败");
		codeMessages.put(-131077, "通讯错误-HTTP GET失败");
		codeMessages.put(-131078, "通讯错误-HTTP POST失败");
		codeMessages.put(-131079, "通讯错误-取消操作");
	}

	private ExceptionCodeParser() {
		initDefaultMessages();
	}

	/**
	 * Synchronized so concurrent first calls create a single instance; construction fills in the
	 * default messages.
	 */
	public static synchronized ExceptionCodeParser getInstance() {
		if (instance == null) {
			instance = new ExceptionCodeParser();
		}

		return instance;
	}

	/********************************
	 * Initial the instance and load code/message pairs from the asset exceptioncode_list.xml.
	 * The built-in simple Chinese messages stay unless the list replaces them.
	 * You may use {@link #setExceptionCodeToMsgMapping(HashMap)}
	 * to add customized messages.
	 * 
	 * @param context
	 *            android context
	 */
	public void init(Context context) {
		// Stored before loading because the static loadCodeList reads this field to open the asset
		// when no stream is given.
		this.context = context;
		loadCodeList(null);
	}

	/********************************
	 * Initial the instance and load code/message pairs from the given stream.
	 * If no stream is passed, the asset exceptioncode_list.xml is read instead.
	 * You may use {@link #setExceptionCodeToMsgMapping(HashMap)}
	 * to add customized messages.
	 * 
	 * @param context
	 *            android context
	 * @param exceptionCodeToMsgStream,
	 *            exception message list exceptioncode_list.xml
	 */
	public void init(Context context, InputStream exceptionCodeToMsgStream) {
		this.context = context;
		loadCodeList(exceptionCodeToMsgStream);
	}

	/********************************
	 * Add/replace/cover code/message pairs. The simple Chinese messages are compiled by default.
	 * you may call this function to add/replace/cover code/message pairs.
	 * 
	 * @param useMessageMap
	 *            new/replicated code/message pairs
	 */
	public void setExceptionCodeToMsgMapping(HashMap<Integer, String> useMessageMap) {
		if (useMessageMap != null) {
			// Codes already present are replaced; others are left as they are.
			for (Iterator<Map.Entry<Integer, String>> iter = useMessageMap.entrySet().iterator(); iter.hasNext();) {
				Map.Entry<Integer, String> entry = iter.next();
				codeMessages.put(entry.getKey(), entry.getValue());
			}
		}
	}

	/********************************
	 * return error message by the error code
	 * 
	 * @param errCode
	 *            error code
	 * @return error message
	 */
	public String code2String(int errCode) {
		String ret = codeMessages.get(errCode);
		// Unknown codes still yield text, so callers never get null back.
		if (ret == null)
			ret = "Undefined Error Code:(" + errCode + ")";

		return ret;
	}

	/********************************
	 * parse the xml stream.
	 * 
	 * @param exceptionCodeToMsgStream,
	 *            InputStream
	 */
	private static boolean loadCodeList(InputStream exceptionCodeToMsgStream) {
		DocumentBuilderFactory docFact = DocumentBuilderFactory.newInstance();
		try {
			// External entities are turned off so the list cannot pull in outside content; parsers
			// lacking the feature still proceed.
			docFact.setFeature("http://xml.org/sax/features/external-general-entities", false);
			docFact.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (Exception e) {
			// the parser does not support these features
		}
		InputStream is = exceptionCodeToMsgStream;
		if (is == null) {
			try {
				is = context.getAssets().open("exceptioncode_list.xml");
			} catch (Exception e) {
				AppDebug.w("ExceptionCodeParser", "open exceptioncode_list.xml failed!");
				// Without the asset, only the built-in and previously added messages remain.
				return false;
			}
		}

		try {
			DocumentBuilder docBuilder = docFact.newDocumentBuilder();
			Document doc = docBuilder.parse(is);
			Element roots = doc.getDocumentElement();
			NodeList sums = roots.getElementsByTagName("err");

			for (int i = 0; i < sums.getLength(); i++) {
				Element tele = (Element) sums.item(i);
				// The attribute is hex with an optional minus, so code="-10" becomes -16. A
				// malformed entry stops the loop, keeping entries already stored.
				Integer iCode = Integer.parseInt(tele.getAttribute("code"), 16);
				String message = tele.getAttribute("message");
				codeMessages.put(iCode, message);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		} finally {
			if (exceptionCodeToMsgStream == null) {
				try {
					is.close();
				} catch (Exception e) {
					// ignore close failure
				}
			}
		}

		return true;
	}

}
