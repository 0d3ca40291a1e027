/*
 * Collects statistics log entries and posts them as a JSON array in a form-encoded HTTP request.
 * The push path hands each entry to a private Looper thread, which stores it in a SQLite-backed
 * StatisticsDB, tries an upload whenever the network is available, and deletes the stored rows
 * only after a 2xx reply. The updateLog path skips the database: entries wait in an in-memory
 * queue, and a lazily started HandlerThread drains the queue into one upload per message. Both
 * paths end in doUpload(String), which adds the agent's client parameters and the app key to the
 * request.
 */
package com.tormevex.stat;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.tormevex.stat.util.DeviceUtils;
import com.tormevex.stat.util.HttpClientUtils.HttpApnSetting;
import com.tormevex.stat.util.StatAgentUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

class StatisticsManager {
    private static final int UPLOAD_INTERVAL = 1000 * 3 * 5; // 15s一次提交统计日志
    private static final int CHECK_AND_UPLOAD = 1;
    private static final int FORCE_UPLOAD = 2;
    private static final int ADD_ITEM = 3;
    private static final int MAX = 512; // 本地统计最多存储512条信息
    private static final int COUNT = 16; // 本地统计16条就会触发上报请求
    /**
     * Upper bound on entries waiting in uploadQueue; updateLog drops further entries once it is
     * reached.
     */
    private static final int MAX_LOG_QUEUE_NUM = 256;

    private static final String STATS_URL = "http://statserver.example:1180/stat/api.s?h=UKeepHandler";

    private Agent agent;
    private StatisticsDB sdb;
    private StatisticsRunnable runnable = null;
    private Context mContext;
    private HttpApnSetting apnSetting;

    /**
     * Created on first use by updateLog and shared with the updateLogHandlerThread, which drains
     * it.
     */
    private volatile ConcurrentLinkedQueue<String> uploadQueue = null;
    private volatile updateLogHandlerThread mHandlerThread;

    StatisticsManager(Context context, String dbName) {
        // Without a context every field stays null, so push returns false and checkAndUpload does
        // nothing.
        if (context == null) return;

        this.mContext = context.getApplicationContext();

        this.agent = new Agent(context);
        SQLiteDatabase database = null;
        try {
            database = context.getApplicationContext().openOrCreateDatabase(dbName,
                    Context.MODE_PRIVATE, null);
        } catch (SQLiteException e) {

        }
        // A failed open is swallowed and leaves sdb null; doUpload, push and the handler then skip
        // the database.
        if (database != null) {
            this.sdb = new StatisticsDB(database);
        }
        apnSetting = new HttpApnSetting(context.getApplicationContext());

        runnable = new StatisticsRunnable();
        // The handler is assigned only once the new thread has prepared its Looper, so push and
        // checkAndUpload calls made before that are dropped.
        new Thread(runnable).start();
    }

    void updateLog(String logInfo) {

        if (this.uploadQueue == null) {
            // Double-checked locking on the class object; the volatile field makes the new queue
            // visible to the draining thread.
            synchronized (StatisticsManager.class) {
                if (this.uploadQueue == null) {
                    this.uploadQueue = new ConcurrentLinkedQueue<String>();
                }
            }
        }
        // 加入自己的update队列中
        if (uploadQueue.size() < MAX_LOG_QUEUE_NUM) {
            // Reached only below the 256-entry cap; otherwise the entry is discarded without
            // notice.
            uploadQueue.add(logInfo);
        }

        if (mHandlerThread == null) {
            synchronized (StatisticsManager.class) {
                if (mHandlerThread == null) {
                    mHandlerThread = new updateLogHandlerThread("updateLogHandlerThread");
                }
            }
        }

        // One message per call; when an earlier message has already drained the queue, later ones
        // find it empty and return.
        mHandlerThread.sendMessage();

    }


    private synchronized void doUpload() {
        if (sdb == null) {
            return;
        }
        int count = sdb.count();
        if (count == 0) {
            return;
        }
        // The same id bounds both the query and the later delete.
        long id = sdb.maxId();
        StringBuffer buffer = new StringBuffer();
        Cursor cursor = sdb.queryBeforeId(id);
        try {
            // Rows are joined from column 0 into one JSON array, e.g. rows a and b give [a,b].
            buffer.append('[');
            if (!cursor.moveToFirst()) {
                // An empty cursor ends the upload; the finally block still closes the cursor.
                return;
            }
            buffer.append(cursor.getString(0));
            while (cursor.moveToNext()) {
                buffer.append(',');
                buffer.append(cursor.getString(0));
            }
            buffer.append(']');
        } catch (Exception e) {
            return;
        } finally {
            cursor.close();
        }
        String data = buffer.toString();
        boolean uploadSuccess = doUpload(data);
        if (uploadSuccess) {
            // Rows are removed only after a 2xx reply, so a failed post keeps them for a later
            // attempt.
            sdb.deleteBeforeId(id);
        }
    }

    private boolean doUpload(String data) {
        // Empty data, a missing context or a network ban reported by StatAgentUtils all give false
        // without any request.
        if (data == null || data.length() <= 0) {
            return false;

        }
        if (this.mContext == null) {
            return false;
        }
        if (StatAgentUtils.isNetworkForbidden(StatApplication.getApplicationContext())) {
            return false;
        }

        HttpClient httpClient = new DefaultHttpClient();
        boolean isSuccess = false;
        try {
            HttpPost httpPost = new HttpPost(STATS_URL);
            httpPost.addHeader("Accept-Encoding", "gzip");
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            Map<String, String> paramsMap = agent.clientParams();
            paramsMap.put("logs", data);
            paramsMap.put("appkey", StatApplication.mAppKey);
            for (Entry<String, String> entry : paramsMap.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                // Entries with a null key or value are left out of the form.
                if (key != null && value != null) {
                    params.add(new BasicNameValuePair(key, value));
                }
            }
            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
            httpPost.setHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            httpPost.setEntity(entity);
            apnSetting.setApn(httpClient);
            HttpResponse response = httpClient.execute(httpPost);
            // Integer division keeps the status class: 204 / 100 = 2 counts as success, 302 / 100
            // = 3 does not.
            isSuccess = response.getStatusLine().getStatusCode() / 100 == 2;
            entity.consumeContent();
            return isSuccess;
        } catch (Exception e) {
            // Any failure is printed and yields false, except one thrown after isSuccess was set,
            // in which case that earlier result is returned.
            e.printStackTrace();
        } finally {
            try {
                // The connection manager is shut down on every path, since each upload builds a
                // new client.
                httpClient.getConnectionManager().shutdown();
            } catch (Exception e) {
            }
        }
        return isSuccess;
    }

    String paramString(Map<String, String> params) {
        // Joins non-empty values as key=value pairs with URI-encoded values and a trailing '&',
        // e.g. {a: "x y"} gives "a=x%20y&".
        StringBuilder builder = new StringBuilder("");
        for (Entry<String, String> entry : params.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            if (!TextUtils.isEmpty(value)) {
                builder.append(key);
                builder.append("=");
                builder.append(Uri.encode(value));
                builder.append("&");
            }

        }
        return builder.toString();
    }

    /**
     * 向上报队列中插入一条消息
     */
    boolean push(String message) {
        // The count is read on the caller's thread; the handler checks the limit again before
        // storing, since other messages may run first.
        int count = sdb != null ? sdb.count() : 0;
        if (count < MAX && runnable != null && runnable.handler != null) {
            Message msg = runnable.handler.obtainMessage(ADD_ITEM, message);
            // Returns whether the message was queued, not whether the entry was stored.
            return runnable.handler.sendMessage(msg);
        }
        return false;
    }

    void clear() {
        sdb.deleteAll();
    }

    public void checkAndUpload() {
        if (runnable != null && runnable.handler != null) {
            // The handler uploads only when at least 16 rows are stored.
            runnable.handler.sendEmptyMessage(CHECK_AND_UPLOAD);
        }
    }

    private boolean isNetwork() {
        if (mContext == null) {
            // Without a context the network is assumed to be available.
            return true;
        }
        return DeviceUtils.isNetworkAvailable(mContext);
    }

    private class StatisticsRunnable implements Runnable {
        volatile Handler handler = null;

        public void run() {
            // The Looper must be prepared before the handler is created so that the handler binds
            // to this thread.
            Looper.prepare();
            handler = new StatisticsHandler();
            Looper.loop();
        }
    }

    class StatisticsHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == CHECK_AND_UPLOAD) {
                if (sdb != null && sdb.count() >= COUNT) {
                    doUpload();
                }

            } else if (msg.what == FORCE_UPLOAD) {
                doUpload();
            } else if (msg.what == ADD_ITEM) {
                String info = (String) msg.obj;
                // Uploads only after sdb.push returns a positive value; with a network, every
                // added entry sends all stored rows at once.
                if (sdb != null && sdb.count() < MAX && sdb.push(info) > 0) {
                    // 网络可用时立即上报
                    if (isNetwork()) {
                        doUpload();
                    }

                }
            }
        }
    }

    private class AsynHandler extends Handler {

        AsynHandler(Looper looper) {
            super(looper);
        }

        public void handleMessage(Message msg) {
            // Several messages may be queued for one batch, so a later one can find the queue
            // already empty.
            if (uploadQueue.isEmpty()) {
                return;
            }
            StringBuffer buffer = new StringBuffer();
            String str = uploadQueue.poll(); // 出队列
            buffer.append('[');
            buffer.append(str);

            // The size is sampled once; entries added while draining wait for the next message.
            int logSize = uploadQueue.size();
            for (int i = 0; i < logSize; i++) {
                String info = uploadQueue.poll();
                if (info != null) {
                    buffer.append(',');
                    buffer.append(info);
                }
            }
            buffer.append(']');
            String uploadData = buffer.toString();
            // The result is ignored: drained entries are not put back if the post fails.
            doUpload(uploadData);
            super.handleMessage(msg);
        }

    }

    private class updateLogHandlerThread extends HandlerThread {
        private volatile Handler mHandler;

        updateLogHandlerThread(String name) {
            super(name);
            // Starting here lets getLooper, which waits until the thread's Looper exists, return
            // it in sendMessage.
            start(); // 后续一直进行上传log工作
        }

        void sendMessage() {
            if (mHandler == null) {
                synchronized (updateLogHandlerThread.class) {
                    if (mHandler == null) {
                        // The handler is bound to this thread's Looper, so AsynHandler work runs
                        // off the caller's thread.
                        mHandler = new AsynHandler(getLooper());
                    }
                }
            }
            if (mHandler != null) {
                mHandler.sendEmptyMessage(0);// 把命令交给子线程去做，并没有在当前线程运行
            }
        }
    }
}
