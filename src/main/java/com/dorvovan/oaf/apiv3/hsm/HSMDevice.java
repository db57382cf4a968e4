/*
 * Declares one call that returns a TerminalUniqueCode for a given process code string.
 */
package com.dorvovan.oaf.apiv3.hsm;

public interface HSMDevice {
    TerminalUniqueCode getTerminalUniqueCode(String processCode);
}
