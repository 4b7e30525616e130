package app.upload;

import bolts.Task;

/**
 * A storage that takes the app's uploads
 */
public interface Uploader {

    /**
     * @return Task with the uploaded photo's URL
     */
    Task<String> uploadPhoto(String fsURI, String fileName, int photoType);

    Task<Void> uploadFile(String fsURI, String fileName);

    /**
     * @return the storage's endpoint name
     */
    String getName();
}
