/*
 * Returned as the error from TtsEngine.synthesize when no worker matches the vendor.
 */
package app.tts.worker.error;

public class UnsupportedVendorException extends Exception {
    public UnsupportedVendorException(String vendor) {
        super();
    }
}
