/*
 * Getters only: name and tasks stay null unless filled reflectively, for example by Gson.
 */
package galbetia.matrix.model;

import java.util.List;

/**
 * 定时任务组：名称与任务列表。
 */
public class DeviceTaskGroup {
    private String name;
    private List<DeviceTask> tasks;

    public String getName() {
        return name;
    }

    public List<DeviceTask> getTasks() {
        return tasks;
    }
}
