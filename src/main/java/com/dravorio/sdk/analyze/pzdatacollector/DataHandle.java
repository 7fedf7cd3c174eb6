/*
 * Buffers analytics events in a local database and uploads them, with one instance per application
 * context. An event given to saveClickData is handed to the save thread, which builds the full
 * event JSON, writes it through the shared DatabaseAdapter and then asks the send thread to flush
 * that event's token. The send thread reads batches for the token, posts each batch to a signed
 * URL, and deletes the batch only after a successful post, repeating while deletion reports events
 * left. It then schedules the next flush for that token after the flush interval. Per-token
 * FLUSH_QUEUE and FLUSH_QUEUE_PROCESSING messages keep flushes from piling up, and every database
 * call locks the shared adapter.
 */
package com.dravorio.sdk.analyze.pzdatacollector;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.dravorio.sdk.account.PZAccount;
import com.dravorio.sdk.analyze.PZAppData;
import com.dravorio.sdk.analyze.pzdatacollector.utils.HttpService;
import com.dravorio.sdk.analyze.pzdatacollector.utils.PZConstants;
import com.dravorio.sdk.analyze.pzdatacollector.utils.RemoteService;
import com.dravorio.sdk.utils.Logger;
import com.dravorio.sdk.utils.PZChannelConfig;
import com.dravorio.sdk.utils.PZNetUtils;
import com.dravorio.sdk.utils.PZUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DataHandle {
    private static final String TAG = "PZDataAnalytics.DataHandle";
    static final String THREAD_NAME_SAVE_WORKER = "PZData.sdk.saveMessageWorker";
    static final String THREAD_NAME_SEND_WORKER = "PZData.sdk.sendMessageWorker";
    /**
     * Keyed by application context and guarded by synchronizing on the map itself.
     */
    private static final Map<Context, DataHandle> sInstances = new HashMap<>();
    private final Context mContext;
    private final DatabaseAdapter mDbAdapter;
    private final SendMessageWorker mSendMessageWorker;
    private final SaveMessageWorker mSaveMessageWorker;
    public static int i = 0;


    /**
     * Runs once per application context: it purges events older than the configured expiration,
     * starts both worker threads, and reads tag, key and url a single time, so later changes to
     * the channel config are not seen here.
     */
    private DataHandle(final Context context) {
        mContext = context.getApplicationContext();
        final PZDataContextConfig config = PZDataContextConfig.getInstance(mContext);
        mDbAdapter = getDbAdapter(mContext);
        // The expiration is subtracted from the current time in milliseconds, so any stored event
        // older than that cutoff is deleted before any new work starts.
        mDbAdapter.cleanupEvents(System.currentTimeMillis() - config.getDataExpiration());
        mSendMessageWorker = new SendMessageWorker();
        mSaveMessageWorker = new SaveMessageWorker();

        tag = PZChannelConfig.getInstance().getTag_MBI();
        key = PZChannelConfig.getInstance().getKey_MBI();
        url = PZChannelConfig.getInstance().getUrl_MBI();
    }


    /**
     * Both lookup and construction use the application context, so every activity or service of
     * one app shares a single instance and a single pair of worker threads.
     */
    static DataHandle getInstance(Context messageContext) {
        synchronized (sInstances) {
            Context appContext = messageContext.getApplicationContext();
            DataHandle ret;
            if (!sInstances.containsKey(appContext)) {
                ret = new DataHandle(appContext);
                sInstances.put(appContext, ret);
            } else {
                ret = sInstances.get(appContext);
            }
            return ret;
        }
    }

    // 发送数据请求,要带的参数
    private String tag;
    /**
     * Stays 0 in the shown code and goes into both the signature and the pid query parameter.
     */
    private int pid = 0;
    private String key;
    private String url;
    /**
     * Six placeholders: base url, pid, tag, timestamp, signature and event count. For example, pid
     * 0, tag "t", ts "1000" and count 50 give
     * "<url>/log?pid=0&tag=t&timestamp=1000&signature=<md5>&num=50".
     */
    private String URL_FORMAT = "%s/log?pid=%d&tag=%s&timestamp=%s&signature=%s&num=%d";



    private DatabaseAdapter getDbAdapter(Context context) {
        return DatabaseAdapter.getInstance(context);
    }

    //根据token获取对应的配置
    private PZDataConfig getConfig(String token) {
        return PZDataConfig.getInstance(mContext, token);
    }

    void saveClickData(DataDescription dataDescription) {
        mSaveMessageWorker.saveToDatabase(dataDescription);
    }

    void flush(String token) {
        mSaveMessageWorker.triggerFlush(token);
    }


    /**
     * Falls back to 15 000 ms when no config exists for the token.
     */
    private int getFlushInterval(String token) {
        final PZDataConfig config = getConfig(token);
        if (null == config) {
            return 15 * 1000;
        }
        return config.getFlushInterval();
    }

    private RemoteService getPoster() {
        return new HttpService();
    }

    //将数据库的数据发送到指定的服务器
    private class SendMessageWorker {


        /**
         * Messages with these codes carry the token as obj, so hasMessages and removeMessages act
         * on one token's messages only.
         */
        private static final int FLUSH_QUEUE = 0;
        private static final int FLUSH_QUEUE_PROCESSING = 1;
        private static final int EMPTY_FLUSH_QUEUE = 3;
        private static final int SEND_TO_SERVER = 4;

        private final RemoteService mPoster;
        /**
         * Held around each check of pending messages and the enqueue that follows, so another
         * thread cannot slip a duplicate flush in between.
         */
        private final Object mHandlerLock = new Object();
        private Handler mHandler;

        SendMessageWorker() {
            // Every send runs in order on this single looper thread, so sendData never overlaps
            // itself.
            HandlerThread thread = new HandlerThread(THREAD_NAME_SEND_WORKER, 1);
            thread.start();
            mHandler = new AnalyticsMessageHandler(thread.getLooper());
            mPoster = getPoster();
        }

        /**
         * Drops the request while a flush for the token is being processed; an already pending
         * delayed FLUSH_QUEUE does not block it, because the handler removes leftover FLUSH_QUEUE
         * messages when a flush starts.
         */
        void postToServer(String token) {
            synchronized (mHandlerLock) {
                if (mHandler != null && !mHandler.hasMessages(FLUSH_QUEUE_PROCESSING, token)) {
                    Message msg = Message.obtain();
                    msg.what = FLUSH_QUEUE;
                    msg.obj = token;
                    mHandler.sendMessage(msg);
                }
            }
        }

        /**
         * Sends one event straight to the server without touching the database, so it is lost if
         * the post fails.
         */
        void postToServer(DataDescription dataDescription) {
            if (null == dataDescription) {
                return;
            }

            Message msg = Message.obtain();
            msg.what = SEND_TO_SERVER;
            msg.obj = dataDescription;
            mHandler.sendMessage(msg);
        }

        /**
         * Placed at the front so pending flushes for the token are cancelled before anything else
         * queued runs; an empty or null token is ignored.
         */
        void emptyQueue(String token) {
            if (TextUtils.isEmpty(token)) {
                return;
            }

            final Message m = Message.obtain();
            m.what = EMPTY_FLUSH_QUEUE;
            m.obj = token;

            mHandler.sendMessageAtFrontOfQueue(m);
        }


        /**
         * Schedules only when neither a flush nor a processing marker is pending, which keeps at
         * most one scheduled flush per token.
         */
        void posterToServerDelayed(String token, long delay) {
            synchronized (mHandlerLock) {
                if (mHandler != null && !mHandler.hasMessages(FLUSH_QUEUE, token) && !mHandler.hasMessages(FLUSH_QUEUE_PROCESSING, token)) {
                    Message msg = Message.obtain();
                    msg.what = FLUSH_QUEUE;
                    msg.obj = token;

                    try {
                        mHandler.sendMessageDelayed(msg, delay);
                    } catch (IllegalStateException e) {
                        Logger.w(TAG, "The app might be quiting: " + e.getMessage());
                    }
                }
            }
        }

        /**
         * Single-event path: it signs like a batch but with num fixed at 1; the response is only
         * logged and any failure propagates to the handler.
         */
        private void sendData(final PZDataConfig config, JSONObject data) throws JSONException, IOException, RemoteService.ServiceUnavailableException {
            if(TextUtils.isEmpty(config.mToken))
                return;

            String ts = String.valueOf(System.currentTimeMillis());
            // For example, pid 0, tag "t", key "k" and ts "1000" sign the string "0:t:k:1000".
            String sign = PZUtils.md5(pid + ":" + tag + ":" + key + ":" + ts);
            String url = String.format(DataHandle.this.URL_FORMAT, DataHandle.this.url, pid, tag, ts, sign, 1);

            String response = mPoster.performRequest(url, data, config.getSSLSocketFactory());
            Logger.i(TAG, "response " + response + ", upload message:\n" + data.toString(4));
        }

        private void sendData(final PZDataConfig config) {
            sendData(config.mToken, config);
        }

        //该方法会不断的从数据库分批获取数据发送到服务器,直到没有剩余数据或发送失败
        private void sendData(final String token, PZDataConfig config) {
            if (null == config) {
                Logger.w(TAG, "Could found config object for sendToken. Canceling...");
                return;
            }

            if (TextUtils.isEmpty(config.mToken)) {
                return;
            }

            try {
                if (!PZNetUtils.isNetworkAvailable(config.mContext)) {
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            String[] eventsData;
            int queueCount = 0;

            // The loop runs again only when cleanupEvents returns a positive count, which the log
            // reports as events left; a failed post leaves queueCount at 0, ending the loop and
            // keeping the batch for the next flush.
            do {
                queueCount = 0;
                synchronized (mDbAdapter) {
                    // As used here, a non-null result holds the last row id, the joined payload,
                    // and the number of events in it, capped at the flush bulk size.
                    eventsData = mDbAdapter.generateDataString(DatabaseAdapter.Table.EVENTS,
                            token, config.getFlushBulkSize());
                    //eventsData变量是每次读到最多的数据
                }

                //没有数据,不配用
                if (null == eventsData) {
                    return;
                }

                final String lastId = eventsData[0];//最后更新的数据id
                final String rawMessage = eventsData[1];//最后更新的数据
                // This count becomes the num parameter, so the server sees how many events the
                // payload carries.
                final int bulkSize = Integer.parseInt(eventsData[2]);//最后更新数据的大小
                String error = null;
                boolean deleteEvents = true;
                try {
                    //拼一个url
                    String ts = String.valueOf(System.currentTimeMillis());
                    String sign = PZUtils.md5(pid + ":" + tag + ":" + key + ":" + ts);
                    String url = String.format(DataHandle.this.URL_FORMAT, DataHandle.this.url, pid, tag, ts, sign, bulkSize);
                    String response = mPoster.performRequest(url, rawMessage, config.getSSLSocketFactory());

                    Logger.d(TAG, "response: " + response + ", upload message:\n" + rawMessage);
                } catch (final RemoteService.ServiceUnavailableException e) {
                    deleteEvents = false;
                    error = "Cannot post message to server";
                } catch (final IOException e) {
                    deleteEvents = false;
                    error = "Cannot post message to server";
                    e.printStackTrace();
                } finally {
                    //删除已经处理过的数据
                    if (!TextUtils.isEmpty(error)) {
                        Logger.d(TAG, error);
                    }

                    // Deletes the token's rows up to lastId only after a successful post; rows
                    // written after this batch was read stay for the next pass.
                    if (deleteEvents) {
                        final int numEventDeleted;
                        synchronized (mDbAdapter) {
                            numEventDeleted = mDbAdapter.cleanupEvents(lastId, token);
                        }
                        queueCount = numEventDeleted;
                        Logger.i(TAG,
                                String.format(Locale.CHINA,
                                        "Events flushed. [left = %d]",
                                        numEventDeleted));
                    }
                }
            } while (queueCount > 0);
        }

        private class AnalyticsMessageHandler extends Handler {

            AnalyticsMessageHandler(Looper looper) {
                super(looper);
            }

            @Override
            public void handleMessage(Message msg) {
                // Posts a FLUSH_QUEUE_PROCESSING marker that has no branch here; it simply waits
                // in the queue while this thread is busy in sendData and is removed afterwards, so
                // postToServer drops requests during the upload. Removing the remaining
                // FLUSH_QUEUE messages clears duplicates queued before this one.
                if (msg.what == FLUSH_QUEUE) {
                    final String token = (String) msg.obj;
                    final PZDataConfig config = getConfig(token);

                    if (null == config) {
                        Logger.w(TAG, "Could found config object for token. Canceling...");
                        return;
                    }

                    synchronized (mHandlerLock) {
                        final Message m = Message.obtain();
                        m.what = FLUSH_QUEUE_PROCESSING;
                        m.obj = token;
                        mHandler.sendMessage(m);
                        mHandler.removeMessages(FLUSH_QUEUE, msg.obj);
                    }

                    try {
                        sendData(config);
                    } catch (final RuntimeException e) {
                        Logger.w(TAG, "Send data to server failed due to unexpected exception: " + e.getMessage());
                        e.printStackTrace();
                    }

                    synchronized (mHandlerLock) {
                        mHandler.removeMessages(FLUSH_QUEUE_PROCESSING, msg.obj);
                        // The marker must go first, or posterToServerDelayed would refuse to
                        // schedule; with the default interval the next flush starts 15 s after
                        // this one ends.
                        posterToServerDelayed(token, getFlushInterval(token));
                    }

                } else if (msg.what == SEND_TO_SERVER) {
                    try {
                        final DataDescription dataDescription = (DataDescription) msg.obj;
                        if (null == dataDescription) {
                            return;
                        }

                        final JSONObject data = dataDescription.get();
                        final PZDataConfig config = getConfig(dataDescription.mToken);
                        sendData(config, data);
                    } catch (Exception e) {
                        Logger.e(TAG, "Exception occurred when sending message to Server: " + e.getMessage());
                    }
                } else if (msg.what == EMPTY_FLUSH_QUEUE) {
                    final String token = (String) msg.obj;

                    if (null == token) {
                        return;
                    }

                    synchronized (mHandlerLock) {
                        removeMessages(FLUSH_QUEUE, msg.obj);
                    }
                }
            }
        }
    }

    private class SaveMessageWorker {

        /**
         * ENQUEUE_EVENTS, EMPTY_QUEUE, TRIGGER_FLUSH and EMPTY_QUEUE_END all run on the save
         * thread, so event building, writes and flush requests keep their arrival order.
         */
        private static final int ENQUEUE_EVENTS = 0;//保存事件到数据库
        private static final int EMPTY_QUEUE = 1;
        private static final int TRIGGER_FLUSH = 2;
        private static final int EMPTY_QUEUE_END = 3;
        private final Handler mHandler;

        SaveMessageWorker() {
            final HandlerThread thread = new HandlerThread(THREAD_NAME_SAVE_WORKER, 1);
            thread.start();
            mHandler = new AnalyticsSaveMessageHandler(thread.getLooper());
        }

        /**
         * A null description is still queued; the handler ignores it.
         */
        void saveToDatabase(DataDescription dataDescription) {
            final Message msg = Message.obtain();
            msg.what = ENQUEUE_EVENTS;
            msg.obj = dataDescription;

            if (null != mHandler) {
                mHandler.sendMessage(msg);
            }
        }

        /**
         * Going through the save thread means any event queued before this call is written before
         * the send worker is asked to flush.
         */
        void triggerFlush(String token) {
            final Message msg = Message.obtain();
            msg.what = TRIGGER_FLUSH;
            msg.obj = token;
            mHandler.sendMessage(msg);
        }


        /**
         * Requests a flush after every enqueue, whatever addJSON returned; postToServer drops it
         * while a flush for the token is running.
         */
        private void checkSendStrategy(String token, int messageCount) {
            mSendMessageWorker.postToServer(token);
        }


        private class AnalyticsSaveMessageHandler extends Handler {

            /**
             * Tokens whose events are being discarded; new events for them are dropped until
             * EMPTY_QUEUE_END removes the token.
             */
            private final List<String> removingTokens = new ArrayList<>();

            AnalyticsSaveMessageHandler(Looper looper) {
                super(looper);
            }

            @Override
            public void handleMessage(Message msg) {
                if (msg.what == ENQUEUE_EVENTS) {
                    try {
                        final DataDescription dataDescription = (DataDescription) msg.obj;
                        if (null == dataDescription) {
                            return;
                        }

                        final String activeToken = dataDescription.mToken;

                        if (removingTokens.contains(activeToken)) {
                            return;
                        }


                        final JSONObject event = new JSONObject();

                        //构建发送到自身服务器的数据
                        event.put("event", dataDescription.eventName);
                        JSONObject properties;

                        if (null != dataDescription.mDetails) {
                            properties = dataDescription.mDetails;
                        } else {
                            properties = new JSONObject();
                        }

                        //得到所有的MBI数据,保存到propertiesMBI中
                        JSONObject propertiesMBI = new JSONObject();

                        // Empty when the details have no msg_type.
                        event.put("sub_event", properties.optString("msg_type"));

                        // Keeps the tag up to its last ".client.bi"; for example "game.client.bi"
                        // yields "game".
                        String appId = PZChannelConfig.getInstance().getTag_MBI().substring(0, PZChannelConfig.getInstance().getTag_MBI().lastIndexOf(".client.bi"));
                        event.put("app_id", appId);

                        event.put("data_version", "3.0");
                        event.put("details", properties);

                        //区分事件是 PZConstants.coreEvents 或者 custom
                        if (PZConstants.coreEvents.contains(dataDescription.eventName)) {
                            event.put("event_tag", "core");
                        } else {
                            event.put("event_tag", "custom");
                        }


                        event.put("pkg_channel", PZChannelConfig.getInstance().getChannel());
                        event.put("log_source", "sdk");


                        // Zero unless a caller set the field, since the constructor does not.
                        event.put("loop_id",dataDescription.loop_id);


                        //SESSION_END 实际在 com.dravorio.sdk 存储
                        if (dataDescription.eventName.equals("session_end")) {
                            event.put("event_ts", properties.optLong("event_ts"));
                            event.put("session_id", properties.optString("session_id"));
                            event.put("launch_id", properties.optString("launch_id"));

                            String mbi_attrs = mContext.getSharedPreferences("com.dravorio.sdk",Context.MODE_PRIVATE)
                                    .getString("session_end_mbi_attrs", "");
                            JSONObject currentPropertiesMBI = new JSONObject(mbi_attrs);
                            event.put("properties", currentPropertiesMBI);
                            event.put("user_id",mContext.getSharedPreferences("com.dravorio.sdk",Context.MODE_PRIVATE).getString("session_end_user_id", ""));

                            // apply writes asynchronously, so a read right after may still see the
                            // old values.
                            mContext.getApplicationContext()
                                    .getSharedPreferences("com.dravorio.sdk", Context.MODE_PRIVATE)
                                    .edit()
                                    .putString("session_end_mbi_attrs","")
                                    .apply();

                            mContext.getApplicationContext()
                                    .getSharedPreferences("com.dravorio.sdk", Context.MODE_PRIVATE)
                                    .edit()
                                    .putString("session_end_user_id","")
                                    .apply();


                        } else {
                            //每次发送事件需要带上的数据
                            for (Map.Entry<String, Object> item : PZAppData.getInstance().getMBIAttrs().entrySet()) {
                                propertiesMBI.put(item.getKey(), item.getValue().toString());
                            }
                            event.put("properties", propertiesMBI);
                            event.put("user_id",PZAccount.getInstance().getCurrentUserInfo().getUserId());
                            try {
                                event.put("event_ts", System.currentTimeMillis());
                                event.put("session_id", PZAnalyticsSDK.session_id == null ? "" : PZAnalyticsSDK.session_id);
                                event.put("launch_id", PZAnalyticsSDK.launch_id == null ? "" : PZAnalyticsSDK.launch_id);
                            } catch (JSONException e) {}
                        }


                        int messageCount;

                        // This lock is the same one the send thread holds while reading and
                        // deleting, so a write never interleaves with a batch read or cleanup.
                        synchronized (mDbAdapter) {
                            messageCount = mDbAdapter.addJSON(event, activeToken);
                        }

                        if (messageCount < 0) {
                            Logger.w(TAG, "Save data to database failed.");
                        }

                        checkSendStrategy(activeToken, messageCount);
                    } catch (Exception e) {
                        Logger.w(TAG, "handleData error: " + e.getMessage());
                        e.printStackTrace();
                    }

                } else if (msg.what == EMPTY_QUEUE) {
                    final String token = (String) msg.obj;

                    if (token == null) {
                        return;
                    }

                    mSendMessageWorker.emptyQueue(token);
                    synchronized (mHandler) {
                        mHandler.removeMessages(TRIGGER_FLUSH, msg.obj);
                        removingTokens.add(token);
                    }
                    synchronized (mDbAdapter) {
                        mDbAdapter.cleanupEvents((String) msg.obj);
                    }
                } else if (msg.what == TRIGGER_FLUSH) {
                    mSendMessageWorker.postToServer((String) msg.obj);
                } else if (msg.what == EMPTY_QUEUE_END) {
                    String token = (String) msg.obj;
                    removingTokens.remove(token);
                }
            }
        }
    }

}
