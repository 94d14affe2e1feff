// Stand-in for MobPushCustomMessage (MobTech push service, not rebuilt here): a pushed custom
// message; its content is the text the sender pushed.
package com.mob.pushsdk;

public class MobPushCustomMessage {

    private final String mContent;

    MobPushCustomMessage(String content) {
        mContent = content;
    }

    public String getContent() {
        return mContent;
    }

    @Override
    public String toString() {
        return "MobPushCustomMessage{content=" + mContent + "}";
    }
}
