/*
 * Keeps upload records keyed by exam id in a map that is mirrored into private SharedPreferences
 * as a string set of ids plus one serialized record per id. The constructor loads the records
 * once, marks any that were not in a final state as Failed, drops unreadable ones, and writes the
 * result back. Each save or remove changes the map and then rewrites the preferences through
 * writeAll, which writes only values that changed and deletes keys of ids no longer in the map.
 * Reads come from the map, never from the preferences.
 */
package com.duolingo.testcenter.upload2;

import android.content.Context;
import android.content.SharedPreferences;

import com.duolingo.testcenter.upload2.UploadManager.UploadInfo;
import com.duolingo.testcenter.upload2.UploadManager.UploadStatus;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import timber.log.Timber;

/**
 * Stores UploadInfo objects in an underlying store (here, SharedPreferences), which can be
 * read back by id on startup.
 */
class UploadInfoStore {
    private SharedPreferences preferences;
    /**
     * The in-memory copy is the source of truth after loading; preferences are only written,
     * except during the initial load.
     */
    private Map<String, UploadInfo> uploadInfos;

    public UploadInfoStore(Context context) {
        this.preferences = context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        loadFromPreferences();
    }

    private void loadFromPreferences() {
        // The null check makes loading happen at most once per instance.
        if (uploadInfos == null) {
            uploadInfos = new HashMap<>();
            Set<String> ids = preferences.getStringSet(uploadIDsPreferenceKey, null);

            // With no stored id set nothing is loaded and nothing is written, leaving the map
            // empty.
            if (ids != null) {
                for (String id : ids) {
                    String key = preferenceKeyFor(id);
                    String uploadInfoString = preferences.getString(key, null);

                    // A record that fails to deserialize is left out of the map; since persist
                    // then compares the stored ids with the map's, its key is removed from the
                    // preferences.
                    UploadInfo info = UploadInfo.deserialize(uploadInfoString, UploadInfo.class);
                    if (info != null) {
                        // An entry recovered without a status, or whose status fails isFinal(), is
                        // marked Failed. Its progress and total carry over, or become 0 and 1 when
                        // there was no status.
                        if (info.lastStatus == null || !info.lastStatus.isFinal()) {
                            UploadStatus status = info.lastStatus;
                            info.lastStatus = new UploadStatus(
                                    id,
                                    status != null ? status.progress : 0,
                                    status != null ? status.total : 1,
                                    UploadStatus.State.Failed,
                                    null
                            );
                        }
                        uploadInfos.put(id, info);
                    } else {
                        Timber.e("Failed to recover upload info: %s - %s", id, uploadInfoString);
                    }
                }

                // Saves the Failed statuses and removals made above, so the next load sees them
                // directly.
                persist();
            }
        }
    }

    private void persist() {
        UploadInfoStore.writeAll(preferences, uploadInfos);
    }

    private static void writeAll(SharedPreferences preferences, Map<String, UploadInfo> infos) {
        Set<String> newIds = infos.keySet();
        Set<String> oldIds = preferences.getStringSet(uploadIDsPreferenceKey, null);
        SharedPreferences.Editor edit = preferences.edit();

        // The id set is rewritten only when old and new differ in either direction; old {a, b}
        // against new {a} fails the second containsAll and is rewritten, while equal sets are left
        // alone.
        if (oldIds == null || !newIds.containsAll(oldIds) || !oldIds.containsAll(newIds)) {
            // store a copy, the key set changes along with the map
            edit.putStringSet(uploadIDsPreferenceKey, new HashSet<>(newIds));
        }

        // The union lets the loop below delete keys for ids that are only in the old set.
        Set<String> oldAndNewIDs = new HashSet<>(newIds);
        if (oldIds != null) {
            oldAndNewIDs.addAll(oldIds);
        }

        for (String id : oldAndNewIDs) {
            String key = preferenceKeyFor(id);

            if (newIds.contains(id)) {
                String newPreferenceValue = infos.get(id).serialize();
                String oldPreferenceValue = preferences.getString(key, null);

                // Comparing serialized strings skips writing records that have not changed.
                if (!newPreferenceValue.equals(oldPreferenceValue)) {
                    edit.putString(key, newPreferenceValue);
                }
            } else {
                Timber.d("Removing old upload info: %s", id);
                edit.remove(key);
            }
        }

        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // failures are not reported here.
        edit.apply();
    }

    private static String preferenceKeyFor(String id) {
        // An id of "42" gives the key "upload_info_42".
        return String.format(Locale.US, preferenceFormat, id);
    }

    public void saveUploadInfo(UploadInfo info) {
        // Keyed by the record's own exam id, so saving a record with an existing id replaces the
        // old one.
        uploadInfos.put(info.examId, info);
        persist();
    }

    public UploadInfo getUploadInfo(String id) {
        return uploadInfos.get(id);
    }

    public void removeUploadInfo(String id) {
        uploadInfos.remove(id);
        persist();
    }

    public Map<String, UploadInfo> getAllUploadInfos() {
        // A read-only view, not a copy: it reflects later saves and removals, and writing through
        // it throws.
        return Collections.unmodifiableMap(uploadInfos);
    }

    private static final String SHARED_PREFS_NAME = "com.duolingo.testcenter.UploadManager.uploads";
    private static final String preferenceFormat = "upload_info_%s";
    private static final String uploadIDsPreferenceKey = "upload_exam_ids";
}
