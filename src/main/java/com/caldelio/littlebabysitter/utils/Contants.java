/*
 * Holds the app's shared constants: key strings for bundles and stored values, two-character
 * device main and sub type codes that join into four-character full types, and REST endpoint URLs,
 * all built by appending a path to rootUrl. DeviceQuery matches a Device's sub type against the
 * switch and curtain sub types here. A sub type such as "05" recurs under several main types, so
 * it identifies a device only together with its main type.
 */
package com.caldelio.littlebabysitter.utils;

public class Contants {
    /**
     * These are key strings whose value equals the field name; changing a value changes the key
     * that any caller stores or reads under.
     */
    public static final String isFirst = "isFirst";
    public static final String isLoginInOther = "isLoginInOther";
    public static final String isUserPrivacyGreen = "isUserPrivacyGreen";//用于记录用户第一次点击已读并同意

    public static final int SERVICE_VERSION = 4;//服务版本号
    public static final String SERVICE_NAME = "service";//服务名

    public static final String domain = "domain";//局域域名
    public static final String domainId = "domainId";
    public static final String host = "host";

    public static final String SUBDOMAIN = "2001";
    public static final String MAJORDOAMIN = "YOUR_MAJOR_DOMAIN";

    public static final long MAJORDOMAINID = 5655;//主域

    public static final int LIGHT_MSGCODE = 0x1685;

    public static final String WAY = "way";
    public static final String DEVICE = "device";

    /**
     * rootUrl is declared further down, but it is a compile-time constant and is referenced
     * through the class name, so this resolves to the full URL. The string ends in
     * "?deviceKeyId=", so whatever is appended becomes that query parameter's value.
     */
    public static final String deviceStateUrl = Contants.rootUrl + "device/state/notify" + "?deviceKeyId=";

    /**
     * A full type is the main type followed by the sub type, e.g. "01" + "03" gives socket5Type
     * "0103". These full types are written out as literals, so changing a sub type means editing
     * the matching full type as well.
     */
    public static final String socketMainType = "01";//插座的大类型
    public static final String socket5SubType = "03";
    public static final String socket5Type = "0103";//五插的类型
    public static final String socket3SubType = "05";
    public static final String socket3Type = "0105";//二三插的类型

    /**
     * Curtains, windows and gates all share main type "02", with sub types "01" to "06" below,
     * e.g. gate2Type is "02" + "06" = "0206".
     */
    public static final String curtainMainType = "02";
    public static final String curtain1SubType = "01";//单开关且有两个窗帘的类型
    public static final String curtain1Type = "0201";
    public static final String curtain2SubType = "02";//双开关且有两个窗帘的类型
    public static final String curtain2Type = "0202";

    public static final String window1SubType = "03";
    public static final String window1Type = "0203";
    public static final String window2SubType = "04";
    public static final String window2Type = "0204";

    public static final String gate1SubType = "05";//单开关且有两个门的类型
    public static final String gate1Type = "0205";
    public static final String gate2SubType = "06";//双开关且有两个门的类型
    public static final String gate2Type = "0206";

    public static final String hostMainType = "7F";
    public static final String hostSubType = "00";
    /**
     * This is the only full type built by concatenation: "7F" + "00" gives "7F00".
     */
    public static final String hostType = hostMainType + hostSubType;//主控

    /**
     * scene6Type has no sub-type constant of its own; its first two characters equal
     * switchMainType.
     */
    public static final String scene6Type = "0014";

    public static final String receiverSubType = "19";
    public static final String receiverType = "0019";
    public static final String switchMainType = "00";//零火开关的大类

    /**
     * Sub type "05" here equals socket3SubType and gate1SubType, and "06" equals gate2SubType.
     * DeviceQuery compares only the sub type, so its switch queries rely on the caller passing a
     * switch device.
     */
    public static final String switch1SubType = "05";//1路开关
    public static final String switch1Type = "0005";//1路开关
    public static final String switch2SubType = "06";
    public static final String switch2Type = "0006";
    public static final String switch3SubType = "07";
    public static final String switch3Type = "0007";


    public static final String timing = "timing";//定时界面用的 bundle的key

    public static final String home = "home";
    public static final String room = "room";
    public static final String key = "key";
    public static final String keyId = "keyId";
    public static final String deviceType = "deviceType";
    public static final String machineId = "machineId";

    //FloorListFragment使用,存放楼层，房间的名字
    public static final String roomNameList = "roomNameList";
    public static final String deviceSize = "deviceSize";

    public static final String keyList = "keyList";
    public static final String physicalId = "physicalId";

    public static final String switchId = "switchId";//设备键位对应的  开关Id

    public static final String wifi = "wifi";
    public static final String phone = "phone";
    public static final String email = "email";
    public static final String password = "password";
    public static final String nickName = "nickName";
    public static final String account = "account";

    /**
     * deviceList and roomList hold "deviceListData" and "roomListData", not their field names, so
     * match on the value when pairing with data saved under these keys.
     */
    public static final String deviceList = "deviceListData";
    public static final String sceneList = "sceneList";
    public static final String scene = "scene";
    public static final String wifiList = "wifiList";

    public static final String roomList = "roomListData";

    public static final String deviceKeyList = "deviceKeyList";
    public static final String deviceKey = "deviceKey";

    /**
     * Every URL below is this base plus a suffix that has no leading slash, so the base must keep
     * its trailing "/", and changing it moves all endpoints at once.
     */
    public static final String rootUrl = "https://api.acmehome.example/acme-api/";

    public static final String homeListUrl = rootUrl + "user/home/list";
    public static final String homeSwitchUrl = rootUrl + "user/home/switch";
    public static final String updatePositionUrl = rootUrl + "home/update/position";
    public static final String homeDeleteUrl = rootUrl + "user/home/delete";
    public static final String homeAddUrl = rootUrl + "user/home/add";
    public static final String accountUrl = rootUrl + "account";
    public static final String roomListUrl = rootUrl + "room/list";
    /**
     * URLs that end in "/" take a value appended as the next path segment, e.g. memberUrl + id
     * gives ".../user/home/member/" + id.
     */
    public static final String memberUrl = rootUrl + "user/home/member/";
    public static final String homeMachineUrl = rootUrl + "home/machine";

    public static final String deviceHomeListUrl = rootUrl + "device/home/list/";
    public static final String deviceNoRoomListUrl = rootUrl + "device/home/noroom/list";//获取 未设置房间的 的设备列表
    public static final String deviceSettingNameUrl = rootUrl + "device/setting/name";
    public static final String machineUpdateRoomUrl = rootUrl + "machine/update/room";
    public static final String deviceDetailsUrl = rootUrl + "device/";
    public static final String machineUpdateNameUrl = rootUrl + "machine/update/name";
    public static final String deviceSettingPositionUrl = rootUrl + "device/setting/position";
    public static final String deviceSettingCommonUrl = rootUrl + "device/setting/common";
    public static final String deviceSettingCommonRemoveUrl = rootUrl + "device/setting/common/remove";
    public static final String deviceSettingKeyUrl = rootUrl + "device/setting/key";
    public static final String getKeyNameUrl = rootUrl + "device/key/getKeyName";
    public static final String deviceDeleteUrl = rootUrl + "device/delete/";
    public static final String deviceDeleteForceUrl = rootUrl + "device/delete/force/";
    public static final String deviceMachineUrl = rootUrl + "device/machine/";
    public static final String machineUnbindUrl = rootUrl + "machine/unbind/";
    public static final String machineHomeDefaultUrl = rootUrl + "machine/home/default";
    public static final String machineAbIdUrl = rootUrl + "machine/ab/id/";


    public static final String deviceUrl = rootUrl + "device";
    public static final String getSceneDeviceListUrl = rootUrl + "device/key";
    public static final String deviceUpdateUrl = rootUrl + "device/update";
    public static final String machineBindUrl = rootUrl + "machine/bind";
    public static final String homeShareUrl = rootUrl + "home/share";
    public static final String homeShareStatusUrl = rootUrl + "home/share/status";
    /**
     * This holds the same string as homeShareUrl. The two are separate constants, so editing one
     * path leaves the other unchanged.
     */
    public static final String homeShareListUrl = rootUrl + "home/share";

    public static final String moveDeviceToRoomUrl = rootUrl + "room";
    /**
     * This holds the same string as moveDeviceToRoomUrl, and roomUrl is the same path with a
     * trailing "/" for an appended segment.
     */
    public static final String deleteRoomUrl = rootUrl + "room";
    public static final String roomUrl = rootUrl + "room/";
    public static final String userHomeTransferManagerUrl = rootUrl + "user/home/transfer/manager";
    public static final String userHomeReleaseRelationshipUrl = rootUrl + "user/home/release/relationship";
    public static final String addRoomUrl = rootUrl + "room/default";
    public static final String userHomeUrl = rootUrl + "user/home";

    public static final String homeList = "homeList";
    public static final String userId = "userId";
    public static final String homeId = "homeId";
    public static final String hostId = "hostId";
    public static final String hostList = "hostList";
    public static final String currentHostId = "currentHostId";
    public static final String flag = "flag";

    /**
     * Unlike the other lower-case keys, this field name is upper case, while its value is the
     * lower-case "result".
     */
    public static final String RESULT = "result";

    public static final String userHeadImageUrl = rootUrl + "user/head/img";


    public static final String deviceMsg = "deviceMsg";//存放添加地设备数据

    public static final String brandList = "brandList";//设备型号集合
    public static final String state = "state";//家庭邀请方式选择
    public static final String roomName = "roomName";
    public static final String sequence = "sequence";

    public static final String brandUrl = rootUrl + "brand";

    //添加设备
    public static final String addDevice = "addDevice";

    //更改区域信息
    public static final String updateHomeNameUrl = rootUrl + "user/home/update/name";


    //情景
    public static final String updateSceneNameOrImageSceneUrl = rootUrl + "scene";//修改情景地名称和图片


    //定时
    public static final String timingUrl = rootUrl + "timing/";

    /**
     * Several scene URLs share one string: sceneSwitchListUrl and deleteSceneSwitchUrl,
     * deleteSceneUrl and sceneInformationUrl, addSceneDeviceStateUrl and
     * updateSceneDeviceStateUrl, and addSceneUrl, sceneListUrl and updateSceneNameOrImageSceneUrl.
     */
    public static final String validateSceneNameUrl = rootUrl + "scene/validateSceneName";//情景名称校验
    public static final String addSceneSwitchUrl = rootUrl + "scene/switch";
    public static final String sceneSwitchListUrl = rootUrl + "scene/switch/";
    public static final String deleteSceneSwitchUrl = rootUrl + "scene/switch/";
    public static final String addSceneV2Url = rootUrl + "scene/addSceneV2";
    public static final String sceneImageName = "sceneImageName";
    public static final String sceneId = "sceneId";
    public static final String deleteSceneUrl = rootUrl + "scene/";
    public static final String addSceneDeviceStateUrl = rootUrl + "scene/device";
    /**
     * This sits under the "energy/" path rather than "scene/", although it is grouped with the
     * scene URLs.
     */
    public static final String getSceneSwitchSetStateUrl = rootUrl + "energy/switch/settled/";
    public static final String sceneInformationUrl = rootUrl + "scene/";
    public static final String updateSceneDeviceStateUrl = rootUrl + "scene/device";
    /**
     * This is the scene device path with a trailing "/", so an appended value becomes a path
     * segment.
     */
    public static final String deleteSceneDeviceStateUrl = rootUrl + "scene/device/";
    public static final String addSceneUrl = rootUrl + "scene";
    public static final String sceneListUrl = rootUrl + "scene";


    public static final String addScene = "addScene";


    public static final String timingScenePauseUrl = rootUrl + "timing/scene/pause";
    public static final String timingResumeUrl = rootUrl + "timing/resume";
    public static final String timingPauseUrl = rootUrl + "timing/pause";

    public static final String addTimingSceneUrl = rootUrl + "timing/scene";

    public static final String addTimingUrl = rootUrl + "timing";

    /**
     * This equals timingSceneUrl, and updateTimingSceneUrl equals addTimingSceneUrl.
     */
    public static final String deleteTimingScenePauseUrl = rootUrl + "timing/scene/";
    public static final String updateTimingSceneUrl = rootUrl + "timing/scene";
    public static final String timingSceneResumeUrl = rootUrl + "timing/scene/resume";
    public static final String timingSceneUrl = rootUrl + "timing/scene/";

    /**
     * This equals addTimingUrl, and deleteTimingPauseUrl equals timingUrl.
     */
    public static final String updateTimingUrl = rootUrl + "timing";
    public static final String deleteTimingPauseUrl = rootUrl + "timing/";

}
