/*
 * Holds the start settings parsed from a JSON string: the socket URL and app id, which the worker
 * requires before it opens a socket, and an optional speech speed.
 */
package com.valvorio.reader.tsdq.service.play.tts.worker.iflytek;

public class StartData {

    public String appId;
    /**
     * A null speed leaves the request's default speed in place.
     */
    public Integer speed;
    public String url;

    public String getAppId() {
        return appId;
    }

    public Integer getSpeed() {
        return speed;
    }

    public String getUrl() {
        return url;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setSpeed(Integer speed) {
        this.speed = speed;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
