/*
 * Describes a scheduled task that sends one command to a device. It holds a name and description,
 * a command with the message code and its content as Base64 text, and a time rule with a start
 * point, repeat cycle and zone. Setters that return this can be chained. Order matters:
 * setCommand(MatrixMessage) must run before setDeviceId, and setTimeRule before setTimeZone,
 * because each later call writes into the object the earlier one creates.
 */
package galbetia.matrix.model;

import galbetia.matrix.MatrixMessage;

import android.util.Base64;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class DeviceTask {
    private Long id;
    private String name;
    private Command command;
    private TimeRule timeRule;
    private Integer status;
    private String desc;
    private String modifyTime;
    private String createTime;

    public DeviceTask() {
    }

    public DeviceTask(String name) {
        this.name = name;
    }


    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public DeviceTask setName(String name) {
        this.name = name;
        return this;
    }

    public DeviceTask setCommand(MatrixMessage matrixMessage) {
        command = new Command();
        command.deviceCmd = new DeviceCmd();
        command.deviceCmd.code = String.valueOf(matrixMessage.code);
        // NO_WRAP keeps the Base64 text on one line, with no line breaks.
        command.deviceCmd.binary = Base64.encodeToString(matrixMessage.getContent(), Base64.NO_WRAP);
        return this;
    }

    public long getDeviceId() {
        // Unboxes the Long id, so this throws NullPointerException until setDeviceId has been
        // called, and also when no command is set.
        return command.deviceCmd.deviceId;
    }

    public void setDeviceId(long deviceId) {
        this.command.deviceCmd.deviceId = deviceId;
    }

    public DeviceTask setTimeRule(long timePoint, TimeCycle timeCycle) {
        timeRule = new TimeRule(timePoint, timeCycle);
        return this;
    }

    public void setTimeZone(TimeZone timeZone) {
        this.timeRule.timeZone = timeZone.getID();
    }

    public Integer getStatus() {
        return status;
    }

    public TimeRule getTimeRule() {
        return timeRule;
    }

    public DeviceTask setDesc(String desc) {
        this.desc = desc;
        return this;
    }

    public String getDesc() {
        return desc;
    }

    public Command getCommand() {
        return command;
    }

    public void setCommand(Command command) {
        this.command = command;
    }

    public void setTimeRule(TimeRule timeRule) {
        this.timeRule = timeRule;
    }

    public static class TimeRule {
        /**
         * Formats and parses in the JVM's default time zone, not in the timeZone field.
         */
        private static final SimpleDateFormat FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        private String timePoint;
        private String timeCycle;
        private String timeZone;

        public TimeRule(long timePoint, TimeCycle timeCycle) {
            // Stores the epoch milliseconds as local wall-clock text to the second, dropping the
            // milliseconds; the zone stays null until setTimeZone is called.
            this.timePoint = FORMAT.format(new Date(timePoint));
            this.timeCycle = timeCycle.content;
        }

        public long getTimePoint() {
            long time = 0;
            try {
                // Reverses the constructor's formatting; text that cannot be parsed gives 0
                // instead of an exception.
                time = FORMAT.parse(timePoint).getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return time;
        }

        public TimeCycle getTimeCycle() {
            return TimeCycle.parse(timeCycle);
        }
    }

    private static class Command {
        public final String name = "device-command";
        public DeviceCmd deviceCmd;
    }

    private static class DeviceCmd {
        public Long deviceId;
        public String code;
        public String binary;
    }
}
