/*
 * Common contract of the register readers; what source means depends on the implementation.
 */
package com.hihonor.android.tallavex.para.register;

import java.util.HashMap;
import java.util.List;

/**
 * Reads module registrations from one source (a config directory or a provider uri).
 */
public interface ParaRegisterReader {
    List<ParaRegisterInfo> getRegisterInfoList(String source);

    /**
     * Both shown implementations key the map by getItemId.
     */
    HashMap<String, ParaRegisterInfo> getRegisterInfoMap(String source);
}
