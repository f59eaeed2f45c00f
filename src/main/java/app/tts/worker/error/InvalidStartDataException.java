/*
 * Raised by AliyunTtsWorker when start data lacks a token or appkey.
 */
package app.tts.worker.error;

public class InvalidStartDataException extends Exception {
    public InvalidStartDataException(String vendor, String startData) {
        super();
    }
}
