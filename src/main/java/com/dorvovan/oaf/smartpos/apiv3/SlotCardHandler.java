/*
 * Drives one card slot through the Ddi native calls: powering it up or activating it, exchanging
 * APDUs, then powering it off or removing it, while recording the slot's active state in
 * CardSlotRegistry. The slot type given at construction decides in each exchange and power call
 * whether the RF functions or the iccpsam functions run. For the iccpsam functions,
 * CardSearcher.slotToNumber turns the type into a slot number. Each method catches Exception,
 * NoSuchMethodError and UnsatisfiedLinkError, so a missing or failing native library shows up as
 * false, -1 or null instead of propagating.
 */
package com.dorvovan.oaf.smartpos.apiv3;

import com.dorvovan.common.ByteUtils;
import com.dorvovan.common.LogUtils;
import com.dorvovan.oaf.apiv3.card.cpu.APDUEntity;
import com.dorvovan.oaf.apiv3.card.cpu.CPUCardHandler;
import com.dorvovan.oaf.apiv3.device.reader.CardSlotTypeEnum;
import com.xinguodu.ddiinterface.Ddi;
import com.xinguodu.ddiinterface.struct.StrRfIdcApdu;

import java.util.Arrays;

/**
 * 插槽卡操作类。
 */
class SlotCardHandler implements CPUCardHandler
{

    /**
     * Set once in the constructor. RF selects the rf_* calls in powerOn, powerOff and both
     * exchange methods. Any other value goes through the iccpsam_* calls with its mapped slot
     * number.
     */
    private CardSlotTypeEnum slotType;

    SlotCardHandler(CardSlotTypeEnum slotType)
    {
        this.slotType = slotType;
    }

    @Override
    public boolean powerOn(byte[] data)
    {
        // The null check comes before the slot-type test, so even an RF slot returns false for
        // null data.
        if (data == null)
        {
            return false;
        }

        try
        {
            // For RF nothing is powered and the slot is not marked active here. It is active()
            // that marks an RF card active.
            if (slotType == CardSlotTypeEnum.RF)
            {
                return true;
            } else
            {
                // The ATR buffer is fixed at 64 bytes. On success the powered slot is marked
                // active before the ATR is copied out.
                byte[] atr = new byte[64];
                int ret = Ddi.ddi_iccpsam_poweron(CardSearcher.slotToNumber(slotType), atr);
                LogUtils.debug("ddi_iccpsam_poweron return:{}", ret);
                if (ret == 0)
                {
                    CardSlotRegistry.getInstance().setSlotActive(slotType, true);
                    LogUtils.debug("atr:{}", ByteUtils.byteArray2HexStringWithSpace(atr));
                    // The first ATR byte is taken as the count of bytes that follow, so data must
                    // hold atr[0]+1 bytes. If it is too short, or if atr[0] is negative, the copy
                    // throws and false is returned, but the slot has already been marked active.
                    System.arraycopy(atr, 0, data, 0, atr[0] + 1);
                    return true;
                } else
                {
                    LogUtils.debug("poweron fail");
                    return false;
                }
            }
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e)
        {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void powerOff()
    {
        try
        {
            if (slotType == CardSlotTypeEnum.RF)
            {
                // Power-off then close, in that order, for both kinds of slot. Their return codes
                // are ignored.
                Ddi.ddi_rf_poweroff();
                Ddi.ddi_rf_close();
            } else
            {
                Ddi.ddi_iccpsam_poweroff(CardSearcher.slotToNumber(slotType));
                Ddi.ddi_iccpsam_close(CardSearcher.slotToNumber(slotType));
            }
            // The slot is marked inactive even when the power-off or close calls report an error.
            // Only an exception skips this step.
            CardSlotRegistry.getInstance().setSlotActive(slotType, false);

        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public int exchangeAPDUCmd(APDUEntity apduEntity)
    {
        // -2 is returned only for a null entity. Every other failure returns -1.
        if (apduEntity == null)
        {
            return -2;
        }

        try
        {
            LogUtils.debug("APDU数据\n" +
                    "getCla:" + ByteUtils.byteArray2HexStringWithSpace(new byte[]{apduEntity.getCla()}) + "\n" +
                    "getIns:" + ByteUtils.byteArray2HexStringWithSpace(new byte[]{apduEntity.getIns()}) + "\n" +
                    "getLc:" + apduEntity.getLc() + "\n" +
                    "getLe:" + apduEntity.getLe() + "\n" +
                    "getDataInLen:" + apduEntity.getDataIn().length + "\n" +
                    "getP1:" + ByteUtils.byteArray2HexStringWithSpace(new byte[]{apduEntity.getP1()}) + "\n" +
                    "getP2:" + ByteUtils.byteArray2HexStringWithSpace(new byte[]{apduEntity.getP2()}) + "\n" +
                    "getDataIn:" + ByteUtils.byteArray2HexStringWithSpace(apduEntity.getDataIn()));

            int ret;
            // Room for the 4 header bytes, the Lc byte, Lc data bytes and one Le byte. For
            // example, Lc 3 and Le 0 give a 9-byte array and cApduLen 8. Only cApduLen bytes are
            // passed to the driver, though the debug log prints the whole array.
            byte[] cApdu = new byte[apduEntity.getLc() + 6];
            byte[] rApdu = new byte[256];
            int[] rApduLen = new int[1];
            cApdu[0] = apduEntity.getCla();
            cApdu[1] = apduEntity.getIns();
            cApdu[2] = apduEntity.getP1();
            cApdu[3] = apduEntity.getP2();
            int cApduLen = 4;

            // The Lc byte and data are added only when Lc's low byte is nonzero. getDataIn must
            // hold at least Lc bytes, or arraycopy throws and the method returns -1.
            if ((apduEntity.getLc() & 0xFF) > 0)
            {
                cApdu[4] = (byte) (apduEntity.getLc() & 0xFF);
                System.arraycopy(apduEntity.getDataIn(), 0, cApdu, 5, apduEntity.getLc());
                cApduLen += apduEntity.getLc() + 1;
            }

            // An Le byte is appended after the header or data only when Le's low byte is nonzero.
            if ((apduEntity.getLe() & 0xFF) > 0)
            {
                cApdu[cApduLen] = (byte) (apduEntity.getLe() & 0xff);
                cApduLen++;
            }
            LogUtils.debug("cApdu:{},length:{}", ByteUtils.byteArray2HexStringWithSpace(cApdu), cApduLen);

            if (slotType == CardSlotTypeEnum.RF)
            {
                // The driver is allowed at most 255 response bytes, one fewer than the buffer
                // size.
                ret = Ddi.ddi_rf_exchange_apdu(cApdu, cApduLen, rApdu, rApduLen, rApdu.length - 1);
                LogUtils.debug("ddi_rf_exchange_apdu return:{}", ret);
            } else
            {
                ret = Ddi.ddi_iccpsam_exchange_apdu(CardSearcher.slotToNumber(slotType), cApdu, cApduLen, rApdu, rApduLen, rApdu.length - 1);
                LogUtils.debug("ddi_iccpsam_exchange_apdu return:{}", ret);
            }

            if (ret == 0)
            {
                LogUtils.debug("rApdu:{}", ByteUtils.byteArray2HexStringWithSpace(Arrays.copyOfRange(rApdu, 0, rApduLen[0])));
                // The last two response bytes are the status words and the bytes before them are
                // the data. For example, rApduLen 5 gives swa rApdu[3], swb rApdu[4] and 3 data
                // bytes. A response shorter than 2 bytes returns -1 even though the driver
                // succeeded.
                if (rApduLen[0] >= 2)
                {
                    byte swA = rApdu[rApduLen[0] - 2];
                    byte swB = rApdu[rApduLen[0] - 1];
                    apduEntity.setSwa(swA);
                    apduEntity.setSwb(swB);

                    // 返回的数据
                    apduEntity.setDataOut(Arrays.copyOfRange(rApdu, 0, rApduLen[0] - 2));
                    apduEntity.setDataOutLen(rApduLen[0] - 2);
                    return 0;
                } else
                {
                    return -1;
                }
            } else
            {
                LogUtils.debug("exchangeAPDUCmd fail");
                return -1;
            }
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e)
        {
            e.printStackTrace();
            return -1;
        }
    }

    @Override
    public byte[] exchangeAPDUCmd(byte[] cmd)
    {
        try
        {
            byte[] rApdu = new byte[256];
            int[] rApduLen = new int[1];

            // A command without the full 4-byte header returns null before any driver call.
            // Otherwise cmd is sent as is, and the result keeps its trailing status bytes.
            if (cmd == null || cmd.length < 4)
            {
                return null;
            }

            int ret;
            if (slotType == CardSlotTypeEnum.RF)
            {
                ret = Ddi.ddi_rf_exchange_apdu(cmd, cmd.length, rApdu, rApduLen, rApdu.length - 1);
                LogUtils.debug("ddi_rf_exchange_apdu return:{}", ret);
            } else
            {
                ret = Ddi.ddi_iccpsam_exchange_apdu(CardSearcher.slotToNumber(slotType), cmd, cmd.length, rApdu, rApduLen, rApdu.length - 1);
                LogUtils.debug("ddi_iccpsam_exchange_apdu return:{}", ret);
            }

            if (ret == 0)
            {
                LogUtils.debug("rApdu:{}", ByteUtils.byteArray2HexStringWithSpace(Arrays.copyOfRange(rApdu, 0, rApduLen[0])));
                // A nonzero driver return falls through to the null at the end.
                return Arrays.copyOfRange(rApdu, 0, rApduLen[0]);
            }
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e)
        {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public byte[] exchangeAPDUCmdForIdentityCard(byte[] cmd)
    {
        try
        {
            LogUtils.debug("in apdu:{}", ByteUtils.byteArray2HexString(cmd));
            // This path ignores slotType and always uses the identity-card ioctl.
            StrRfIdcApdu strRfIdcApduIn = new StrRfIdcApdu();
            StrRfIdcApdu strRfIdcApduOut = new StrRfIdcApdu();
            strRfIdcApduIn.setLen(cmd.length);
            strRfIdcApduIn.setApdu(cmd);
            int ret = Ddi.ddi_innerkey_ioctl_identity_card(strRfIdcApduIn, strRfIdcApduOut);
            LogUtils.debug("result:{}", ret);
            if (ret == 0)
            {
                LogUtils.debug("out len:{}", strRfIdcApduOut.getLen());
                LogUtils.debug("out apdu:{}", ByteUtils.byteArray2HexString(strRfIdcApduOut.getApdu()));
                // The output's APDU array is returned as held by the struct. Its reported length
                // is only logged, not used to trim the array.
                return strRfIdcApduOut.getApdu();
            }
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e)
        {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public boolean active()
    {
        try
        {
            // Activation always uses the RF call, whatever slotType is, but it marks this
            // handler's slotType active.
            int ret = Ddi.ddi_rf_activate();
            LogUtils.debug("activate return:{}", ret);
            if (ret == 0)
            {
                // Activation only marks the slot active. Power-off or remove is what clears it.
                CardSlotRegistry.getInstance().setSlotActive(slotType, true);
                return true;
            } else
            {
                return false;
            }
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e)
        {
            e.printStackTrace();
            LogUtils.debug("active fail");
            return false;
        }
    }

    @Override
    public boolean remove()
    {
        try
        {
            // Removal also always uses the RF call. A nonzero return leaves the registry's active
            // flag unchanged.
            int ret = Ddi.ddi_rf_remove();
            LogUtils.debug("remove return:{}", ret);
            if (ret == 0)
            {
                // The slot is marked inactive only when removal returns 0.
                CardSlotRegistry.getInstance().setSlotActive(slotType, false);
                return true;
            } else
            {
                return false;
            }
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e)
        {
            e.printStackTrace();
            LogUtils.debug("remove fail");
            return false;
        }
    }
}
