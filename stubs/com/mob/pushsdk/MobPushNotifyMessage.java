// Stand-in for MobPushNotifyMessage (MobTech push service, not rebuilt here): the type of the
// notification callbacks of MobPushReceiver. No notification is pushed here.
package com.mob.pushsdk;

public class MobPushNotifyMessage {
}
