/*
 * Read-only model of the server's reply to uploadComplete, filled from JSON by reflection.
 */
package com.duolingo.testcenter.models.session;

import com.duolingo.testcenter.models.sharing.SharingSettings;

/**
 * The cert server's answer once told that an exam's upload is complete: how many hours the review
 * may take, and what the share buttons share.
 */
public class ExamUploadCompleteResponse {

    /**
     * Under SerializeNamingStrategy the JSON key is review_hours. OffboardingFlow uses 48 in its
     * place only when the whole response is missing.
     */
    private int reviewHours;
    /**
     * Null when the server leaves it out, and then OffboardingFlow adds no Facebook share button.
     */
    private SharingSettings facebookSharing;
    private SharingSettings googlePlusSharing;

    public int getReviewHours() {
        return reviewHours;
    }

    public SharingSettings getFacebookSharing() {
        return facebookSharing;
    }

    public SharingSettings getGooglePlusSharing() {
        return googlePlusSharing;
    }
}
