// Stand-in for the AWS SDK's credentials type (S3 cannot be had here): what TransferManager is
// built with.
package com.amazonaws.auth;

/**
 * Declares nothing, unlike the SDK's key-getter interface.
 */
public interface AWSCredentials {
}
