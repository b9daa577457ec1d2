/*
 * Picks the SDK mode from a configuration name: a name containing ".nogui", in any letter case,
 * means NOGUI_MODE, otherwise STANDART_MODE.
 */
package ru.telvetro.sdk;

/**
 * Определяет режим sdk по имени конфигурации.
 */
public class SecuredUtils {

    protected static DigitalBoxSdk.SdkMode getSdkMode(String configName) {

        String lowerCaseName = configName.toLowerCase();
        if (lowerCaseName.contains(".nogui")) {
            return DigitalBoxSdk.SdkMode.NOGUI_MODE;
        }
        return DigitalBoxSdk.SdkMode.STANDART_MODE;
    }
}
