/*
 * Maps a register mode to the reader that handles it.
 */
package com.hihonor.android.tallavex.para.register;

/**
 * Picks the register reader for a mode: MODE_ONE reads a version file, MODE_ZERO a provider uri.
 */
final class ParaRegisterFactory {
    private ParaRegisterFactory() {
    }

    static ParaRegisterReader createRegisterReader(int mode) {
        // Only MODE_ONE gets the version-file reader; MODE_ZERO and any other value fall through
        // to the provider reader.
        if (mode == ParaRegisterManager.RegisterMode.MODE_ONE) {
            return new VersionFileRegisterReader();
        }
        return new ProviderRegisterReader();
    }
}
