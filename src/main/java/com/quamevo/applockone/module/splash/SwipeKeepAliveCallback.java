/*
 * Keep-alive target whose isEnabled returns true and which names SwipeService by class name for
 * KeepAliveManager; its startKeepAlive does nothing.
 */
package com.quamevo.applockone.module.splash;

import android.content.Context;

import com.quamevo.applockone.service.SwipeService;
import com.quamevo.keepalive.KeepAliveManager;

public class SwipeKeepAliveCallback implements KeepAliveManager.KeepAliveTarget {

    @Override
    public boolean isEnabled() {
                return true;
    }

    @Override
    public String getServiceName() {
      return SwipeService.class.getName();
    }

    @Override
    public void startKeepAlive(String name, Context context) {

    }
}
