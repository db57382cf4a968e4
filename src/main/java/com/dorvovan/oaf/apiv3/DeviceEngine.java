package com.dorvovan.oaf.apiv3;

import android.content.Context;

import com.dorvovan.oaf.apiv3.card.cpu.CPUCardHandler;
import com.dorvovan.oaf.apiv3.card.memory.MemoryCardHandler;
import com.dorvovan.oaf.apiv3.card.mifare.M1CardHandler;
import com.dorvovan.oaf.apiv3.device.beeper.Beeper;
import com.dorvovan.oaf.apiv3.device.led.LEDDriver;
import com.dorvovan.oaf.apiv3.device.pinpad.PinPad;
import com.dorvovan.oaf.apiv3.device.printer.Printer;
import com.dorvovan.oaf.apiv3.device.reader.CardReader;
import com.dorvovan.oaf.apiv3.device.reader.CardSlotTypeEnum;
import com.dorvovan.oaf.apiv3.device.scanner.Scanner;
import com.dorvovan.oaf.apiv3.device.serialport.SerialPortDriver;
import com.dorvovan.oaf.apiv3.emv.EmvHandler;
import com.dorvovan.oaf.apiv3.hsm.HSMDevice;

/**
 * 终端设备引擎，提供终端各设备的操作对象
 */
public interface DeviceEngine {

    Beeper getBeeper();

    LEDDriver getLEDDriver();

    Printer getPrinter();

    SerialPortDriver getSerialPortDriver(int portType);

    CardReader getCardReader();

    CPUCardHandler getCPUCardHandler(CardSlotTypeEnum slotType);

    M1CardHandler getM1CardHandler();

    MemoryCardHandler getMemoryCardHandler(CardSlotTypeEnum slotType);

    PinPad getPinPad();

    EmvHandler getEmvHandler(String appId);

    Scanner getScanner(Context context);

    HSMDevice getHSMDevice();

    /**
     * 设置系统时间
     *
     * @param yyyyMMddHHmmss 时间
     */
    void setSystemClock(Context context, String yyyyMMddHHmmss);

    /**
     * 安装应用，结果通过listener返回
     *
     * @return 0 已开始，-2 参数错误
     */
    int installApp(Context context, String appPath, OnAppOperatListener listener);

    /**
     * 卸载应用，结果通过listener返回
     *
     * @return 0 已开始，-2 参数错误
     */
    int uninstallApp(Context context, String appPackageName, OnAppOperatListener listener);

    DeviceInfo getDeviceInfo();
}
