/*
 * Handles live device data in two ways: repeated fast-report requests to "zc-device-service", and
 * topic subscriptions whose pushed messages are passed on to registered listeners. The constructor
 * registers this object with the socket manager, so property and status pushes arrive in
 * onReceive. Fast reporting uses a Handler on the main looper that is created on the first enable
 * call. Each NotifyFastReportTask sends notifyFastReport and reposts itself after each reply until
 * it is stopped. Tasks sit in a set keyed by subdomain and device id, so each device has at most
 * one task.
 */
package galbetia.matrix.app;

import galbetia.matrix.MatrixCallback;
import galbetia.matrix.MatrixError;
import galbetia.matrix.MatrixReceiver;
import galbetia.matrix.service.MatrixService;
import galbetia.matrix.service.ServiceApi;
import galbetia.matrix.service.StringRequest;
import galbetia.matrix.subscription.DeviceTopic;
import galbetia.matrix.subscription.TopicData;
import galbetia.matrix.util.GsonUtil;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class DeviceDataManager extends AbsDataManager implements MatrixReceiver<TopicData> {
    /**
     * Seconds sent as the timespan of each request; the repeat delay is FAST_REPORT_DURATION - 120
     * = 60 s, so requests are renewed every 60 s while each covers 180 s.
     */
    private static final int FAST_REPORT_DURATION = 180;
    private final MatrixService deviceService;

    /**
     * Bound to the main looper, so tasks and their reposts run on the main thread; the disable
     * methods return early while it is still null.
     */
    private Handler mHandler;

    private List<PropertyReceiver> mPropertyReceivers = new ArrayList<>();
    private List<OnlineStatusListener> mOnlineStatusListeners = new ArrayList<>();
    /**
     * Equality ignores interval and callback, so a second enable for the same device matches the
     * running task.
     */
    private HashSet<NotifyFastReportTask> mNotifyTasks = new HashSet<>();

    DeviceDataManager() {
        Matrix.socketManager().setDeviceDataReceiver(this);
        deviceService = new MatrixService("zc-device-service", 1);
    }

    /**
     * Stops any task for the same organization and device, stores the new one and posts it at
     * once; callback receives only the result of the first request.
     */
    public void enableDeviceFastReport(String organization, long deviceId, int interval, MatrixCallback<Void> callback) {
        if(mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper());
        }

        NotifyFastReportTask notifyTask = new NotifyFastReportTask(organization, deviceId, interval, callback);
        // A task already running for this device is stopped and replaced by the new one.
        for (NotifyFastReportTask task : mNotifyTasks) {
            if (task.equals(notifyTask)) {
                mHandler.removeCallbacks(task);
                task.stopped = true;
            }
        }
        // HashSet.add keeps an existing equal element, so the old task is removed first to let the
        // new task, with its own interval and callback, take its place.
        mNotifyTasks.remove(notifyTask);
        mNotifyTasks.add(notifyTask);
        mHandler.post(notifyTask);
    }

    public void disableDeviceFastReport(String organization, long deviceId, MatrixCallback<Void> callback) {
        if(mHandler == null) {
            return;
        }

        NotifyFastReportTask notifyFastReportTask = null;
        // Matches on the same two fields as equals and stops at the first match, since the set
        // holds at most one task per device.
        for (NotifyFastReportTask task: mNotifyTasks) {
            if(task.subDomain.equals(organization) && task.deviceId == deviceId) {
                mHandler.removeCallbacks(task);
                task.stopped = true;
                notifyFastReportTask = task;
                break;
            }
        }

        if(notifyFastReportTask != null) {
            mNotifyTasks.remove(notifyFastReportTask);
        }

        // Success is reported whether or not a running task was found.
        callback.success(null);
    }

    /**
     * Cancels pending posts, marks every task stopped so replies still in flight don't repost,
     * then empties the set; no callbacks are called.
     */
    public void disableAllDeviceFastReport() {
        if(mHandler == null) {
            return;
        }

        for (NotifyFastReportTask task: mNotifyTasks) {
            mHandler.removeCallbacks(task);
            task.stopped = true;
        }
        mNotifyTasks.clear();
    }

    public void subscribeProperty(String subDomain, long logicalId, MatrixCallback<Void> callback) {
        // Pushes for this topic arrive in onReceive with type "zc-property".
        subscribe(DeviceTopic.property(subDomain, logicalId), callback);
    }

    public void unsubscribeProperty(String subDomain, long logicalId, MatrixCallback<Void> callback) {
        unsubscribe(DeviceTopic.property(subDomain, logicalId), callback);
    }

    public void unsubscribeAllProperty() {
        // Uses the same type string that onReceive switches on for property pushes.
        unsubscribeAllType("zc-property");
    }

    public void registerPropertyReceiver(PropertyReceiver propertyReceiver) {
        // A list, so registering the same receiver twice delivers each push twice; remove drops
        // only the first occurrence.
        mPropertyReceivers.add(propertyReceiver);
    }

    public void unregisterPropertyReceiver(PropertyReceiver propertyReceiver) {
        mPropertyReceivers.remove(propertyReceiver);
    }

    public void subscribeOnlineStatus(String subDomain, long logicalId, MatrixCallback<Void> callback) {
        // Pushes for this topic arrive in onReceive with type "zc-status".
        subscribe(DeviceTopic.status(subDomain, logicalId), callback);
    }

    public void unsubscribeOnlineStatus(String subDomain, long logicalId, MatrixCallback<Void> callback) {
        unsubscribe(DeviceTopic.status(subDomain, logicalId), callback);
    }

    public void unsubscribeAllOnlineStatus() {
        unsubscribeAllType("zc-status");
    }

    public void registerOnlineStatusListener(OnlineStatusListener onlineStatusListener) {
        mOnlineStatusListeners.add(onlineStatusListener);
    }

    public void unregisterOnlineStatusListener(OnlineStatusListener onlineStatusListener) {
        mOnlineStatusListeners.remove(onlineStatusListener);
    }

    @Override
    public void onReceive(TopicData data) {
        // Types other than the two cases are ignored.
        String type = data.getType();

        switch (type) {
            case "zc-property":
                for (PropertyReceiver receiver : mPropertyReceivers) {
                    // The topic key is parsed as the logical id; a key that is not a decimal long
                    // makes Long.valueOf throw NumberFormatException before any receiver is
                    // called.
                    receiver.onPropertyReceive(data.getSubDomain(), Long.valueOf(data.getKey()),
                            data.getValue());
                }
                break;
            case "zc-status":
                // The online flag is read once from the value's JSON and passed to every listener.
                boolean status = GsonUtil.parseBoolean(data.getValue(), "online");
                for (OnlineStatusListener statusListener : mOnlineStatusListeners) {
                    statusListener.onStatusChanged(data.getSubDomain(), Long.valueOf(data.getKey()), status);
                }
                break;
        }
    }

    public interface OnlineStatusListener {
        void onStatusChanged(String subDomain, long logicalId, boolean online);
    }

    public interface PropertyReceiver {
        void onPropertyReceive(String subDomain, long logicalId, String value);
    }

    /**
     * An inner class, so each task can reach deviceService, mHandler and FAST_REPORT_DURATION.
     */
    private class NotifyFastReportTask implements Runnable {
        private final String subDomain;
        private final long deviceId;
        private final int interval;
        /**
         * Not final: it is cleared after the first reply, so later repeats report to nobody.
         */
        private MatrixCallback<Void> callback;
        // Set when the task is cancelled, so a request still in flight does not post it again.
        private volatile boolean stopped;

        public NotifyFastReportTask(String subDomain, long deviceId, int interval, MatrixCallback<Void> callback) {
            this.subDomain = subDomain;
            this.deviceId = deviceId;
            this.interval = interval;
            this.callback = callback;
        }

        @Override
        public void run() {
            Map<String, Object> params = new HashMap<>();
            params.put("logicalId", deviceId);
            params.put("interval", interval);
            params.put("timespan", FAST_REPORT_DURATION);

            ServiceApi serviceApi = new ServiceApi("notifyFastReport");
            // The subdomain travels in the StringRequest while the device id, interval and
            // timespan go as parameters.
            StringRequest stringRequest = new StringRequest(serviceApi, subDomain, params);

            deviceService.requestAsync(stringRequest, new MatrixCallback<String>() {
                @Override
                public void success(String result) {
                    if(callback != null) {
                        callback.success(null);
                        callback = null;
                    }

                    // Reposting is skipped once the task is stopped; the delay is 60 s, that is
                    // 60000 ms.
                    if(mHandler != null && !stopped) {
                        mHandler.postDelayed(NotifyFastReportTask.this, TimeUnit.SECONDS.toMillis(FAST_REPORT_DURATION - 120));
                    }
                }

                @Override
                public void error(MatrixError e) {
                    // If the first request fails, the error goes to the caller and the task is not
                    // rescheduled, but it stays in mNotifyTasks until it is replaced or disabled;
                    // later failures are retried after the same 60 s.
                    if(callback != null) {
                        callback.error(e);
                        callback = null;
                    } else if (mHandler != null && !stopped){
                        mHandler.postDelayed(NotifyFastReportTask.this, TimeUnit.SECONDS.toMillis(FAST_REPORT_DURATION - 120));
                    }
                }
            });
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            NotifyFastReportTask that = (NotifyFastReportTask) o;

            if (deviceId != that.deviceId) return false;
            return subDomain.equals(that.subDomain);
        }

        @Override
        public int hashCode() {
            int result = subDomain.hashCode();
            // Folds the 64-bit id into an int by XOR of its high and low halves, matching the
            // fields used by equals.
            result = 31 * result + (int) (deviceId ^ (deviceId >>> 32));
            return result;
        }
    }
}
