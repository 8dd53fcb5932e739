package com.hihonor.android.tallavex.para.notification;

public class NotifyConstant {
}
