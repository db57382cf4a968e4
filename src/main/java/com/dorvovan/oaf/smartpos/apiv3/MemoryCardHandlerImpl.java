/*
 * Implements MemoryCardHandler for one card slot, fixed at construction and kept in a final field.
 */
package com.dorvovan.oaf.smartpos.apiv3;

import com.dorvovan.oaf.apiv3.card.memory.MemoryCardHandler;
import com.dorvovan.oaf.apiv3.device.reader.CardSlotTypeEnum;

class MemoryCardHandlerImpl implements MemoryCardHandler {

    private final CardSlotTypeEnum slotType;

    MemoryCardHandlerImpl(CardSlotTypeEnum slotType) {
        this.slotType = slotType;
    }
}
