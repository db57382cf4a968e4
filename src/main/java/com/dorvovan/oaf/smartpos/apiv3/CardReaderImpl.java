/*
 * Adapts the CardReader interface to the native Ddi driver. ICC and PSAM slots are driven through
 * slot numbers from CardSearcher, and the contactless slot goes through the RF calls. Card
 * searching is handed to the CardSearcher singleton. Presence checks and RF type detection poll
 * the driver status up to five times. Every method catches Exception, NoSuchMethodError and
 * UnsatisfiedLinkError, so a missing or mismatched native library shows up as an error code, false
 * or null rather than an uncaught error.
 */
package com.dorvovan.oaf.smartpos.apiv3;

import com.dorvovan.common.ByteUtils;
import com.dorvovan.common.LogUtils;
import com.dorvovan.oaf.apiv3.device.reader.CardReader;
import com.dorvovan.oaf.apiv3.device.reader.CardSlotTypeEnum;
import com.dorvovan.oaf.apiv3.device.reader.OnCardInfoListener;
import com.dorvovan.oaf.apiv3.device.reader.RfCardTypeEnum;
import com.xinguodu.ddiinterface.Ddi;
import com.xinguodu.ddiinterface.struct.StrPiccAInfo;
import com.xinguodu.ddiinterface.struct.StrPiccBInfo;

import java.util.HashSet;

class CardReaderImpl implements CardReader {

	@Override
	public int searchCard(HashSet<CardSlotTypeEnum> slotTypes, int timeout, OnCardInfoListener cardInfoListener) {
		// Rejects bad arguments with -2 before touching the searcher; a timeout of zero is
		// accepted and passed through. The other results are 0 when the search started and -1 when
		// the searcher threw.
		if( timeout < 0 || cardInfoListener == null ) {
			return -2;
		}
		
		try {
			CardSearcher.getInstance().startSearch(slotTypes, timeout, cardInfoListener);
		}catch(Exception | NoSuchMethodError | UnsatisfiedLinkError e){
			e.printStackTrace();
            return -1;
		}
		
		return 0;
	}

	@Override
	public void stopSearch() {
		try {
			CardSearcher.getInstance().stopSearch();
		}catch(Exception | NoSuchMethodError | UnsatisfiedLinkError e){
			e.printStackTrace();
		}
	}

	@Override
	public void open(CardSlotTypeEnum slot) {
		try {
			// A null slot makes the switch throw NullPointerException, which the catch below logs,
			// so the call does nothing.
			switch (slot) {
				case ICC1:
				case ICC2:
				case ICC3:
				case PSAM1:
				case PSAM2:
				case PSAM3:
					Ddi.ddi_iccpsam_open(CardSearcher.slotToNumber(slot));
					break;
				case RF:
					Ddi.ddi_rf_open();
					// The RF field is powered on right after opening, so an opened RF slot is
					// ready for the status polling in isCardExist.
					Ddi.ddi_rf_poweron(1 | 2 | 4);
					break;
				default:
					break;
			}
		}catch(Exception | NoSuchMethodError | UnsatisfiedLinkError e){
			e.printStackTrace();
		}
	}

	@Override
	public void close(CardSlotTypeEnum slot) {
		try {
			switch (slot) {
				case ICC1:
				case ICC2:
				case ICC3:
				case PSAM1:
				case PSAM2:
				case PSAM3:
					Ddi.ddi_iccpsam_close(CardSearcher.slotToNumber(slot));
					break;
				case RF:
					Ddi.ddi_rf_close();
					break;
				default:
					break;
			}
		}catch(Exception | NoSuchMethodError | UnsatisfiedLinkError e){
			e.printStackTrace();
		}
	}

	@Override
	public boolean isCardExist(CardSlotTypeEnum slot) {
		try {
			switch (slot) {
				case ICC1:
				case ICC2:
				case ICC3:
				case PSAM1:
				case PSAM2:
				case PSAM3:
					// A status above 1 counts as a card present. When one is seen, the method
					// returns at once and leaves the slot open; the slot is closed again only
					// after five polls with no card.
					int type;
					open(slot);
					for (int i = 0; i < 5; i++) {
						type = Ddi.ddi_iccpsam_get_status(CardSearcher.slotToNumber(slot));
						LogUtils.debug("", type);
						if (type > 1) {
							return true;
						}
					}
					close(slot);
					break;
				// type here is the variable declared in the ICC case, which Java allows because
				// all cases share the switch scope.
				case RF:
					open(slot);

					for (int i = 0; i < 5; i++) {
						type = Ddi.ddi_rf_get_status();
						LogUtils.debug("ddi_rf_get_status {}", type);
						if (type > 1) {
							return true;
						}
					}
					close(slot);
					break;
				default:
					break;
			}
		}catch(Exception | NoSuchMethodError | UnsatisfiedLinkError e){
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public RfCardTypeEnum getRfCardType(CardSlotTypeEnum slot) {
		try {
			// Only the contactless slot has a card type, and this method does not open the RF slot
			// itself before polling it.
			if (slot != CardSlotTypeEnum.RF) {
				return null;
			}

			int type;
			for (int i = 0; i < 5; i++) {
				type = Ddi.ddi_rf_get_status();
				LogUtils.debug("ddi_rf_get_status {}", type);
				if (type > 1) {
					final StrPiccBInfo piccb;
					final StrPiccAInfo piccA;
					int ret;
					// Status 3 or 5 reads Type A info and replaces the status with the code
					// derived from the SAK; if that read fails, the raw status is converted
					// instead. Status 4 reads Type B info only for logging and keeps the status.
					switch (type) {
						case 3:
						case 5:
							LogUtils.debug("card is TypeA cpu");
							piccA = new StrPiccAInfo();
							ret = Ddi.ddi_rf_ioctl_picc_info(piccA);
							LogUtils.debug("ddi_rf_ioctl_picc_info: {}", ret);
							if (ret == 0) {
								LogUtils.debug("", ByteUtils.byteArray2HexString(new byte[]{piccA.getSak()}));
								LogUtils.debug("uid:{}", ByteUtils.byteArray2HexString(piccA.getUid()));
								LogUtils.debug("uid len:{}", piccA.getUid_len());

								type = CardSearcher.sakToRfCardCode(piccA.getSak());
							}
							break;
						case 4:
							piccb = new StrPiccBInfo();
							ret = Ddi.ddi_rf_ioctl_picc_info(piccb);
							LogUtils.debug("ddi_rf_ioctl_picc_info: {}", ret);

							if (ret == 0) {
								LogUtils.debug("", ByteUtils.byteArray2HexString(piccb.getAtqb()));
								LogUtils.debug("", piccb.getAtqb_len());
							}

							LogUtils.debug("card is TypeB cpu");
							break;
						default:
							LogUtils.debug("not typeA/Type B");
							break;
					}
					return CardSearcher.toRfCardType(type);
				}
			}

		}catch(Exception | NoSuchMethodError | UnsatisfiedLinkError e){
			e.printStackTrace();
		}

		// Reached when no poll reported a status above 1 or when a driver call threw.
		return null;
	}

	@Override
	public void setETU(CardSlotTypeEnum slot, int etu) {
		try {
			open(slot);
			// Both values are narrowed to byte, so an etu above 127 wraps: 372 becomes 116.
			Ddi.ddi_iccpsam_ioctl_etud((byte) CardSearcher.slotToNumber(slot), (byte) etu);
		}catch(Exception | NoSuchMethodError | UnsatisfiedLinkError e){
			e.printStackTrace();
		}
	}
}
