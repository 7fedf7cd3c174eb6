/*
 * Singleton that holds chat connection state and server endpoints, sends commands to the server
 * and routes incoming responses. connect and reConnect set ABKCPMqttHelper.mqttType to 1 and ask
 * NetMQTT to connect; startConnect builds topic info, registers publish topics and opens a
 * connection through ABKCPMqttHelper. Sent commands are kept in the static sendList by command
 * name, and onResponse finds the entry by the incoming "cmd", passes it the response, then removes
 * it. URLs, host and port live in static fields with static setters, so other code such as
 * SendRefreshFaqTask reads them without an instance.
 */
package com.miraro.chatbot.mqtt;

import android.app.Activity;

import com.miraro.chatbot.ChatMainActivity;
import com.miraro.chatbot.ChatMainFragment;
import com.miraro.chatbot.controller.ElvaServiceController;
import com.miraro.chatbot.core.mqtt.NetMQTT;
import com.miraro.chatbot.core.mqtt.ResponseData;
import com.miraro.chatbot.core.mqtt.TopicInfo;
import com.miraro.chatbot.data.ElvaData;
import com.miraro.chatbot.net.AbstractMsgCommand;
import com.miraro.chatbot.net.command.CBLoginCommand;
import com.miraro.chatbot.net.command.CBLogoutCommand;
import com.miraro.chatbot.utils.ABJsonUtil;
import com.miraro.chatbot.utils.ABMqttUtil;
import com.miraro.chatbot.utils.CommonUtils;
import com.miraro.chatbot.utils.Log;
import com.miraro.chatbot.view.ChatServiceActivity;

import java.util.HashMap;
import java.util.Map;

public class ABKCPMqtt {

	/**
	 * Keyed by command name, so a second pending command with the same name replaces the first; an
	 * entry is removed once its response is handled.
	 */
	private static Map<String, AbstractMsgCommand> sendList = new HashMap<String, AbstractMsgCommand>();
	public static boolean isReceiveEvaluationInfo;

	/**
	 * While false, sendToServer drops every command except login; connect, reConnect and
	 * disconnect all reset it to false.
	 */
	public static boolean connected = false;

	private boolean vipChat;

	/**
	 * Host and port defaults; startConnect also falls back to the same values when the setters
	 * leave an empty host or port 0.
	 */
	private static int mPort = 1883;
	private static String mKcpIp = "203.0.113.10";
	private boolean isInited;

	private TopicInfo topicInfo;
	private static boolean isReward = false; // 记录是否奖励过积分

	/**
	 * While true, reConnect issues no new connection request; startConnect sets it after a
	 * reconnect attempt.
	 */
	private static boolean reConnectStarted;

	/**
	 * Base address for the FAQ page URLs built in getFAQUrl.
	 */
	private static String showUrl = "https://help.example/elva/mFAQ/show.aspx";
	private static String uploadUrl = "";
	private static String uploadpingUrl = "";
	private static String uploadpingCallbackUrl = "";
	private static String forumUrl = "";
	private static String forumBestUrl = "";
	private static String apiDomain = "";
	private static String vipChatDomain = "";
	/**
	 * Empty until setFaqDataUrl is called; SendRefreshFaqTask uses its own built-in address while
	 * this is empty.
	 */
	private static String faqDataUrl = "";
	private static String faqYYDataUrl = "";
	private static String faqDataUrlForm = "";
	private static String logUrl = "";

	/**
	 * The instance is created when this holder class is first loaded, on the first getInstance
	 * call, and JVM class initialisation makes that happen once.
	 */
	private static class LazyHolder {
		private static final ABKCPMqtt instance = new ABKCPMqtt();
	}

	private ABKCPMqtt() {
	}

	public static synchronized ABKCPMqtt getInstance() {
		return LazyHolder.instance;
	}

	/**
	 * sendLoginCommand does nothing until this has been called.
	 */
	public void init() {
		isInited = true;
	}

	/**
	 * Does nothing when no chat activity exists or the network is unavailable. Otherwise it keeps
	 * vipChat for later login parameters, marks the state as disconnected and requests a NetMQTT
	 * connection.
	 */
	public void connect(boolean vipChat) {
		Activity activity = ChatServiceActivity.getActivity();
		if (activity != null) {
			boolean checkNetwork = ABMqttUtil.isNetworkAvailable(activity);
			if (checkNetwork) {
				this.vipChat = vipChat;
				ABKCPMqttHelper.mqttType = 1;
				connected = false;
				getInstance().sendNetMqttConnReq();
			}
		}
	}

	/**
	 * Unlike connect, this skips the activity and network checks, and it updates vipChat even when
	 * a reconnect is already in progress.
	 */
	public void reConnect(boolean vipChat) {
		this.vipChat = vipChat;
		if (!isReConnectStarted()) {
			ABKCPMqttHelper.mqttType = 1;
			connected = false;
			getInstance().sendNetMqttConnReq();
		}
	}

	/**
	 * Resets mqttType and the local-welcome-text flag before the connected check, so both change
	 * even when it returns early. The topic owner is the device id when useDeviceId is set;
	 * otherwise it is the user id, or the device id when the user id is null or empty.
	 */
	private void startConnect(boolean isReconnect) {
		ABKCPMqttHelper.mqttType = -1;
		ABMqttUtil.setUseLocalWelcomeText(false);

		if (connected) {
			return;
		}
		String appId = ElvaServiceController.getInstance().getManufacturerInfo().getAppId();
		String deviceUserId = ElvaServiceController.getInstance().getUserInfo().getUserId();
		if (deviceUserId == null || deviceUserId.equals("")) {
			deviceUserId = ElvaServiceController.getInstance().getDeviceInfo().getDeviceId();
		}
		if (ElvaServiceController.getInstance().useDeviceId) {
			topicInfo = new TopicInfo(ElvaServiceController.getInstance().getDeviceInfo().getDeviceId(), appId);
		} else {
			topicInfo = new TopicInfo(deviceUserId, appId);
		}

		String kcpIp = getKcpIp();
		if (CommonUtils.isEmpty(kcpIp)) {
			kcpIp = "203.0.113.10";
		}
		int port = getPort();
		if (port == 0) {
			port = 1883;
		}

		try {
			// Order: the status task starts, a publish topic is added for each suffix in strs (for
			// example client normal topic + "/login"), then the connection opens. An exception is
			// printed and leaves reConnectStarted unchanged.
			ABKCPMqttHelper.getInstance().startRunConnStatusTask();
			for (String topic : strs) {
				ABKCPMqttHelper.getInstance().kcpMqttAddPubTopics(topicInfo.getClientNormalTopic() + topic);
			}
			ABKCPMqttHelper.getInstance().kcpMqttConnection(appId, topicInfo.getClientSubTopic(), kcpIp, port);
			ABMqttUtil.setLocalWelcomeText(vipChat, isReconnect);
			if (isReconnect) {
				setReConnectStarted(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Suffixes appended to the client normal topic to form the publish topics.
	 */
	private String[] strs = { 
			"/login", 
			"/logout",
		    "/alice.message.chat",
		    "/alice.faq.like",
		    "/chat.private",
		    "/alice.chat.evaluate",
		    "/points.read.balance",
		    "/points.send.reward", 
		    "/alice.chat.read" 
	        };

	/**
	 * A null login parameter map sends nothing. The command is stored under its name so that
	 * responseLogin can find it when the "login" response arrives.
	 */
	public void sendLoginCommand() {
		if (!isInited) {
			return;
		}
		Map<String, Object> param = ABMqttUtil.getLoginCommand(vipChat);
		if (param != null) {
			AbstractMsgCommand command=new CBLoginCommand(param);
			sendToServer(command);
			sendList.put(command.getCommandName(), command);
		}
	}

	public void logout() {
		Activity activity = ChatServiceActivity.getActivity();
		if (activity != null) {
			boolean checkNetwork = ABMqttUtil.isNetworkAvailable(activity);
			if (checkNetwork) {
				disconnect();
			}
		}
	}

	/**
	 * With no topicInfo, because startConnect never ran, only the flag is cleared.
	 */
	private void disconnect() {
		connected = false;
		if (topicInfo != null) {
			ABKCPMqttHelper.getInstance().cancelRunConnStatusTask();
			ABKCPMqttHelper.getInstance().kcpMqttLogout(topicInfo.getClientNormalTopic(),
					topicInfo.getClientNormalTopic());
		}
	}

	/**
	 * Login commands skip the connected check; every other command is dropped silently while
	 * disconnected. topicInfo must already be set. The publish topic is the client normal topic +
	 * "/" + the command name.
	 */
	public void sendToServer(AbstractMsgCommand command) {
		if (command instanceof CBLoginCommand || connected) {
			String msg = ABJsonUtil.getGameInfoJson(command.getParam());
			Log.o().out1("Elva kcp sendToServer topic:" + topicInfo.getClientNormalTopic() + "/" + command.getCommandName());
			Log.o().out1("Elva kcp sendToServer json:" + msg);
			ABKCPMqttHelper.getInstance().kcpMqttSendMsg(topicInfo.getClientNormalTopic() + "/" + command.getCommandName(), msg);
		}
	}

	/**
	 * Logout commands are not stored, because onResponse handles "logout" by calling logout()
	 * instead of looking it up in sendList.
	 */
	public void addToSendList(AbstractMsgCommand command) {
		if (command instanceof CBLogoutCommand) {

		} else {
			sendList.put(command.getCommandName(), command);
		}
	}

	/**
	 * Routes commands only when a chat activity or fragment exists. Without either, only
	 * "alice.message.complete" and "logout" are acted on, and both call logout. Push commands go
	 * to ABMqttUtil with both views, and unmatched commands go to responseOtherMsg.
	 */
	public void onResponse(Map<String, Object> result) {
		ChatMainActivity chatActivity = ChatServiceActivity.getChatActivity();
		ChatMainFragment chatFragment = ChatServiceActivity.getChatFragment();
		if (result != null && (chatActivity != null || chatFragment != null)) {
			ResponseData responseData = (ResponseData) result.get("params");
			String cmd = (String) result.get("cmd");
			switch (cmd) {
			case "login":
				responseLogin(cmd, responseData);
				break;
			case "pushOverflagChat":
				ABMqttUtil.responsePushOverflagChat(chatActivity, chatFragment, responseData);
				break;
			case "pushFormChat":
				ABMqttUtil.responsePushFormChat(chatActivity, chatFragment, responseData);
				break;
			case "pushChat":
				ABMqttUtil.responsePushChat(chatActivity, chatFragment, responseData);
				break;
			case "points.read.balance":
				responseReadBalance(cmd, responseData);
				break;
			case "points.send.reward":
				responsePointsSendReward(cmd, responseData);
				break;
			case "logout":
				logout();
				break;
			default:
				responseOtherMsg(cmd, responseData);
				break;
			}

		} else {
			if (result != null) {
				String cmd = (String) result.get("cmd");
				if (cmd.equals("alice.message.complete") || cmd.equals("logout")) {
					logout();
				}
			}
		}
	}

	/**
	 * Passes the response to the pending command with this name, then removes it; a response with
	 * no pending command is ignored. The two methods below follow the same steps.
	 */
	private void responseLogin(String cmd, ResponseData responseData) {
		AbstractMsgCommand command = sendList.get(cmd);
		if (command != null) {
			command.handleResponse(responseData);
			sendList.remove(cmd);
		}
	}

	private void responseReadBalance(String cmd, ResponseData responseData) {
		AbstractMsgCommand command = sendList.get(cmd);
		if (command != null) {
			command.handleResponse(responseData);
			sendList.remove(cmd);
		}
	}

	private void responsePointsSendReward(String cmd, ResponseData responseData) {
		AbstractMsgCommand command = sendList.get(cmd);
		if (command != null) {
			command.handleResponse(responseData);
			sendList.remove(cmd);
		}
	}

	/**
	 * Map keys are unique, so the loop handles at most one entry. The key is removed even when its
	 * stored value is null.
	 */
	private void responseOtherMsg(String cmd, ResponseData responseData) {
		if (sendList.containsKey(cmd)) {
			for (Map.Entry<String, AbstractMsgCommand> entry : sendList.entrySet()) {
				if (entry.getKey().equals(cmd)) {
					if (entry.getValue() != null) {
						entry.getValue().handleResponse(responseData);
					}
				}
			}
			sendList.remove(cmd);
		}
	}

	public void sendNetMqttConnReq() {
		NetMQTT.getInstance().connect(vipChat);
	}

	/**
	 * Returns "disconnect" while not connected and an empty string otherwise.
	 */
	public String getE_type() {
		String type = "";
		if (!connected) {
			type = "disconnect";
		}
		return type;
	}

	public static void setForumUrl(String forumUrl) {
		ABKCPMqtt.forumUrl = forumUrl;
	}

	public static String getForumUrl() {
		return forumUrl;
	}

	public static void setForumBestUrl(String forumBestUrl) {
		ABKCPMqtt.forumBestUrl = forumBestUrl;
	}

	public static String getForumBestUrl() {
		return forumBestUrl;
	}

	public static String getApiDomain() {
		return apiDomain;
	}

	public static void setApiDomain(String apiDomain) {
		ABKCPMqtt.apiDomain = apiDomain;
	}

	public static String getVipChatDomain() {
		return vipChatDomain;
	}

	public static void setVipChatDomain(String vipChatDomain) {
		ABKCPMqtt.vipChatDomain = vipChatDomain;
	}

	public static boolean getIsReward() {
		return isReward;
	}

	public static void setIsReward(boolean isReward) {
		ABKCPMqtt.isReward = isReward;
	}

	private static boolean isReConnectStarted() {
		return reConnectStarted;
	}

	public static void setReConnectStarted(boolean reConnectStarted) {
		ABKCPMqtt.reConnectStarted = reConnectStarted;
	}

	public static void setUploadUrl(String uploadUrl) {
		ABKCPMqtt.uploadUrl = uploadUrl;
	}

	public static String getUploadUrl() {
		return uploadUrl;
	}

	public static void setUploadpingUrl(String uploadpingUrl) {
		ABKCPMqtt.uploadpingUrl = uploadpingUrl;
	}

	public static String getUploadpingUrl() {
		return uploadpingUrl;
	}

	public static void setUploadpingCallbackUrl(String uploadpingCallbackUrl) {
		ABKCPMqtt.uploadpingCallbackUrl = uploadpingCallbackUrl;
	}

	public static String getUploadpingCallbackUrl() {
		return uploadpingCallbackUrl;
	}

	public static String getFaqDataUrlForm() {
		return faqDataUrlForm;
	}

	public static void setFaqDataUrlForm(String faqDataUrlForm) {
		ABKCPMqtt.faqDataUrlForm = faqDataUrlForm;
	}

	public static String getFaqDataUrl() {
		return faqDataUrl;
	}

	public static void setFaqDataUrl(String faqDataUrl) {
		ABKCPMqtt.faqDataUrl = faqDataUrl;
	}

	public static String getFaqYYDataUrl() {
		return faqYYDataUrl;
	}

	public static void setFaqYYDataUrl(String faqYYDataUrl) {
		ABKCPMqtt.faqYYDataUrl = faqYYDataUrl;
	}

	public static String getLogUrl() {
		return logUrl;
	}

	public static void setLogUrl(String logUrl) {
		ABKCPMqtt.logUrl = logUrl;
	}

	/**
	 * Type 1 URL with no extra query parameter.
	 */
	public static String getFAQsUrl() {
		return getFAQUrl(1);
	}

	/**
	 * E.g. section "5" gives the type 2 URL + "&sectionid=5".
	 */
	public static String getFAQSectionUrl(String faqSectionId) {
		String url = getFAQUrl(2);
		return url + "&sectionid=" + faqSectionId;
	}

	/**
	 * Same shape as the section URL: faqId "42" gives the type 3 URL + "&faqid=42".
	 */
	public static String getSingleFAQUrl(String faqId) {
		String url = getFAQUrl(3);
		return url + "&faqid=" + faqId;
	}

	/**
	 * Concatenates showUrl with type, user language and app id; for example type 1, language "en"
	 * and app id "A1" give showUrl + "?type=1&l=en&appid=A1".
	 */
	private static String getFAQUrl(int faqType) {
		String l = ElvaData.getInstance().getUserLanguage();
		String appId = ElvaServiceController.getInstance().getManufacturerInfo().getAppId();
		return showUrl + "?type=" + faqType + "&l=" + l + "&appid=" + appId;
	}

	public static void setShowUrl(String showUrl) {
		ABKCPMqtt.showUrl = showUrl;
	}

	public boolean isInited() {
		return isInited;
	}

	private static String getKcpIp() {
		return mKcpIp;
	}

	public static void setKcpIp(String mKcpIp) {
		ABKCPMqtt.mKcpIp = mKcpIp;
	}

	private static int getPort() {
		return mPort;
	}

	public static void setPort(int mPort) {
		ABKCPMqtt.mPort = mPort;
	}

}
