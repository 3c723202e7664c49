package com.huawei.digital.tv.sms.node;

/**
 * One text message: to whom, what, the SMS box it is saved in and whether it is locked.
 */
public class MsgNode {
    public String receiver;

    public String content;

    public int boxType;

    public int locked;
}
