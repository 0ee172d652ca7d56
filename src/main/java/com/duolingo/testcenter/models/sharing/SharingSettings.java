/*
 * Public mutable fields with no logic. OffboardingFlow hands one of these to each share provider
 * it creates.
 */
package com.duolingo.testcenter.models.sharing;

/**
 * What a share button shares, as the server sends it; a field left out is null.
 */
public class SharingSettings {
    public String url;
    public String title;
    public String subtitle;
    public String description;
    public String imageUrl;
    public String text;
}
