package accessory.settings;

/**
 * One item of the automatic-update settings list, as the settings screens show it.
 */
public class AutoUpdateSettingPresenter {
}
