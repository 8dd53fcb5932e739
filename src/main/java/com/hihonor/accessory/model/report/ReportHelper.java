package com.hihonor.accessory.model.report;

/**
 * 上报帮助类
 */
public final class ReportHelper {
}
