package com.galnovio.wonderfie.task;

import android.os.Bundle;

import java.util.Map;

/**
 * A task's input (data) and how it runs: on a worker thread or not, with a loading dialog, only
 * for a signed-in member, forcing a refresh or allowing cached data.
 */
public class RequestParams {

    private Object data;
    private boolean async;
    private boolean showLoading;
    private boolean cancelable;
    private String loadingMessage;
    private boolean refresh;
    private boolean needLogin;
    private boolean cacheEnabled;

    public RequestParams() {
    }

    public RequestParams(Object data) {
        this.data = data;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    /**
     * @return the named value of a Map or Bundle data, else null
     */
    public Object get(String key) {
        if (data instanceof Map) {
            return ((Map<?, ?>) data).get(key);
        }
        if (data instanceof Bundle) {
            return ((Bundle) data).get(key);
        }
        return null;
    }

    public boolean isAsync() {
        return async;
    }

    public void setAsync(boolean async) {
        this.async = async;
    }

    public boolean isShowLoading() {
        return showLoading;
    }

    public void setShowLoading(boolean showLoading) {
        this.showLoading = showLoading;
    }

    public boolean isCancelable() {
        return cancelable;
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public String getLoadingMessage() {
        return loadingMessage;
    }

    public void setLoadingMessage(String loadingMessage) {
        this.loadingMessage = loadingMessage;
    }

    public boolean isRefresh() {
        return refresh;
    }

    public void setRefresh(boolean refresh) {
        this.refresh = refresh;
    }

    public boolean isNeedLogin() {
        return needLogin;
    }

    public void setNeedLogin(boolean needLogin) {
        this.needLogin = needLogin;
    }

    public boolean isCacheEnabled() {
        return cacheEnabled;
    }

    public void setCacheEnabled(boolean cacheEnabled) {
        this.cacheEnabled = cacheEnabled;
    }
}
