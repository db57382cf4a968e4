package com.dorvovan.oaf.smartpos.apiv3;

import com.dorvovan.oaf.apiv3.device.serialport.SerialPortDriver;

class SerialPortDriverImpl implements SerialPortDriver {

    private final int portType;

    SerialPortDriverImpl(int portType) {
        this.portType = portType;
    }
}
