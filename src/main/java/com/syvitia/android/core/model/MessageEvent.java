package com.syvitia.android.core.model;

/**
 * What the service posts on EventBus and, as JSON, to the callbacks' onNoticeMessage.
 */
public class MessageEvent {
    public boolean isHasGameNewMsg;
    public boolean isHasSnsNewMsg;
    public NoticeModel noticeMsg;
}
