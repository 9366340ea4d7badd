package com.tencent.ysdk.module.msgbox;

import com.tencent.ysdk.shell.module.icon.impl.bubble.BubbleCommandImpl;

import java.io.Serializable;
import java.util.Map;

/**
 * 一条消息；按 open_id 序列化保存，用来记住剩余展示次数
 */
public class MsgItem implements Serializable, Cloneable {
    /**
     * Kept fixed so that saved items still deserialize after fields are added. Changing a field's
     * type breaks reading them back.
     */
    private static final long serialVersionUID = 1L;

    private String messageId = "";
    private int messageType;
    private int showType;
    private String title = "";
    private String text = "";
    private String bgPicUrl = "";
    private String pushButtonText = "";
    private String pushButtonUrl = "";
    private int showFrequency;
    private String h5Url = "";
    // 秒级时间戳
    private long endTime;
    private int showDelaySec;
    private String bussinessId = "";
    // 消息生成的时刻，getDuration 从这里算起
    private long createTime = System.currentTimeMillis();
    // 只在展示时绑定，不保存
    private transient BubbleCommandImpl bubbleCommand;

    public String getMessageId() { return messageId; }
    public void setMessageId(String messageId) { this.messageId = messageId; }
    public int getMessageType() { return messageType; }
    public void setMessageType(int messageType) { this.messageType = messageType; }
    public void setShowType(int showType) { this.showType = showType; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getText() { return text; }
    public void setText(String text) { this.text = text; }
    public String getBgPicUrl() { return bgPicUrl; }
    public void setBgPicUrl(String bgPicUrl) { this.bgPicUrl = bgPicUrl; }
    public String getPushButtonText() { return pushButtonText; }
    public void setPushButtonText(String pushButtonText) { this.pushButtonText = pushButtonText; }
    public String getPushButtonUrl() { return pushButtonUrl; }
    public void setPushButtonUrl(String pushButtonUrl) { this.pushButtonUrl = pushButtonUrl; }
    public int getShowFrequency() { return showFrequency; }
    public void setShowFrequency(int showFrequency) { this.showFrequency = showFrequency; }
    public String getH5Url() { return h5Url; }
    public void setH5Url(String h5Url) { this.h5Url = h5Url; }
    public long getEndTime() { return endTime; }
    public void setEndTime(long endTime) { this.endTime = endTime; }
    public int getShowDelaySec() { return showDelaySec; }
    public void setShowDelaySec(int showDelaySec) { this.showDelaySec = showDelaySec; }
    public String getBussinessId() { return bussinessId; }
    public void setBussinessId(String bussinessId) { this.bussinessId = bussinessId; }
    /**
     * This is null after an item is read back from storage, because the field is transient.
     */
    public BubbleCommandImpl getBubbleCommand() { return bubbleCommand; }
    public void setBubbleCommand(BubbleCommandImpl bubbleCommand) { this.bubbleCommand = bubbleCommand; }

    /**
     * 从消息生成到现在的毫秒数
     */
    public long getDuration() {
        // Uses wall-clock time. createTime is saved with the item, so the count spans restarts,
        // and a clock change can make it negative.
        return System.currentTimeMillis() - createTime;
    }

    /**
     * 浅拷贝
     */
    public Object cloneSelf() {
        try {
            // A shallow copy: strings and bubbleCommand are shared. createTime is copied, so the
            // clone keeps the original age.
            return clone();
        } catch (CloneNotSupportedException e) {
            // Not reached in practice, since the class implements Cloneable.
            return null;
        }
    }

    /**
     * 上报用：每条消息 "id:类型:剩余次数"，以 ";" 分隔
     */
    public static String printMsgItemMap(Map<String, MsgItem> map) {
        StringBuilder sb = new StringBuilder();
        // Follows the map's iteration order, and an empty map gives "". For example, item "m1" of
        // type 2 with 3 showings left gives "m1:2:3;".
        for (MsgItem item : map.values()) {
            sb.append(item.messageId).append(':').append(item.messageType).append(':').append(item.showFrequency).append(';');
        }
        return sb.toString();
    }
}
