/*
 * Fetches the FAQ list with an HTTP POST and stores it locally. If the first request does not
 * succeed, it tries once more in English. run builds parameters through getInitReqData, and
 * process picks the endpoint from ABKCPMqttHelper.mqttType and posts the request.
 * parseResponseData then saves the returned list, stores the new FAQ key and preferences, and
 * refreshes or closes the FAQ screen. The controller's hasSaveFaq flag is cleared just before
 * saving and set back to true when run ends.
 */
package com.miraro.chatbot.core.handler;

import com.miraro.chatbot.FAQActivity;
import com.miraro.chatbot.controller.ElvaServiceController;
import com.miraro.chatbot.core.mqtt.NetMQTT;
import com.miraro.chatbot.data.ElvaData;
import com.miraro.chatbot.data.ElvaDbData;
import com.miraro.chatbot.mqtt.ABKCPMqtt;
import com.miraro.chatbot.mqtt.ABKCPMqttHelper;
import com.miraro.chatbot.utils.ABMobileUtil;
import com.miraro.chatbot.utils.ABMqttUtil;
import com.miraro.chatbot.utils.ABSharePreferenceUtil;
import com.miraro.chatbot.utils.CommonUtils;
import com.miraro.chatbot.utils.Constants;
import com.miraro.chatbot.utils.HttpURLData;
import com.miraro.chatbot.utils.Log;
import com.miraro.chatbot.view.ChatServiceActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SendRefreshFaqTask implements Runnable {
	
	/**
	 * Holds the user language read by getInitReqData; run later replaces it with its alias to
	 * decide whether an English retry is needed.
	 */
	private String language;

	@Override
	public void run() {
		try {
			Map<String, String> params = getInitReqData();
			boolean result = process(params);
			if(result) {
				return;
			}
			
			// Reached only when the first attempt returned false. Any alias other than "en"
			// re-sends the same parameters with l=en, so a failed "fr" request is tried once in
			// English, while a failed "en" request is not repeated.
			language = ABMobileUtil.getLanguageAlias(language);
			  if(!language.toLowerCase().equals("en")) {
				  	params.put("l", "en");
				  	result = process(params);
				    if(result) {
				    	return;
				    }
			  }
				
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs on every exit, including early returns and caught exceptions, so the false set
			// in parseResponseData never outlasts the task.
			ElvaServiceController.getInstance().hasSaveFaq = true;
		}
	}

	/**
	 * Also sets the language field, so it must run before run reads language.
	 */
	private Map<String, String> getInitReqData() {
		ElvaData manager = ElvaData.getInstance();
		language = manager.getUserLanguage();
		Map<String, String> params = new HashMap<String, String>();
		params.put("appid", ElvaServiceController.getInstance().getManufacturerInfo().getAppId());
		params.put("l", language);
		params.put("faqkey", manager.getFaqDbKey());
		params.put("sdkVersion", Constants.SDK_VERSION);
		return params;
	}

	private boolean process(Map<String, String> params) throws Exception {

		String url;
		// An mqttType of 0 or -1 reads the URL from ABKCPMqtt's static configuration, and any
		// other value reads it from NetMQTT; an empty result falls back to the built-in address.
		if (ABKCPMqttHelper.mqttType == 0 || ABKCPMqttHelper.mqttType == -1) {
			url = ABKCPMqtt.getFaqDataUrl();
		} else {
			url = NetMQTT.getFaqDataUrl();
		}
		
		if (CommonUtils.isEmpty(url)) {
			url = "https://faq.example/elva/api/faqs";
		}

		HttpURLData httpUrlData = new HttpURLData(url);
		httpUrlData.sendPostHttpRequest(params);
		return parseResponseData(httpUrlData.getResponseData());
	}
	

	/**
	 * Returns true when the server reports isrefresh "0" or when saveAllData succeeds. Returns
	 * false for an empty response or a failed save. A missing "isrefresh", "faqlist" or "faqkey"
	 * key makes getString or getJSONArray throw, and run catches it.
	 */
	private boolean parseResponseData(String responseData) throws Exception {
		boolean result = false;
		if (!CommonUtils.isEmpty(responseData)) {
			JSONObject jsonObject = new JSONObject(responseData);
			JSONArray msgs = null;
			if (jsonObject.has("msgs")) {
				msgs = jsonObject.optJSONArray("msgs");
				if (msgs.length() > 0) {
					ABMqttUtil.setMsgbot(msgs.toString());
				}
				Log.o().out1("Elva SendFaqTask msgs：" + msgs.toString());
			}
			if (!CommonUtils.isSame("0", jsonObject.getString("isrefresh"))) {
			
				JSONArray jsonFaqList = jsonObject.getJSONArray("faqlist");
				if (jsonFaqList != null) {
					// Marks the FAQ data as not saved while saveAllData rewrites it; run's finally
					// block sets it back to true.
					ElvaServiceController.getInstance().hasSaveFaq = false;
					result = new ElvaDbData().saveAllData(jsonFaqList);
					// The returned key is stored so the next request sends it as "faqkey".
					ElvaData.getInstance().setFaqDbKey(jsonObject.getString("faqkey"));
					// The saved language comes from the controller's user info, not from the "l"
					// value that was sent, so after an English retry it can differ from "en".
					String language = ElvaServiceController.getInstance().getUserInfo().getLanguage();
					ABSharePreferenceUtil.saveBoolean("isFirstInit", true);
					ABSharePreferenceUtil.saveSPString("sqliteFaqLanguage", language);
					FAQActivity faqActivity = ChatServiceActivity.getFaqActivity();
					if (faqActivity != null) {
						faqActivity.refreshShowMainView();
					}
				}
			} else {
				// Nothing to refresh: the loading dialog is closed, and returning true stops run
				// from retrying in English.
				FAQActivity faqActivity = ChatServiceActivity.getFaqActivity();
				if (faqActivity != null) {
					faqActivity.closeProgressLoadingDialog();
				}
				return true;
			}
		} else {
			// An empty response closes the dialog and falls through to false, which lets run retry
			// in English.
			FAQActivity faqActivity = ChatServiceActivity.getFaqActivity();
			if (faqActivity != null) {
				faqActivity.closeProgressLoadingDialog();
			}
		}
		return result;
	}
}
