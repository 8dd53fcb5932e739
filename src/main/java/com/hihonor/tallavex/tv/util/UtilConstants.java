package com.hihonor.tallavex.tv.util;

/**
 * 工具包常量
 */
public final class UtilConstants {
}
