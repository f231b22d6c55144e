/*
 * Callback for an upload: success with a key, progress updates, or an Error.
 */
package calmerix.com.quotemaker.classes;

public interface UploadClassListener {
    void uploadSuccessfully(String key);

    void uploadProgress(float progress);

    void uploadError(Error error);
}
