/*
 * Reports a failed vendor request; AliyunTtsWorker passes code -1 for transport failures.
 */
package app.tts.worker.error;

public class RequestFailedException extends Exception {
    public RequestFailedException(String vendor, int code, String message) {
        super(message);
    }
}
