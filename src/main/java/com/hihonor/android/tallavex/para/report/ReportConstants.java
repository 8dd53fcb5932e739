/*
 * Event ids and JSON keys for the HiView reports. An event id is eventBase plus an offset, e.g.
 * 992730000 + 640 = 992730640 for the check result. Payloads use the short keys below.
 */
package com.hihonor.android.tallavex.para.report;

public class ReportConstants {
    public interface ReportEventConstants {
        int eventBase = 992730000;
        int pageEvent = 620;
        int classifyEvent = 630;
        int checkEvent = 640;
        int restartEvent = 641;
        int actionEvent = 642;
    }

    /**
     * reportToHiView writes the literal keys vc, va and p_ss, which match vendorCountry,
     * appVersion and paraSwitch here.
     */
    public interface ReportKeyConstants {
        // vc--厂商国家码 va--厂商运营商标识 vi--参数版本 st--升级状态
        // fw-参数版本对应的固件版本 p_ss-自动更新开关， ct-点击按钮对应的控制类型
        String vendorCountry = "vc";
        String appVersion = "va";
        String displayVersions = "vi";
        String status = "st";
        String firmwareVersions = "fw";
        String paraSwitch = "p_ss";
        String classify = "classify";
        String action = "action";
        String controlType = "ct";
        String checkType = "ck";
    }

    public interface ReportFlagConstants {
        int first = 1;
        int second = 2;
    }

    public interface ReportLevelConstants {
        int first = 1;
        int second = 2;
        int third = 3;
        int fourth = 4;
    }
}
