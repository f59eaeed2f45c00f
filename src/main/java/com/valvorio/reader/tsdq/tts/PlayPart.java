/*
 * Plain holder for one piece of text to speak and its voice and source details; fastjson fills it
 * through the setters, callers read the getters, and nothing here checks or derives a value.
 */
package com.valvorio.reader.tsdq.tts;

/**
 * One piece of text to speak, as the Dart side sends it with "playPart" (bound by fastjson).
 */
public class PlayPart {
    /**
     * String fields stay null when their key is absent from the JSON.
     */
    private String playerId;
    private String text;
    /**
     * Primitive fields: a key missing from the JSON leaves 0 here rather than null, so an absent
     * value cannot be told from a real zero.
     */
    private int playStartOffset;
    private int textLength;
    private long timeInMills;
    private String vendor;
    private String vendorCode;
    private String voiceCode;
    private String url;

    public String getPlayerId() { return playerId; }
    public void setPlayerId(String playerId) { this.playerId = playerId; }
    public String getText() { return text; }
    public void setText(String text) { this.text = text; }
    public int getPlayStartOffset() { return playStartOffset; }
    public void setPlayStartOffset(int playStartOffset) { this.playStartOffset = playStartOffset; }
    public int getTextLength() { return textLength; }
    public void setTextLength(int textLength) { this.textLength = textLength; }
    public long getTimeInMills() { return timeInMills; }
    public void setTimeInMills(long timeInMills) { this.timeInMills = timeInMills; }
    public String getVendor() { return vendor; }
    public void setVendor(String vendor) { this.vendor = vendor; }
    public String getVendorCode() { return vendorCode; }
    public void setVendorCode(String vendorCode) { this.vendorCode = vendorCode; }
    public String getVoiceCode() { return voiceCode; }
    public void setVoiceCode(String voiceCode) { this.voiceCode = voiceCode; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
}
