/*
 * Wraps the chat support SDK behind a holder-class singleton. init stores the activity and
 * credentials and hands them to the SDK, refusing a null activity; the show methods then open the
 * FAQ list, a single FAQ or the chat screen, and setPlayerInfo passes the role id, role name and
 * server id to the SDK.
 */
package com.dravorio.sdk.aihelp;

import android.app.Activity;

import com.miraro.chatbot.sdk.ELvaChatServiceSdk;
import com.miraro.chatbot.utils.Log;

import java.util.HashMap;

public class PZAIHelp {
    private Activity mActivity;
    private String appKey;
    private String domain;
    private String appId;

    /**
     * The nested holder class is loaded only on the first getInstance call, giving a lazily built
     * instance without locking.
     */
    private static final class PZAIHelpHolder {
        private static PZAIHelp INSTANCE = new PZAIHelp();
    }

    public static PZAIHelp getInstance() {
        return PZAIHelpHolder.INSTANCE;
    }

    public void init(Activity activity,String appKey, String domain, String appId) {
        mActivity = activity;
        if (null == mActivity) {
            Log.e("PZAIHelp", "Init failed, context is null.");
            return;
        }

        this.appKey = appKey;
        this.domain = domain;
        this.appId = appId;
        ELvaChatServiceSdk.init(mActivity, this.appKey, this.domain, this.appId);
    }

    public void showFAQs() {
        HashMap<String, Object> config = new HashMap<String, Object>();
        config.put("showContactButtonFlag", 1); //确定是否需要联系人按钮
        ELvaChatServiceSdk.showFAQs(config);
    }

    public void showSingleFAQ(String faqId) {
        ELvaChatServiceSdk.showSingleFAQ(faqId);
    }

    /**
     * A null metaData picks the SDK overload without metadata instead of passing null through.
     */
    public void showElva(String title, String serverId, String userId, String userName, HashMap<String, Object> metaData) {
        if (metaData != null) {
            ELvaChatServiceSdk.showElva(title, serverId, userId, userName, metaData);
        } else {
            ELvaChatServiceSdk.showElva(title, serverId, userId, userName);
        }
    }

    public void setPlayerInfo(String roleId, String roleName, String serverId) {
        ELvaChatServiceSdk.setUserId(roleId);
        ELvaChatServiceSdk.setUserName(roleName);
        ELvaChatServiceSdk.setServerId(serverId);
    }
}
