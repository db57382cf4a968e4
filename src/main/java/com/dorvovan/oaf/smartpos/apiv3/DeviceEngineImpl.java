/*
 * Implements the device engine as a factory for POS peripherals and system services. Most getters
 * create one implementation object on first request and cache it in static fields, or in static
 * maps keyed by port type, card slot or app id, so every engine instance shares the same objects.
 * The scanner and HSM getters build a new object on each call. The other methods broadcast a clock
 * change, run app install and uninstall on worker threads that report through a listener, and
 * gather device details from Ddi native calls, a system property and /proc/version.
 */
package com.dorvovan.oaf.smartpos.apiv3;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.dorvovan.common.ByteUtils;
import com.dorvovan.oaf.apiv3.DeviceEngine;
import com.dorvovan.oaf.apiv3.DeviceInfo;
import com.dorvovan.oaf.apiv3.OnAppOperatListener;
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
import com.dorvovan.oaf.smartpos.jni.SmartPOSJni;
import com.xinguodu.ddiinterface.Ddi;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

public class DeviceEngineImpl implements DeviceEngine {

    static {
        // Runs once when the class is loaded, so SmartPOSJni is set up before any engine method
        // runs.
        SmartPOSJni.getInstance();
    }

    /**
     * These are static, so the objects are shared across all engine instances and live as long as
     * the class is loaded.
     */
    static private Beeper beeper;
    static private LEDDriver ledDriver;
    static private Printer printer;
    static private CardReader cardReader;
    static private PinPad pinPad;
    static private M1CardHandler m1CardHandler;

    /**
     * Each map caches one handler per key. Only non-null handlers are stored, so a null lookup
     * always means "not created yet".
     */
    static private Map<Integer, SerialPortDriver> serialPortDrivers = new HashMap<Integer, SerialPortDriver>();
    static private Map<CardSlotTypeEnum, CPUCardHandler> cpuCardHandlers = new HashMap<CardSlotTypeEnum, CPUCardHandler>();
    static private Map<CardSlotTypeEnum, MemoryCardHandler> memoryCardHandlers = new HashMap<CardSlotTypeEnum, MemoryCardHandler>();
    static private Map<String, EmvHandler> emvHandlers = new HashMap<String, EmvHandler>();

    @Override
    public Beeper getBeeper() {
        if (beeper == null) {
            beeper = new BeeperImpl();
        }
        return beeper;
    }

    @Override
    public LEDDriver getLEDDriver() {
        if (ledDriver == null) {
            ledDriver = new LedDriverImpl();
        }
        return ledDriver;
    }

    @Override
    public Printer getPrinter() {
        if (printer == null) {
            printer = new PrinterImpl();
        }
        return printer;
    }

    @Override
    public SerialPortDriver getSerialPortDriver(int portType) {
        // If the port has no handler yet, this creates one and stores it. Later calls with the
        // same portType return that same instance.
        if (serialPortDrivers.get(portType) == null) {
            SerialPortDriver serialPortDriver = new SerialPortDriverImpl(portType);
            serialPortDrivers.put(portType, serialPortDriver);
        }
        return serialPortDrivers.get(portType);
    }

    @Override
    public CardReader getCardReader() {
        if (cardReader == null) {
            cardReader = new CardReaderImpl();
        }
        return cardReader;
    }

    @Override
    public CPUCardHandler getCPUCardHandler(CardSlotTypeEnum cardSlotTypeEnum) {
        // A null slot returns null at once, so no handler is created or cached under a null key.
        if (cardSlotTypeEnum == null) {
            return null;
        }
        if (cpuCardHandlers.get(cardSlotTypeEnum) == null) {
            // Every CPU card slot is served by a SlotCardHandler bound to that slot.
            CPUCardHandler cpuCardHandler = new SlotCardHandler(cardSlotTypeEnum);
            cpuCardHandlers.put(cardSlotTypeEnum, cpuCardHandler);
        }
        return cpuCardHandlers.get(cardSlotTypeEnum);
    }

    @Override
    public M1CardHandler getM1CardHandler() {
        if (m1CardHandler == null) {
            m1CardHandler = new M1CardHandlerImpl();
        }
        return m1CardHandler;
    }

    @Override
    public MemoryCardHandler getMemoryCardHandler(CardSlotTypeEnum cardSlotTypeEnum) {
        if (cardSlotTypeEnum == null) {
            return null;
        }
        if (memoryCardHandlers.get(cardSlotTypeEnum) == null) {
            MemoryCardHandler memoryCardHandler = new MemoryCardHandlerImpl(cardSlotTypeEnum);
            memoryCardHandlers.put(cardSlotTypeEnum, memoryCardHandler);
        }
        return memoryCardHandlers.get(cardSlotTypeEnum);
    }

    @Override
    public PinPad getPinPad() {
        if (pinPad == null) {
            pinPad = new PinPadImpl();
        }
        return pinPad;
    }

    @Override
    public EmvHandler getEmvHandler(String appId) {
        // A null or empty appId returns null. Any other id gets its own cached EmvHandlerImpl, so
        // two ids never share EMV state.
        if (TextUtils.isEmpty(appId)) return null;
        if (emvHandlers.get(appId) == null) {
            EmvHandler emvHandler = new EmvHandlerImpl(appId);
            emvHandlers.put(appId, emvHandler);
        }
        return emvHandlers.get(appId);
    }

    @Override
    public Scanner getScanner(Context context) {
        // The scanner and HSM device are not cached, so each call returns a new object.
        return new CameraDecodeScanner(context);
    }


    @Override
    public HSMDevice getHSMDevice() {
        return new HsmDeviceImpl();
    }

    @Override
    public void setSystemClock(Context context, String yyyyMMddHHmmss) {
        // Null or short input is ignored silently and nothing is broadcast.
        if (yyyyMMddHHmmss == null || yyyyMMddHHmmss.length() < 14) {
            return;
        }

        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
            // With non-lenient parsing, out-of-range fields such as month 13 make parse throw. The
            // catch below then skips the broadcast, so the parse result serves only as validation.
            simpleDateFormat.setLenient(false);
            simpleDateFormat.parse(yyyyMMddHHmmss);
            StringBuilder sb = new StringBuilder(yyyyMMddHHmmss);
            // the broadcast receiver expects a zero-based month
            String month = yyyyMMddHHmmss.substring(4, 6);
            // Month "01" becomes "00" and "12" becomes "11", so the broadcast string differs from
            // the input only in characters 4 and 5.
            month = String.format("%02d", Integer.valueOf(month) - 1);
            sb.replace(4, 6, month);
            Intent intent = new Intent();
            intent.setAction("com.android.action.SYSTEMTIME");
            intent.putExtra("systemtime", sb.toString());
            context.getApplicationContext().sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int installApp(final Context context, final String appPath, final OnAppOperatListener
            listener) {
        // A missing argument returns -2 at once. A return of 0 only means the worker thread was
        // started.
        if (context == null || TextUtils.isEmpty(appPath) || listener == null) {
            return -2;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ret = AppInstaller.install(context, appPath);
                // The listener receives 0 on success or -1 on failure, on the worker thread rather
                // than the caller's thread.
                listener.onOperatResult(ret ? 0 : -1);
            }
        }).start();
        return 0;
    }

    @Override
    public int uninstallApp(final Context context, final String appPackageName, final
    OnAppOperatListener listener) {
        if (context == null || TextUtils.isEmpty(appPackageName) || listener == null) {
            return -2;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs the same way as install: the outcome reaches the listener as 0 or -1 on the
                // worker thread.
                boolean ret = AppInstaller.uninstall(context, appPackageName);
                listener.onOperatResult(ret ? 0 : -1);
            }
        }).start();
        return 0;
    }

    @Override
    public DeviceInfo getDeviceInfo() {
        try {
            DeviceInfo deviceInfo = new DeviceInfo();
            String osVersion = Build.VERSION.RELEASE;
            String model = Build.MODEL;
            byte[] buffer = new byte[64];

            // sn stays empty unless the native serial-number read returns 0.
            String sn = "";
            if (Ddi.ddi_sys_read_dsn(buffer) == 0) {
                sn = ByteUtils.asciiByteArray2String(buffer);
            }

            String ksn = KsnReader.read();

            String firmWareVersion = getSystemProperty("ro.product.firmware");
            String kernelVersion = getKernelVersion();

            deviceInfo.setSn(sn);
            deviceInfo.setKsn(ksn);
            deviceInfo.setOsVer(osVersion);
            deviceInfo.setModel(model);
            deviceInfo.setFirmWareVer(firmWareVersion);
            deviceInfo.setKernelVer(kernelVersion);
            // The SDK version and vendor are fixed strings, not read from the device.
            deviceInfo.setSdkVer("2.0.3");
            deviceInfo.setVendor("dorvovan");
            // GM support is true exactly when reading the version returns 0. The version bytes
            // themselves are discarded.
            deviceInfo.setSupportGM(Ddi.ddi_thk88_read_version(new byte[64], 64) == 0);
            return deviceInfo;
        } catch (final Exception | NoSuchMethodError e) {
            // Any exception or NoSuchMethodError makes the method return null, so callers must
            // check the result.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Calls android.os.SystemProperties.get(name, null) by reflection, because that class is not
     * part of the public SDK. Any reflection failure is logged and null is returned.
     */
    private String getSystemProperty(final String propName) {
        try {
            Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Class<?>[] formalParameter = new Class<?>[2];
            formalParameter[0] = String.class;
            formalParameter[1] = String.class;
            Object[] realParams = new Object[2];
            realParams[0] = propName;
            realParams[1] = null;
            Method getMethod = systemPropertiesClass.getMethod("get", formalParameter);
            return (String) getMethod.invoke(null, realParams);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reads /proc/version into one string, joining lines with no separator, and takes the token
     * after the first "version " up to the next space. For example, "Linux version 4.9.0 (gcc
     * ...)" yields "4.9.0".
     */
    public String getKernelVersion() {
        InputStream is;
        try {
            is = new FileInputStream("/proc/version");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // If the file cannot be opened, an empty string is returned.
            return "";
        }
        BufferedReader reader = new BufferedReader(new InputStreamReader(is), 8192);
        String line;
        String content = "";
        try {
            while ((line = reader.readLine()) != null) {
                content += line;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing happens in finally, so a read error still releases the file.
            try {
                reader.close();
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        String version = "";
        try {
            if (!TextUtils.isEmpty(content)) {
                version = content.substring(content.indexOf("version ") + "version ".length());
                // If no space follows, this line throws, and the catch leaves version holding the
                // whole remainder from the previous line.
                version = version.substring(0, version.indexOf(" "));
            }
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        return version;
    }
}
