package com.syvitia.android.core.model;

/**
 * The data of a notice check reply.
 */
public class NoticeModel {
    public String content;
}
