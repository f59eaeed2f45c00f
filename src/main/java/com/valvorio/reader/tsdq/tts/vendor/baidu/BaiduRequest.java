/*
 * Holds the text and voice of one synthesis request plus the token and speed supplied later, and
 * turns them into the POST form body.
 */
package com.valvorio.reader.tsdq.tts.vendor.baidu;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import okhttp3.FormBody;
import okhttp3.RequestBody;

/**
 * The form fields of one Baidu text2audio POST: the same fields as tts.baidu.BaiduTtsTask sends.
 */
public class BaiduRequest {
    private final String text;
    private final int voiceCode;
    private String token;
    private Integer speed;

    public BaiduRequest(String text, int voiceCode) {
        this.text = text;
        this.voiceCode = voiceCode;
    }

    /**
     * Must run before genFormData, which reads token and speed; text and voice are fixed at
     * construction.
     */
    public void setStartData(String token, Integer speed) {
        this.token = token;
        this.speed = speed;
    }

    public RequestBody genFormData() {
        String tex;
        try {
            // The text is percent-encoded as UTF-8 before going into the form; UTF-8 is always
            // supported, so the raw-text fallback is not expected to run.
            tex = URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            tex = text;
        }
        // Only per and spd vary between requests (voice code and speed); every other field is a
        // constant.
        return new FormBody.Builder()
                .add("tok", token)
                .add("tex", tex)
                .add("cuid", "merge-book-v1")
                .add("ctp", String.valueOf(1))
                .add("lan", "zh")
                .add("spd", String.valueOf(speed))
                .add("pit", String.valueOf(5))
                .add("vol", String.valueOf(7))
                .add("per", String.valueOf(voiceCode))
                .add("aue", String.valueOf(3))
                .build();
    }
}
