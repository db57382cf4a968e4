package com.dorvovan.oaf.smartpos.jni;

/**
 * Process-wide anchor of the SDK's native side; the device engine takes it before it builds any
 * device object.
 */
public class SmartPOSJni {

    private static SmartPOSJni instance;

    private SmartPOSJni() {
    }

    public static synchronized SmartPOSJni getInstance() {
        if (instance == null) {
            instance = new SmartPOSJni();
        }
        return instance;
    }
}
