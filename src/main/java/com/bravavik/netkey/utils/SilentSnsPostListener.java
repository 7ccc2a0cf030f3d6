/*
 * Implements SocializeListeners.SnsPostListener with both callbacks empty, so every notification
 * it receives is ignored.
 */
package com.bravavik.netkey.utils;

import com.umeng.socialize.controller.listener.SocializeListeners;

final class SilentSnsPostListener implements SocializeListeners.SnsPostListener {

    @Override
    public void a() {
        // nothing
    }

    @Override
    public void a(com.umeng.socialize.bean.g platform, int statusCode, com.umeng.socialize.bean.m entity) {
        // nothing
    }

}
