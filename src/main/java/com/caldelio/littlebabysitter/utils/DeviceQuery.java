/*
 * Builds hex query frames for zero-fire switches, two/three-pin sockets, curtains and receivers
 * from a Device's code, and sends each one with the device's physical id through
 * HostCommunicationManager.sendInstruction. Each public method picks the frame from the device's
 * sub type. Its callback then checks the reply's prefix and length before handing the payload to a
 * private parser, which either splits it into four-character groups, one per channel, or takes a
 * fixed slice. The class keeps no fields, and values a callback needs, such as the channel count,
 * are captured as final locals.
 */
package com.caldelio.littlebabysitter.utils;

import com.caldelio.littlebabysitter.been.Device;

/*
* 针对开关 等 设备状态 查询 进行处理
* */
public class DeviceQuery {

    /*
    * 查询 零火开关的  开关状态
    * */
    public void toSwitcherQueryState(Device device) {

        String msg;
        final int switcherNum;

        //  查询 1路开关的
        if (device.getDeviceSubType().equals(Contants.switch1SubType)) {
            msg = "73060001" + device.getDeviceCode();
            switcherNum = 1;
        } else if (device.getDeviceSubType().equals(Contants.switch2SubType)) {//查询 2路开关的 状态
            // Each extra channel repeats the code with its first two characters replaced: for code
            // "12345678" the frame is "73060002" + "12345678" + "01" + "345678". The code must
            // therefore be at least eight characters long.
            msg = "73060002" + device.getDeviceCode() + "01" + device.getDeviceCode().substring(2, 8);
            switcherNum = 2;
        } else if (device.getDeviceSubType().equals(Contants.switch3SubType)) { //查询 3路开关的 状态
            msg = "73060003" + device.getDeviceCode() + "01" + device.getDeviceCode().substring(2, 8) + "02" + device.getDeviceCode().substring(2, 8);
            switcherNum = 3;
        } else {
            // With switcherNum 0, no reply is ever parsed: a reply of at least 12 characters
            // leaves at least 4 after the header is dropped, which never equals 0 × 4.
            msg = "7306";
            switcherNum = 0;
        }
        ToastUtil.w("---发送查询零火开关状态数据:   " + msg);
        HostCommunicationManager.sendInstruction(msg, device.getPhysicalId(), new HostCommunicationManager.CommunicationCallBack() {
            @Override
            public void OnSuccess(String msg) {

                ToastUtil.w("---收到查询零火开关状态数据:  " + msg);

                // The reply must start with the same "7306" as the frame sent. The first eight
                // characters, as long as the "7306000N" header, are then dropped to leave the
                // payload.
                if (msg.length() < 12 || !"7306".equals(msg.substring(0, 4))) {
                    // 不是查询 开关 状态返回的 或者 位数不对  直接退出
                    return;
                }
                msg = msg.substring(8);
                dealSwitcherQueryStateData(switcherNum, msg);
            }

            @Override
            public void OnFailure(Throwable throwable) {
                ToastUtil.e("---收到查询零火开关状态--错误信息:  " + throwable.getMessage());
            }
        });

    }

    private void dealSwitcherQueryStateData(int switcherNum, String msg) {

        // The payload must be exactly four characters per channel; any other length is ignored.
        // For example, a two-way payload "00010000" has length 8 and splits into "0001" and
        // "0000".
        if (msg.length() == switcherNum * 4) {
            if (switcherNum == 1) {//1路开关
                dealSingleDeviceStateData(msg);

            } else if (switcherNum == 2) { //2路开关
                dealSingleDeviceStateData(msg.substring(0, 4));
                dealSingleDeviceStateData(msg.substring(4, 8));

            } else if (switcherNum == 3) { //3路开关

                dealSingleDeviceStateData(msg.substring(0, 4));
                dealSingleDeviceStateData(msg.substring(4, 8));
                dealSingleDeviceStateData(msg.substring(8, 12));

            }
        }
    }

    private void dealSingleDeviceStateData(String msg) {
        //开关状态
        String switcher;

        //开关的状态返回需要为 00开始的
        if (!msg.startsWith("00")) {
            return;
        }
        switcher = msg.substring(2);

        if (switcher.equals("00")) {
        } else if (switcher.equals("01")) {
        }
    }

    /*
    * 查询 二三插的状态
    * */
    public void toGetSocketData(Device device) {

        String msg = "7312" + device.getDeviceCode() + "00";
        ToastUtil.w("---查询二三插--发送数据--" + msg);

        HostCommunicationManager.sendInstruction(msg, device.getPhysicalId(), new HostCommunicationManager.CommunicationCallBack() {
            @Override
            public void OnSuccess(String msg) {
                ToastUtil.w("---查询电量状态--成功--" + msg);
                ToastUtil.e("-----插座页面查询数据的长度-  " + msg.length());

                // The reply must be exactly 48 characters, and the characters from index 36 must
                // start with "00".
                if (msg.length() != 48 || !"7312".equals(msg.substring(0, 4))) { //这里返回的长度是48
                    return;
                }
                String socketSwitchStr = msg.substring(36);
                // 单路 有效
                if (!socketSwitchStr.startsWith("00")){
                    return;
                }
                // queryData drops the four-character "7312" prefix, so index 42 in setQueryData is
                // index 46 of the reply, i.e. its last two characters.
                String queryData = msg.substring(4);
                //接下来是查询电量的数据  返回数据包含 消耗的电量  等数据。
                setQueryData(queryData);
            }

            @Override
            public void OnFailure(Throwable throwable) {
                ToastUtil.e("---查询电量状态--失败--"+throwable.getMessage());
            }
        });
    }

    private void setQueryData(String msg) {
        //插座的状态 0开   1关
        String switcher;
        switcher = msg.substring(42, 44);

        if (switcher.equals("00")) {
        } else if (switcher.equals("01")) {
        }
    }


    /*
    *
    * 窗帘的状态查询
    * */
    public void toGetCurtainState(Device device) {

        String msg;
        final boolean isDoubleCurtain;

        //  双开关控制 并且 有两个窗户
        if (device.getDeviceSubType().equals(Contants.curtain2SubType)) {
            msg = "73060002" + device.getDeviceCode() + "01" + device.getDeviceCode().substring(2, 8);
            isDoubleCurtain = true;
        } else {// 单开关控制 一个窗帘
            msg = "73060001" + device.getDeviceCode();
            isDoubleCurtain = false;
        }
        ToastUtil.e("--查询窗帘状态-  " + msg);

        HostCommunicationManager.sendInstruction(msg, device.getPhysicalId(), new HostCommunicationManager.CommunicationCallBack() {
            @Override
            public void OnSuccess(String msg) {
                ToastUtil.e("--查询窗帘状态结果-  " + msg);

                if (msg.length() < 12 || !"7306".equals(msg.substring(0, 4))) {
                    return;
                }
                msg = msg.substring(8);
                dealStateData(isDoubleCurtain, msg);
            }

            @Override
            public void OnFailure(Throwable throwable) {
                ToastUtil.e("--查询窗帘状态:   异常信息：" + throwable.getMessage());
            }
        });


    }

    private void dealStateData(boolean isDoubleCurtain, String msg) {

        // A double curtain needs an 8-character payload split into two groups, and a single
        // curtain needs exactly 4 characters. Any other length is ignored.
        if (isDoubleCurtain) {//双开关控制 并且 有两个窗帘
            if (msg.length() == 8) {
                dealSingleCurtainState(msg.substring(0, 4));
                dealSingleCurtainState(msg.substring(4, 8));
            }
        } else {//单开关控制 一个窗帘
            if (msg.length() == 4) {
                dealSingleCurtainState(msg);
            }

        }
    }

    //01:开  00：关；02：停；03：开一半
    private void dealSingleCurtainState(String msg) {

        String state;
        // The group must begin with "00". Characters 2–3 are the state, with "01" and "02" sharing
        // one branch and "00" taking the other.
        if (!msg.startsWith("00")) {
            return;
        }
        state = msg.substring(2, 4);

        if (state.equals("01") || state.equals("02")) {
        } else if (state.equals("00")) {
        }
    }

    /*
    * 查询接收器的当前状态
    * */
    public void toGetDeviceState(Device device) {

        String msg = "7302" + device.getDeviceCode();
        ToastUtil.e("--查询接收器的当前状态--发送数据-  " + msg);

        HostCommunicationManager.sendInstruction(msg, device.getPhysicalId(), new HostCommunicationManager.CommunicationCallBack() {
            @Override
            public void OnSuccess(String msg) {
                ToastUtil.w("--查询接收器的当前状态--收到数据-  " + msg);
                // The reply must be exactly 16 characters starting with "7302", and only its last
                // two characters are kept, e.g. a reply ending in "01" passes "01" on.
                if (msg.length() != 16 || !"7302".equals(msg.substring(0, 4))) {
                    return;
                }
                msg = msg.substring(msg.length() - 2);
                setSwitcher(msg);
            }

            @Override
            public void OnFailure(Throwable throwable) {
                ToastUtil.e("--查询接收器的当前状态:   异常信息：" + throwable.getMessage());
            }
        });


    }

    private void setSwitcher(String msg) {
        String switcher = msg;
        if (switcher.equals("00")) {
        } else if (switcher.equals("01")) {
        }
    }


}
