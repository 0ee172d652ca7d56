/*
 * Plain holder for one upload's credentials. The access key id, the secret key and the session
 * token together make up the temporary S3 credentials, and the bucket name and key prefix say
 * where the files go.
 */
package com.duolingo.testcenter.models.session;

/**
 * Temporary S3 credentials the cert server hands out for uploading one exam's recording, with the
 * bucket and key prefix the files go under.
 */
public class S3UploadCredentials {

    private String accessKeyId;
    private String secretAccessKey;
    private String sessionToken;
    private String bucketName;
    /**
     * DuolingoCertService.uploadComplete takes a key prefix of the same kind as its key_prefix
     * field.
     */
    private String keyPrefix;

    /**
     * Lets the credentials be built in code as well as read from JSON. Every value is stored as
     * given, null included.
     */
    public S3UploadCredentials(String accessKeyId, String secretAccessKey, String sessionToken,
                               String bucketName, String keyPrefix) {
        this.accessKeyId = accessKeyId;
        this.secretAccessKey = secretAccessKey;
        this.sessionToken = sessionToken;
        this.bucketName = bucketName;
        this.keyPrefix = keyPrefix;
    }

    public String getAccessKeyId() {
        return accessKeyId;
    }

    public String getSecretAccessKey() {
        return secretAccessKey;
    }

    public String getSessionToken() {
        return sessionToken;
    }

    public String getBucketName() {
        return bucketName;
    }

    public String getKeyPrefix() {
        return keyPrefix;
    }
}
