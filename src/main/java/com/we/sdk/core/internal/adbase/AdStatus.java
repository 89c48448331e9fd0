package com.we.sdk.core.internal.adbase;

import com.we.sdk.core.api.listener.AdError;
import com.we.sdk.core.api.utils.LogUtil;

public class AdStatus {

    // status values: 1 loading, 2 ready, 3 destroyed
    private int status = 0;     //adapter's status
    private int lastStatus = 0; //adapter's last status
    private int errorIntervalConfig = 0;  //error interval wait
    private int noFillIntervalConfig;     //no fill interval wait
    private int loadIntervalLimit;     //request time limit
    private int readyIntervalLimit;    //ad can show time limit
    private long loadStartTime;    //recording last request begin time
    private long readyStartTime;   //recording last request success time, here is ready
    private long errorWaitTime;    //error interval
    private long noFillTime;       //recording last request noFill error time
    private long noFillWaitTime;   //no fill interval
    private long errorCallTime;    //record error call back time
    private long errorTime;        //recording last request error time

    /**
     * @param loadLimit   time limit of a load, in ms; 0 or less means none
     * @param readyLimit  time an ad stays usable after ready, in ms; 0 or less means none
     * @param noFillLimit wait after a no fill error, in ms
     */
    public AdStatus(int loadLimit, int readyLimit, int noFillLimit) {
        loadIntervalLimit = loadLimit;
        readyIntervalLimit = readyLimit;
        noFillIntervalConfig = noFillLimit;
    }

    public void setErrorInterval(int actInterval) {
        errorIntervalConfig = actInterval;
    }

    public void setNoFillInterval(int actInterval) {
        noFillIntervalConfig = actInterval;
    }

    private boolean hasLoadIntervalLimit() {
        return loadIntervalLimit > 0;
    }

    private boolean hasReadyIntervalLimit() {
        return readyIntervalLimit > 0;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int actStatus) {
        lastStatus = status;
        status = actStatus;
        LogUtil.d("AdapterStatus", "last Status: " + lastStatus + ", status: " + status);
    }

    public int getLastStatus() {
        return lastStatus;
    }


    private void restoreStatus() {
        setStatus(lastStatus);
    }


    public boolean isLoading() {
        return status == 1;
    }


    public void startLoading() {
        setStatus(1);
        loadStartTime = System.currentTimeMillis();
    }


    public boolean isReady() {
        return status == 2;
    }


    public void markReady() {
        readyStartTime = System.currentTimeMillis();
        setStatus(2);
    }


    public long getReadyDuration() {
        return readyStartTime - loadStartTime;
    }

    public boolean isReadyAvailable() {
        return isReady() && !isReadyExpired();
    }


    public void markDestroyed() {
        setStatus(3);
    }


    public boolean isLoadTimeout() {
        return isLoading() && hasLoadIntervalLimit() && System.currentTimeMillis() - loadStartTime > loadIntervalLimit;
    }


    public boolean isReadyExpired() {
        return hasReadyIntervalLimit() && System.currentTimeMillis() - readyStartTime > readyIntervalLimit;
    }


    private void recordNoFill() {
        noFillTime = System.currentTimeMillis();
        noFillWaitTime = noFillIntervalConfig;
        errorWaitTime = 0;
    }


    private void recordError() {
        errorTime = System.currentTimeMillis();
        errorWaitTime = errorIntervalConfig;
        noFillWaitTime = 0;
    }


    private boolean hasPassedNoFillInterval() {
        return System.currentTimeMillis() - noFillTime > noFillWaitTime;
    }


    private boolean hasPassedErrorInterval() {
        return System.currentTimeMillis() - errorTime > errorWaitTime;
    }


    public void onAdError(AdError errorInfo) {
        errorCallTime = System.currentTimeMillis();
        if (status == 1) {
            restoreStatus();
        }
        if (isNoFillError(errorInfo)) {
            recordNoFill();
        } else {
            recordError();
        }
    }

    // invalid request and no fill errors are treated as no fill
    private boolean isNoFillError(AdError error) {
        return error.getCode() == AdError.ERROR_CODE_INVALID_REQUEST || error.getCode() == AdError.ERROR_CODE_NO_FILL;
    }


    public long getLoadFailDuration() {
        return errorCallTime - loadStartTime;
    }


    public boolean canLoad() {
        boolean hasNoFillInterval = hasPassedNoFillInterval();
        boolean hasErrorInterval = hasPassedErrorInterval();
        boolean isLoading = isLoading();
        boolean isReady = isReadyAvailable();
        LogUtil.d("AdapterStatus", "canLoad check, hasPassNoFillInterval is " + hasNoFillInterval + ", hasPassErrorInterval " + hasErrorInterval + ", " +
                "isLoading " + isLoading + ", isReady " + isReady);
        return hasNoFillInterval && hasErrorInterval && !isLoading && !isReady;
    }
}
