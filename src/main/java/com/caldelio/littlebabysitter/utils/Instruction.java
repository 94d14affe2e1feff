/*
 * Builds hex command strings for device control by choosing a prefix from a two-character type
 * code, then appending the command, a fixed filler and the status.
 */
package com.caldelio.littlebabysitter.utils;

public class Instruction {
    /**
     * Type "00" selects the switch builder, "01" the socket builder and "02" the curtain builder;
     * any other type returns an empty string.
     */
    private  String getControlInstruction(String command, String status, String type) {
        String customCommand = "";
        switch (type) {
            case "00":
                customCommand = getControlSwitchInstruction(command, status);
                break;
            case "01":
                customCommand = getControlSocketInstruction(command, status);
                break;
            case "02":
                customCommand = getControlCurtainInstruction(command, status);
                break;
        }
        return customCommand;
    }

    private  String getControlSwitchInstruction(String command, String status) {
        // For example, command "0A" and status "01" give "74010A00FFFFFF01".
        return "7401" + command + "00FFFFFF" + status;
    }

    private  String getControlSocketInstruction(String command, String status) {
        return "7412" + command + "00FFFFFF" + status;
    }

    private  String getControlCurtainInstruction(String command, String status) {
        return "7410" + command + "00FFFFFF" + status;
    }
}
