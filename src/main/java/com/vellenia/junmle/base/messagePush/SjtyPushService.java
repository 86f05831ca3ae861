/*
 * Subclass of the push SDK's JCommonService; its only override, dump, hands every argument
 * straight to the parent.
 */
package com.vellenia.junmle.base.messagePush;

import cn.jpush.android.service.JCommonService;

import java.io.FileDescriptor;
import java.io.PrintWriter;

/**
 * 用户自定义的类，继承自 JCommonService
 **/
public class SjtyPushService extends JCommonService {

    @Override
    protected void dump(FileDescriptor fileDescriptor, PrintWriter writer, String[] args) {
        super.dump(fileDescriptor, writer, args);
    }
}
