package com.hihonor.android.tallavex.para.rollback;

public class ParaRollbackManager {
}
