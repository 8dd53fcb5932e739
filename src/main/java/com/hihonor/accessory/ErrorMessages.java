package com.hihonor.accessory;

/**
 * ErrorMessages
 *
 */
public class ErrorMessages {
    /**
     * Install Exception
     */
    public static final String installException = "install exception ";

    /**
     * Cancel Download
     */
    public static final String cancelDownload = "cancel download ";

    /**
     * create directory fail
     */
    public static final String createDirectoryFail = "create directory fail ";

    /**
     * create directory success
     */
    public static final String createDirectorySuccess = "create directory success ";

    /**
     * Unzip timeout.
     */
    public static final String unzipTimeout = "unzip timeout ";

    /**
     * auth fail
     */
    public static final String authFail = "auth fail ";

    /**
     * verify success
     */
    public static final String verifySuccess = "verify success ";

    /**
     * verify fail
     */
    public static final String verifyFail = "verify fail ";

    /**
     * download request info error
     */
    public static final String downloadRequestInfoError = "downloadRequest info error ";

    /**
     * download session id error
     */
    public static final String downloadSessionIdError = "download session id error ";

    /**
     * download exception
     */
    public static final String downloadException = "download exception ";

    /**
     * not front mode
     */
    public static final String notFrontMode = "Not frontMode. ";

    /**
     * not verified version number.
     */
    public static final String notVerifiedVersion = "not verified version number. isFrontMode: ";

    /**
     * device soft version.
     */
    public static final String deviceSoftVersion = "deviceSoftVersion: ";

    /**
     * multi server mac null
     */
    public static final String multiServerMacNull = "multi server mac null";

    /**
     * multi server sn null
     */
    public static final String multiServerSnNull = "multi server sn null";

    /**
     * multi server package null
     */
    public static final String multiServerPackageNull = "multi server package null";

    /**
     * multi server version null
     */
    public static final String multiServerVersionNull = "multi server version null";

    /**
     * stateMachineMessageError.
     */
    public static final String stateMachineMessageError = "state machine message error.";

    /**
     * stateMachineError.
     */
    public static final String stateMachineError = "state machine error.";

    /**
     * paramError.
     */
    public static final String paramError = "param error ";

    /**
     * Timeout message.
     */
    public static final String timeoutMessage = "timeout ";

    /**
     * file error.
     */
    public static final String fileError = "file error.";

    /**
     * device disconnect
     */
    public static final String deviceDisconnect = "device disconnect.";

    /**
     * ota update query disconnect
     */
    public static final String otaQueryDisconnect = "ota update query disconnect.";

    /**
     * device unPairing
     */
    public static final String deviceUnpaired = "device unPairing.";

    /**
     * sendOtaUpdateQuery other error.
     */
    public static final String sendOtaQueryError = "sendOtaUpdateQuery other error.";

    /**
     * 0x0901 error
     */
    public static final String error0901 = "0x0901 error: ";

    /**
     * 0x0902 error
     */
    public static final String error0902 = "0x0902 error: ";

    /**
     * 0x0903 error
     */
    public static final String error0903 = "0x0903 error :";

    /**
     * 0x0909 param error
     */
    public static final String error0909 = "0x0909 param error: ";

    /**
     * 0x0906 error.
     */
    public static final String error0906 = "0x0906: ";

    /**
     * 0x0907 error.
     */
    public static final String error0907 = "0x0907: ";

    /**
     * 0x090d error.
     */
    public static final String error090d = "0x090d: ";

    /**
     * file io error.
     */
    public static final String ioError0904 = "0x0904 IO error ";

    /**
     * device now version is not right.
     */
    public static final String deviceVersionMismatch = "device now version is not right: ";

    /**
     * version msg.obj is error
     */
    public static final String versionMsgError = "version msg.obj is error: ";

    /**
     * parameter is null
     */
    public static final String paramNull = "parameter is null. ";

    /**
     * server is not connection.
     */
    public static final String serverNotConnected = "server is not connection ";

    /**
     * server error.
     */
    public static final String serverError = "server error ";

    /**
     * address is error.
     */
    public static final String addressError = " address is error ";

    /**
     * version is error.
     */
    public static final String versionError = " version is error ";

    /**
     * file path is error.
     */
    public static final String filePathError = "file path is error ";

    /**
     * channel type is error.
     */
    public static final String channelTypeError = "channel type is error ";
}
