package com.bravavik.netkey.utils;

import com.umeng.socialize.controller.listener.SocializeListeners;

/**
 * Another share post listener that does nothing; both callbacks ignore their arguments.
 */
final class SilentSnsPostListenerAlt implements SocializeListeners.SnsPostListener {

    @Override
    public void a() {
        // nothing
    }

    @Override
    public void a(com.umeng.socialize.bean.g platform, int statusCode, com.umeng.socialize.bean.m entity) {
        // nothing
    }

}
