/*
 * Binds the LEDDriver interface into this package as a package-private class.
 */
package com.dorvovan.oaf.smartpos.apiv3;

import com.dorvovan.oaf.apiv3.device.led.LEDDriver;

class LedDriverImpl implements LEDDriver {
}
