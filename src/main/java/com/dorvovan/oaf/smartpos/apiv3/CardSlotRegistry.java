package com.dorvovan.oaf.smartpos.apiv3;

import com.dorvovan.oaf.apiv3.device.reader.CardSlotTypeEnum;

import java.util.HashMap;

/**
 * Registry that keeps a flag per card-reader slot.
 */
class CardSlotRegistry {
    /**
     * A slot is stored only while its flag is set, so a missing key means false.
     */
    private HashMap<CardSlotTypeEnum, Boolean> slotStates = new HashMap<>();

    /**
     * One shared instance; the HashMap has no synchronization, so concurrent callers are not
     * coordinated.
     */
    public static CardSlotRegistry getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Sets or clears the flag of a slot.
     *
     * @param type    which physical slot this applies to
     * @param active  true to set the flag, false to remove it
     */
    public void setSlotActive(CardSlotTypeEnum type, boolean active) {
        if (active) {
            this.slotStates.put(type, true);
        } else {
            this.slotStates.remove(type);
        }
    }

    /**
     * @param type which physical slot to query
     * @return {@code true} only if the flag is set for that slot
     */
    public boolean isSlotActive(CardSlotTypeEnum type) {
        // Entries only ever hold true, so this returns true exactly when the key is present.
        if (this.slotStates.containsKey(type)) {
            return this.slotStates.get(type).booleanValue();
        }
        return false;
    }

    private static class InstanceHolder {
        static final CardSlotRegistry INSTANCE = new CardSlotRegistry();
    }
}
