package com.weltatia.mywheel.service.cloud.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.weltatia.mywheel.service.SpLog;
import com.weltatia.mywheel.service.cloud.models.account.SpAccountTokenResponse;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * In-memory map written whole to a private file with Java serialization after every put, remove
 * and clear. Keys and values must be Serializable.
 */
public class PersistenceMap<K extends Serializable, V extends Serializable> {

    public static final String LOG_TAG = PersistenceMap.class.getSimpleName();
    // Map containing values
    public Map<K, V> mDataMap = null;
    // Filename to save data to
    private String mFilename;
    // Context used for saving files
    private Context mContext;

    // Preference key for persisted version
    public static final String PREF_KEY_PERSISTANCE_MAP_VERSION = "PERSISTANCE_KEY";
    // Version number of the persistence map. Increment
    // this number each time the serialized structure changes
    public static final int VERSION = 3;

    /**
     * If the version stored for this filename is missing or differs from VERSION, the file is
     * deleted before loading and the map starts empty.
     */
    public PersistenceMap(String filename, Context context) {
        Context appContext = context;
        final String PREFS_NAME = "SP_PREFS";
        // Accessing shared preferences
        SharedPreferences sharedPrefs = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Creating a key for the preference using filename
        String key = PREF_KEY_PERSISTANCE_MAP_VERSION + filename;

        int persisted_version;
        // Retrieving version from the shared preferences
        persisted_version = sharedPrefs.getInt(key, -1);

        if (-1 == persisted_version || VERSION != persisted_version) {
            // Persisted file is outdated so we need to delete it
            try {
                appContext.deleteFile(filename);
            } catch (Exception e) {
                SpLog.e(LOG_TAG, "Unable to delete old file", e);
            }
        }

        // Put the most recent persisted version to the shared preferences
        SharedPreferences.Editor editor = sharedPrefs.edit();
        // Written after the delete, so the next start keeps the file written under this version.
        editor.putInt(key, VERSION);
        editor.apply();

        // Put context in a field
        mContext = context;
        mFilename = filename;

        // Runs after the version check, so an outdated file is never read.
        loadFileFromDisk();
    }

    /**
     * @return Size of map
     */
    public synchronized int size() {
        return mDataMap.size();
    }

    /**
     * Put object in map
     */
    public synchronized void put(K key, V value) {
        // NPE null-key guard
        if (key == null) {
            SpLog.e(PersistenceMap.class.getSimpleName(), "Persistance Map does not allow null keys");
            return;
        }
        // Null values are accepted; only null keys are rejected.
        mDataMap.put(key, value);
        // Every change rewrites the whole file.
        persist();
    }

    /**
     * Remove object from map
     */
    public synchronized void remove(K key) {
        mDataMap.remove(key);
        persist();
    }

    /**
     * Remove all objects from map
     */
    public synchronized void clear() {
        mDataMap.clear();
        persist();
    }

    /**
     * Check if map contains value associated with key
     */
    public synchronized boolean contains(K key) {
        return mDataMap.containsKey(key);
    }

    /**
     * Get value from persistence map
     *
     * @param key key of object
     * @return Value matching given key
     */
    public synchronized V get(K key) {
        // A null key returns null without a lookup.
        if (key == null) {
            return null;
        }
        return mDataMap.get(key);
    }

    /**
     * @return Internal map
     */
    public synchronized Map<K, V> getMap() {
        // This is the live map. Changes made through it reach disk only with the next put, remove
        // or clear.
        return mDataMap;
    }

    public Set<Map.Entry<K, V>> entrySet() {
        return mDataMap.entrySet();
    }

    /**
     * Attempts to load up persisted data to memory map
     */
    private synchronized void loadFileFromDisk() {
        try (FileInputStream fis = mContext.openFileInput(mFilename)) {
            ObjectInputStream ois = new FixPackageInputStream(fis);
            // The cast is unchecked. Only a non-Map object fails here; wrong key or value types
            // are not detected, because of erasure.
            mDataMap = (Map<K, V>) ois.readObject();
            ois.close();
        } catch (FileNotFoundException e) {
            SpLog.d(LOG_TAG, "File not found: " + mFilename
                    + " will create on persist");
        } catch (IOException e) {
            // The file is left on disk. The map starts empty and the next persist overwrites the
            // file.
            SpLog.d(LOG_TAG, "Error reading file");
        } catch (ClassNotFoundException e) {
            SpLog.e(LOG_TAG, "Unexpected exception when trying to open: "
                    + mFilename + " deleting persist file.", e);
            mContext.deleteFile(mFilename);
        } catch (ClassCastException e) {
            SpLog.e(LOG_TAG, "Could not cast object input to Map: "
                    + mFilename + " deleting persist file.", e);
            mContext.deleteFile(mFilename);
        }

        // Any failed load leaves an empty map, never null.
        if (mDataMap == null) {
            mDataMap = new HashMap<K, V>();
        }
    }

    /**
     * Saves current data in memory to filesystem
     */
    private void persist() {
        // Called only from synchronized methods. Write failures are only logged, so memory can be
        // ahead of the file.
        FileOutputStream fos = null;
        try {
            fos = mContext.openFileOutput(mFilename, Context.MODE_PRIVATE);
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.writeObject(mDataMap);
            oos.close();
        } catch (IOException e) {
            SpLog.e(LOG_TAG, "Unexpected exception when trying to save: "
                    + mFilename, e);
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Maps the old package name of SpAccountTokenResponse to the current class when reading.
     */
    public static class FixPackageInputStream extends ObjectInputStream {
        public FixPackageInputStream(InputStream in) throws IOException {
            super(in);
        }

        @Override
        protected ObjectStreamClass readClassDescriptor() throws IOException,
                ClassNotFoundException {
            ObjectStreamClass originalClass = super.readClassDescriptor();
            // Serialized data written under the former class name is read as the current
            // SpAccountTokenResponse.
            if (originalClass.getName().equals("com.weltatia.shared.json_models.account.SpAccountTokenResponse")) {
                return ObjectStreamClass.lookup(SpAccountTokenResponse.class);
            }

            return originalClass;
        }
    }
}
