package com.dorvovan.oaf.smartpos.apiv3.keystore;

import com.dorvovan.oaf.smartpos.apiv3.keystore.entry.KeyEntry;
import com.dorvovan.oaf.smartpos.apiv3.keystore.entry.PlainKeyEntry;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's index records of the keys it wrote, shared by every store handle of the process.
 * Entries are handed out as copies, so a change counts only once it is saved. A closed handle
 * finds nothing and saves nothing.
 */
public class KeyRecordStore {

    private static final Map<Integer, KeyEntry> keyEntries = new HashMap<>();
    private static final Map<Integer, PlainKeyEntry> plainKeyEntries = new HashMap<>();

    private boolean closed;

    public void saveKeyEntry(KeyEntry entry) {
        synchronized (keyEntries) {
            if (!closed) {
                keyEntries.put(entry.getIndex(), entry.clone());
            }
        }
    }

    public KeyEntry findKeyEntry(int index) {
        synchronized (keyEntries) {
            KeyEntry entry = closed ? null : keyEntries.get(index);
            return entry == null ? null : entry.clone();
        }
    }

    /**
     * @return the number of records removed
     */
    public int deleteKeyEntry(int index) {
        synchronized (keyEntries) {
            return !closed && keyEntries.remove(index) != null ? 1 : 0;
        }
    }

    public void savePlainKeyEntry(PlainKeyEntry entry) {
        synchronized (keyEntries) {
            if (!closed) {
                plainKeyEntries.put(entry.getIndex(), entry);
            }
        }
    }

    public PlainKeyEntry findPlainKeyEntry(int index) {
        synchronized (keyEntries) {
            return closed ? null : plainKeyEntries.get(index);
        }
    }

    public void clearAll() {
        synchronized (keyEntries) {
            if (!closed) {
                keyEntries.clear();
                plainKeyEntries.clear();
            }
        }
    }

    public void close() {
        closed = true;
    }
}
