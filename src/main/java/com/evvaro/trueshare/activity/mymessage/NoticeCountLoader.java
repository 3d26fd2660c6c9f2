package com.evvaro.trueshare.activity.mymessage;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.evvaro.trueshare.model.NoticeCounter;
import com.evvaro.trueshare.service.NoticeApi;
import com.evvaro.trueshare.service.communicate.ResponseCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Fetches unread notice counts off the main thread. The result reaches the listener on the main
 * thread through a Handler bound to the main looper.
 */
public class NoticeCountLoader {
    /**
     * Message id that handleMessage checks before reading the bundle.
     */
    private final int messageWhat = 30001;
    private NoticeHandler handler;
    private NoticeCountListener listener;

    public NoticeCountLoader() {
        handler = new NoticeHandler(Looper.getMainLooper());
    }

    private class FetchTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] args) {
            fetchCounts();
            return null;
        }
    }

    private void fetchCounts() {
        NoticeApi.getNewNotices(new ResponseCallback<List<NoticeCounter>>() {
            @Override
            public void onError(int code, String message) {
                super.onError(code, message);
                // Failures call the listener directly, not through the handler.
                listener.onFailure();
            }

            @Override
            public void onFailure(Bundle bundle) {
                super.onFailure(bundle);
                listener.onFailure();
            }

            @Override
            public void onSuccess(List<NoticeCounter> counters) {
                // Only counters with a positive count are passed on, so listeners never see zero
                // entries. A null response yields an empty list.
                ArrayList<NoticeCounter> unreadCounters = new ArrayList();
                if (counters != null) {
                    for (int i=0; i< counters.size(); i++) {
                        NoticeCounter counter = counters.get(i);
                        if(counter.count > 0) unreadCounters.add(counter);
                    }
                }

                Message msg = handler.obtainMessage(messageWhat);
                //in order to put parcelables we make bundle
                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList("noticeCounters", unreadCounters);
                msg.setData(bundle);
                handler.sendMessage(msg);
            }
        });
    }

    private void setListener(NoticeCountListener listener) {
        this.listener = listener;
    }

    /**
     * Each call replaces the stored listener, so one loader serves only its latest caller.
     */
    public void loadCounts(NoticeCountListener listener) {
        setListener(listener);
        new FetchTask().execute();
    }

    private class NoticeHandler extends Handler {
        public NoticeHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if(msg.what == messageWhat){
                if (listener != null) {
                    Bundle bundle = msg.getData();
                    ArrayList<NoticeCounter> counters = bundle.getParcelableArrayList("noticeCounters");
                    listener.onCountsLoaded(counters);
                }
            }
        }

    }

    public interface NoticeCountListener {
        public void onFailure();

        public void onCountsLoaded(List<NoticeCounter> noticeCounts);
    }

}
