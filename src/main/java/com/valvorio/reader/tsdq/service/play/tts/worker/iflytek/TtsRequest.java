/*
 * Builds the JSON body sent over the speech socket. common carries the app id, business carries
 * the voice and audio settings, and data carries the Base64-encoded text. Gson serializes the
 * public fields by name, so these field names are the wire format.
 */
package com.valvorio.reader.tsdq.service.play.tts.worker.iflytek;

import android.util.Base64;

import java.nio.charset.Charset;

public class TtsRequest {
    public final Common common = new Common();
    public final Business business = new Business();
    public final TtsData data = new TtsData();

    /**
     * business is initialized before this body runs, so tte is already set when the text is
     * encoded.
     */
    public TtsRequest(String voice, String taskText) {
        business.vcn = voice;
        // Text is encoded with the charset the request names in business.tte before Base64.
        data.text = Base64.encodeToString(taskText.getBytes(Charset.forName(business.tte)), Base64.DEFAULT);
    }

    /**
     * app_id is always replaced, even by null, while a null speed keeps the default of 50.
     */
    public void setStartData(String app_id, Integer speed) {
        common.app_id = app_id;
        if (speed != null)
            business.speed = speed;
    }

    public static class Common {
        public String app_id = "YOUR_APP_ID";
    }

    public static class Business {
        public final String tte = "UTF8";

        public String vcn = "x_yuanye";
        public int speed = 50;
        public int volume = 80;
        public int pitch = 50;
        public final String ent;
        public final String auf;
        public String aue;

        public Business() {
            ent = "intp65";
            auf = "audio/L16;rate=16000";
            aue = "raw";
        }
    }

    public static class TtsData {
        public String text;
        /**
         * Fixed at 2 because the whole text is sent in this single request.
         */
        public final int status = 2;
    }
}
