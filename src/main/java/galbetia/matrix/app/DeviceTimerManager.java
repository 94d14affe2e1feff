/*
 * Manages cloud timer tasks and task groups for one device through the "zc-timer-task" service.
 * Each instance is bound to one device id and keeps the default time zone read at construction.
 * autoComplete stamps both onto tasks before addTask, addTaskGroup and updateTaskGroup send them.
 * Every method builds a parameter map, wraps it in a StringRequest with a JSON text header and
 * sends it asynchronously. List, add and update methods parse one named field from the reply,
 * while delete, enable and disable pass their reply to the caller's Void callback through
 * DelegateCallback.
 */
package galbetia.matrix.app;

import galbetia.matrix.MatrixCallback;
import galbetia.matrix.MatrixError;
import galbetia.matrix.model.DeviceTask;
import galbetia.matrix.model.DeviceTaskGroup;
import galbetia.matrix.service.MatrixHeader;
import galbetia.matrix.service.MatrixService;
import galbetia.matrix.service.ServiceApi;
import galbetia.matrix.service.StringRequest;
import galbetia.matrix.util.DelegateCallback;
import galbetia.matrix.util.GsonUtil;

import android.util.Log;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class DeviceTimerManager {
    private static final ServiceApi LIST_CLOUD_TASKS = new ServiceApi("listCloudTasksByOwner");
    private static final ServiceApi ADD_CLOUD_TASK = new ServiceApi("addCloudTask");
    private static final ServiceApi UPDATE_CLOUD_TASK = new ServiceApi("updateCloudTask");
    private static final ServiceApi DEL_CLOUD_TASK = new ServiceApi("delCloudTask");
    private static final ServiceApi ENABLE_CLOUD_TASK = new ServiceApi("enableCloudTask");
    private static final ServiceApi DISABLE_CLOUD_TASK = new ServiceApi("disableCloudTask");
    private static final ServiceApi LIST_TASK_GROUPS = new ServiceApi("listTaskGroups");
    private static final ServiceApi ADD_TASK_GROUP = new ServiceApi("addTaskGroup");
    private static final ServiceApi UPDATE_TASK_GROUP = new ServiceApi("updateTaskGroup");
    private static final ServiceApi DEL_TASK_GROUP = new ServiceApi("delTaskGroup");
    private static final ServiceApi ENABLE_TASK_GROUP = new ServiceApi("enableTaskGroup");
    private static final ServiceApi DISABLE_TASK_GROUP = new ServiceApi("disableTaskGroup");

    /**
     * Sent as ownerType together with deviceId as ownerId, so listings cover only this manager's
     * device.
     */
    private static final int TIMER_DEVICE = 1;

    private final MatrixService service;

    private long deviceId;
    /**
     * Read once in the constructor; a later change to the default time zone does not reach this
     * instance.
     */
    private TimeZone timeZone;

    /**
     * Public, unlike the other managers' constructors, so callers create one instance per device.
     */
    public DeviceTimerManager(long deviceId) {
        this.deviceId = deviceId;
        this.timeZone = TimeZone.getDefault();
        service = new MatrixService("zc-timer-task", 1);
    }

    public void listTasks(final MatrixCallback<List<DeviceTask>> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("ownerType", TIMER_DEVICE);
        params.put("ownerId", deviceId);

        StringRequest stringRequest = new StringRequest(LIST_CLOUD_TASKS, null, params, MatrixHeader.TYPE_TEXT_JSON);
        service.requestAsync(stringRequest, new MatrixCallback<String>() {
            @Override
            public void success(String result) {
                // The anonymous TypeToken subclass keeps the generic List<DeviceTask> type at
                // runtime, letting Gson build DeviceTask elements from the "tasks" field.
                List<DeviceTask> taskList = GsonUtil.parseList(result, "tasks", new TypeToken<List<DeviceTask>>() {
                });
                callback.success(taskList);
            }

            @Override
            public void error(MatrixError e) {
                callback.error(e);
            }
        });
    }

    public void addTask(DeviceTask deviceTask, final MatrixCallback<DeviceTask> callback) {
        // Mutates the caller's object, which keeps the stamped deviceId and time zone after the
        // call.
        autoComplete(deviceTask);

        Map<String, Object> params = new HashMap<>();
        params.put("task", deviceTask);

        StringRequest stringRequest = new StringRequest(ADD_CLOUD_TASK, null, params, MatrixHeader.TYPE_TEXT_JSON);

        service.requestAsync(stringRequest, new MatrixCallback<String>() {
            @Override
            public void success(String result) {
                DeviceTask task = GsonUtil.parseElement(result, "task", new TypeToken<DeviceTask>() {
                });
                // The caller gets the task as the server returned it under "task", not the object
                // it passed in.
                callback.success(task);
            }

            @Override
            public void error(MatrixError e) {
                callback.error(e);
            }
        });
    }

    /**
     * Overwrites any deviceId or time zone already set on the task.
     */
    private void autoComplete(DeviceTask task) {
        task.setDeviceId(deviceId);
        task.setTimeZone(timeZone);
    }

    /**
     * Unlike addTask, no autoComplete here, so the task is sent with whatever deviceId and time
     * zone the caller set.
     */
    public void updateTask(long taskId, DeviceTask task, final MatrixCallback<DeviceTask> callback) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("taskId", taskId);
        params.put("task", task);

        StringRequest stringRequest = new StringRequest(UPDATE_CLOUD_TASK, null, params, MatrixHeader.TYPE_TEXT_JSON);
        service.requestAsync(stringRequest, new MatrixCallback<String>() {
            @Override
            public void success(String result) {
                DeviceTask task = GsonUtil.parseElement(result, "task", new TypeToken<DeviceTask>() {
                });
                callback.success(task);
            }

            @Override
            public void error(MatrixError e) {
                callback.error(e);
            }
        });
    }

    public void deleteTask(long taskId, MatrixCallback<Void> callback) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("taskId", taskId);

        StringRequest stringRequest = new StringRequest(DEL_CLOUD_TASK, null, params, MatrixHeader.TYPE_TEXT_JSON);
        // DelegateCallback wraps the caller's Void callback for the String reply.
        service.requestAsync(stringRequest, new DelegateCallback(callback));
    }

    public void enableTask(long taskId, MatrixCallback<Void> callback) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("taskId", taskId);

        StringRequest stringRequest = new StringRequest(ENABLE_CLOUD_TASK, null, params, MatrixHeader.TYPE_TEXT_JSON);
        // Same shape as deleteTask; only the ServiceApi differs.
        service.requestAsync(stringRequest, new DelegateCallback(callback));
    }

    public void disableTask(long taskId, MatrixCallback<Void> callback) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("taskId", taskId);

        StringRequest stringRequest = new StringRequest(DISABLE_CLOUD_TASK, null, params, MatrixHeader.TYPE_TEXT_JSON);
        // Same shape as deleteTask; only the ServiceApi differs.
        service.requestAsync(stringRequest, new DelegateCallback(callback));
    }

    /**
     * Same owner scope as listTasks; groups are parsed from the reply's "groups" field.
     */
    public void listTaskGroups(final MatrixCallback<List<DeviceTaskGroup>> callback) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("ownerType", TIMER_DEVICE);
        params.put("ownerId", deviceId);

        StringRequest stringRequest = new StringRequest(LIST_TASK_GROUPS, null, params, MatrixHeader.TYPE_TEXT_JSON);
        service.requestAsync(stringRequest, new MatrixCallback<String>() {
            @Override
            public void success(String result) {
                Log.i("wcvip","check1");
                List<DeviceTaskGroup> groups = GsonUtil.parseList(result, "groups",
                        new TypeToken<List<DeviceTaskGroup>>() {
                        });
                callback.success(groups);
            }

            @Override
            public void error(MatrixError e) {
                Log.i("wcvip","check2");
                Log.i("wcvip","check2 error --- "+ e.getErrorCode()+"::"+e.getMessage());
                callback.error(e);
            }
        });
    }

    /**
     * getTasks() must return a non-null list for the loop; every task in it is stamped with this
     * device and time zone before sending.
     */
    public void addTaskGroup(DeviceTaskGroup deviceTaskGroup, final MatrixCallback<DeviceTaskGroup> callback) {
        List<DeviceTask> tasks = deviceTaskGroup.getTasks();

        for (DeviceTask task : tasks) {
            autoComplete(task);
        }

        HashMap<String, Object> params = new HashMap<>();
        // Only the group's name and tasks are sent, so other fields of the group are not part of
        // the request.
        params.put("groupName", deviceTaskGroup.getName());
        params.put("tasks", tasks);

        StringRequest stringRequest = new StringRequest(ADD_TASK_GROUP, null, params, MatrixHeader.TYPE_TEXT_JSON);

        service.requestAsync(stringRequest, new MatrixCallback<String>() {
            @Override
            public void success(String result) {
                // The caller gets the group from the reply's "group" field.
                DeviceTaskGroup group = GsonUtil.parseElement(result, "group", new TypeToken<DeviceTaskGroup>() {
                });
                callback.success(group);
            }

            @Override
            public void error(MatrixError e) {
                callback.error(e);
            }
        });
    }

    /**
     * Same as addTaskGroup plus groupId; tasks are stamped again, which overwrites their deviceId
     * and time zone.
     */
    public void updateTaskGroup(String groupId, DeviceTaskGroup deviceTaskGroup, final MatrixCallback<DeviceTaskGroup> callback) {
        List<DeviceTask> tasks = deviceTaskGroup.getTasks();

        for (DeviceTask task : tasks) {
            autoComplete(task);
        }

        HashMap<String, Object> params = new HashMap<>();
        params.put("groupId", groupId);
        params.put("groupName", deviceTaskGroup.getName());
        params.put("tasks", tasks);

        StringRequest stringRequest = new StringRequest(UPDATE_TASK_GROUP, null, params, MatrixHeader.TYPE_TEXT_JSON);

        service.requestAsync(stringRequest, new MatrixCallback<String>() {
            @Override
            public void success(String result) {
                DeviceTaskGroup group = GsonUtil.parseElement(result, "group", new TypeToken<DeviceTaskGroup>() {
                });
                callback.success(group);
            }

            @Override
            public void error(MatrixError e) {
                callback.error(e);
            }
        });
    }

    /**
     * Group ids are Strings, while task ids in the task methods are longs.
     */
    public void deleteTaskGroup(String groupId, MatrixCallback<Void> callback) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("groupId", groupId);

        StringRequest stringRequest = new StringRequest(DEL_TASK_GROUP, null, params, MatrixHeader.TYPE_TEXT_JSON);
        service.requestAsync(stringRequest, new DelegateCallback(callback));
    }

    public void enableTaskGroup(String groupId, MatrixCallback<Void> callback) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("groupId", groupId);

        StringRequest stringRequest = new StringRequest(ENABLE_TASK_GROUP, null, params, MatrixHeader.TYPE_TEXT_JSON);
        // Same shape as deleteTaskGroup; only the ServiceApi differs.
        service.requestAsync(stringRequest, new DelegateCallback(callback));
    }

    public void disableTaskGroup(String groupId, MatrixCallback<Void> callback) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("groupId", groupId);

        StringRequest stringRequest = new StringRequest(DISABLE_TASK_GROUP, null, params, MatrixHeader.TYPE_TEXT_JSON);
        // Same shape as deleteTaskGroup; only the ServiceApi differs.
        service.requestAsync(stringRequest, new DelegateCallback(callback));
    }
}
