package ru.telvetro.sdk;

import android.content.Context;
import android.content.Intent;
import android.net.UrlQuerySanitizer;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.URLUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.telvetro.sdk.ad.AdInfo;
import ru.telvetro.sdk.request.AdRequest;
import ru.telvetro.sdk.settings.Settings;

/**
 * Это главный класс SDK, через него осуществляется все взаимодействие с SDK
 */
public class DigitalBoxSdk {

    /**
     * Созданные экземпляры SDK по идентификатору
     */
    private static HashMap<String, DigitalBoxSdk> instances = new HashMap<>();

    /**
     * Идентификатор экземпляра SDK по умолчанию
     */
    protected static final String DEFAULT_INSTANCE = "DEFALT";

    /**
     * Режим работы SDK. STANDART_MODE - полноценный режим. NOGUI_MODE - режим без интерфейса
     */
    public enum SdkMode { STANDART_MODE, NOGUI_MODE; }

    /**
     * Строение реклама (обычная, активная, статичная)
     */
    public enum AdType { ADTYPE_BANNER, ADTYPE_ACTIVE_TEXT, ADTYPE_STATIC_TEXT; }

    /**
     * Цветовая схема. DARK - тёмная тема. LIGHT - светлая тема.
     */
    public enum BannerColorScheme { DARK, LIGHT; }

    private SdkMode sdkmode = SdkMode.STANDART_MODE;

    /**
     * Загруженно или нет рекламный объект
     */
    private boolean isAdLoaded = false;

    /**
     * Играется или нет рекламный объект
     */
    private boolean isAdPlaying = false;

    /**
     * Поставлен или нет рекламный объект на паузу
     */
    private boolean isAdPaused = false;

    /**
     * Список с событиями
     */
    private Map<String, List<EventListener>> listeners = new HashMap<>();

    /**
     * Объект с подгруженной рекламой
     */
    private AdInfo adInfo = null;

    /**
     * Таймаут для удаления рекламы при бездействии пользователя
     */
    private int expiringTimeoutSec = DEFAULT_EXPIRING_TIMEOUT_SEC;

    /**
     * Названия основных событий
     */
    public static final String EVENT_AD_EXPIRED = "ru.telvetro.sdk.event.ad.expired";
    public static final String EVENT_AD_SHOW_SKIP = "ru.telvetro.sdk.event.ad.show.skip";
    public static final String EVENT_AD_SHOW_CLOSE = "ru.telvetro.sdk.event.ad.show.close";
    public static final String EVENT_AD_COMPLETED = "ru.telvetro.sdk.event.ad.completed";
    public static final String EVENT_AD_STOPPED = "ru.telvetro.sdk.event.ad.stopped";
    public static final String EVENT_AD_LOAD_ERROR = "ru.telvetro.sdk.event.ad.load.error";
    public static final String EVENT_AD_LOADED = "ru.telvetro.sdk.event.ad.loaded";
    public static final String EVENT_NO_AD_AVAILABLE = "ru.telvetro.sdk.event.no.ad.available";
    public static final String EVENT_AD_PAUSED = "ru.telvetro.sdk.event.ad.paused";
    public static final String EVENT_AD_STARTED = "ru.telvetro.sdk.event.ad.started";
    public static final String EVENT_AD_TICK = "ru.telvetro.sdk.event.ad.tick";


    /**
     * Максимальный таймаут, через который реклама считается протухшей
     */
    private static final int MAX_EXPIRING_TIMEOUT_SEC = 300;

    /**
     * Таймаут, через который реклама считается протухшей по-умолчанию
     */
    private static final int DEFAULT_EXPIRING_TIMEOUT_SEC = 60;

    /**
     * Контекст приложения, через которое работает SDK
     */
    private static Context context;

    /**
     * Используется для отладки
     */
    private static boolean isDebugEnabled;

    /**
     * Отображение или нет баннера в оверлее
     */
    private boolean bannerEnabled = true;

    /**
     * Used as the key in the instance map, in saved settings and in every service intent.
     */
    private String instanceIdent = "";

    /**
     * Отключена ли рассылка событий
     */
    private boolean eventsDisabled = false;

    /**
     * Интерфейс для обратного вызова SDK
     */
    public interface EventListener {
        void onEventTriggered(String action);
    }

    /**
     * Системный слушатель для обновления состояния внутри SDK
     */
    private EventListener systemListener = new EventListener() {
        @Override
        public void onEventTriggered(String action) {
            // Only these events change state. Completed, expired and stopped reset everything,
            // including adInfo. Tick, skip, close, load error and no-ad events leave state
            // untouched.
            switch (action) {
                case EVENT_AD_COMPLETED:
                case EVENT_AD_EXPIRED:
                case EVENT_AD_STOPPED:
                    isAdLoaded = false;
                    isAdPlaying = false;
                    isAdPaused = false;
                    adInfo = null;
                    break;

                case EVENT_AD_LOADED:
                    isAdLoaded = true;
                    break;

                case EVENT_AD_PAUSED:
                    isAdPaused = true;
                    break;

                // Starting also clears the paused flag. The pause event never clears the playing
                // flag, so a paused ad counts as both playing and paused.
                case EVENT_AD_STARTED:
                    isAdPlaying = true;
                    isAdPaused = false;
                    break;
            }
        }
    };

    /**
     * Вызов определенного типа события
     *
     * @param action название типа события
     */
    void sendEvent(String action) {
        // Once destroy has set this flag, even the internal listener is skipped, so the loaded,
        // playing and paused flags stay as they were. Only initWithURL clears the flag.
        if (eventsDisabled) return;

        // The internal listener runs before any registered listener, so state is already updated
        // when user callbacks run. In an EVENT_AD_COMPLETED callback, isLoaded() is already false
        // and getAdInfo() is already null.
        systemListener.onEventTriggered(action);

        List<EventListener> listenerList = listeners.get(action);

        if (listenerList == null) {
            return;
        }

        // A copy, so a listener may register or unregister listeners, or destroy the SDK, from
        // its own callback.
        for (EventListener listener : new ArrayList<>(listenerList)) {
            listener.onEventTriggered(action);
        }
    }

    private DigitalBoxSdk(String instanceIdent) {
        // The mode is set per ident when the instance is created, replacing the field default.
        this.sdkmode = SecuredUtils.getSdkMode(instanceIdent);
        this.instanceIdent = instanceIdent;
    }



    /**
     * Получение текущего режима работы SDK
     * @return возвращается текущий режим работы SDK
     */
    public SdkMode getSdkMode()
    {
        return this.sdkmode;
    }


    /**
     * Регистрация каллбэка для того, чтобы можно было отлавливать определенное событие
     *
     * @param action   название типа события
     * @param listener каллбэк
     */
    public void registerListener(String action, EventListener listener) {
        List<EventListener> listenerList = listeners.get(action);
        if (listenerList == null) {
            listenerList = new ArrayList<>();
            listeners.put(action, listenerList);
        }

        // Duplicates are ignored, so a listener registered twice is still called once per event.
        // The duplicate check uses equals.
        if (!listenerList.contains(listener)) {
            listenerList.add(listener);
        }
    }

    /**
     * Удаление каллбэка на определенный тип события
     *
     * @param action   название типа события
     * @param listener каллбэк
     */
    public void unregisterListener(String action, EventListener listener) {
        List<EventListener> listenerList = listeners.get(action);
        if (listenerList == null) {
            return;
        }
        // Removing a listener that was never registered does nothing.
        listenerList.remove(listener);
    }

    /**
     * Удаляет прослушиватель события со всех событий
     *
     * @param listener каллбэк
     */
    public void unregisterListener(EventListener listener) {
        for (String action : listeners.keySet()) {
            List<EventListener> listenerList = listeners.get(action);
            if (listenerList == null) {
                continue;
            }
            listenerList.remove(listener);
        }
    }

    /**
     * Удаляет все события
     */
    private void unregisterListeners() {
        // Events are disabled before the lists are cleared, so nothing is dispatched during or
        // after the teardown.
        eventsDisabled = true;

        for (String action : listeners.keySet()) {
            List<EventListener> listenerList = listeners.get(action);
            if (listenerList == null) {
                continue;
            }
            listenerList.clear();
        }
        listeners.clear();
    }

    /**
     * Получить время жизни таймера до выгрузки елементов в в секундах
     *
     * @return количество секунд до окончания работы таймера
     */
    public int getExpiringTimeoutSec() {
        return expiringTimeoutSec;
    }

    /**
     * Установка времени жизни таймера до выгрузки елементов в секундах
     *
     * @param expiringTimeoutSec желаемое количество секунд до окончания работы таймера
     */
    public void setExpiringTimeoutSec(int expiringTimeoutSec) {
        // Only the upper bound is enforced. For example, 600 becomes 300, while 120 is kept as is.
        this.expiringTimeoutSec = expiringTimeoutSec > MAX_EXPIRING_TIMEOUT_SEC ? MAX_EXPIRING_TIMEOUT_SEC : expiringTimeoutSec;
    }

    /**
     * Получения экземпляра стандартной SDK по-умолчанию
     *
     * @return возвращается объект стандартной SDK
     */
    public static DigitalBoxSdk getInstance() {
        return getInstance(DEFAULT_INSTANCE);
    }

    /**
     * Instances are created lazily, one per ident. The same object is returned until destroy
     * removes it from the map.
     */
    public static DigitalBoxSdk getInstance(String ident) {
        DigitalBoxSdk instance = instances.get(ident);
        if(instance == null){
            instance = new DigitalBoxSdk(ident);
            instances.put(ident, instance);
        }

        return instance;
    }

    /**
     * Включение или отключение режима отладки
     *
     * @param debugEnabled вкл/выкл режим отладки
     */
    public static void setDebugOutputEnabled(boolean debugEnabled) {
        isDebugEnabled = debugEnabled;
    }

    /**
     * Инициализация SDK по ссылке с проверкой версии Android и параметров ссылки
     *
     * @param url ссылка на рекламу
     * @throws IllegalArgumentException
     * @throws IllegalStateException
     * @throws NoSuchMethodException
     */
    public void initWithURL(String url) throws IllegalArgumentException, IllegalStateException, NoSuchMethodException {
        // onCreate must be called first. The context is static and shared by every instance.
        if (context == null) {
            throw new IllegalStateException("Call onCreate first");
        }

        if(!URLUtil.isValidUrl(url)){
            throw new IllegalArgumentException("Invalid url");
        }

        // Android API levels below 16 are rejected with NoSuchMethodException.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            throw new NoSuchMethodException();
        }

        // The checked address is the one saved, not the caller's original string.
        url = checkUrlParameters(url);

        Settings.saveDigitalBoxUrl(context, instanceIdent, url);
        // Re-enables event dispatch after an earlier destroy on this instance.
        eventsDisabled = false;

        Intent uploadIntent = createServiceIntent("ru.telvetro.sdk.action.upload.events");
        context.startService(uploadIntent);
    }

    /**
     * Получить информацию по текущей рекламе
     *
     * @return возвращается объект исходной рекламы
     */
    public AdInfo getAdInfo() {
        return adInfo;
    }

    /**
     * Установка текущей рекламы
     *
     * @param adInfo объект рекламы
     */
    void setAdInfo(AdInfo adInfo) {
        this.adInfo = adInfo;
    }

    /**
     * Вызов обработчика сигнала возобновления работы приложения
     */
    public void onResume() {
        Intent resumeAppIntent = createServiceIntent("ru.telvetro.sdk.action.resume.app");
        context.startService(resumeAppIntent);
    }

    /**
     * Сохраняет контекст приложения для работы SDK
     *
     * @param context контекст приложения
     */
    public void onCreate(Context context) {
        // Only the application context is kept, so the static field does not hold an activity. The
        // latest call replaces it for all instances.
        DigitalBoxSdk.context = context.getApplicationContext();
    }

    /**
     * Отображение или нет баннера в оверлее
     *
     * @param bannerEnabled вкл/выкл отображение баннера
     */
    public void setBannerEnabled(boolean bannerEnabled) {
        this.bannerEnabled = bannerEnabled;
        // The banner is dropped only before playback has begun: time played is zero, the type is
        // banner and the ad is not playing. The ad then becomes active text. Enabling the banner
        // again does not restore it.
        if(!this.bannerEnabled && adInfo != null && adInfo.timePlayed == 0
                && adInfo.type.equals(AdType.ADTYPE_BANNER) && !isAdPlaying){
            adInfo.banner = null;
            adInfo.type = AdType.ADTYPE_ACTIVE_TEXT;
        }
    }

    /**
     * Получение состояния баннера(отображается или нет)
     * @return возвращает состояние отображения баннера
     */
    public boolean getBannerEnabled() {
        return bannerEnabled;
    }

    /**
     * Установка текущей цветовой схемы для SDK
     *
     * @param scheme цветовая схема
     */
    public void setColorScheme(BannerColorScheme scheme){
        // Needs the context from onCreate. The scheme is saved per instance ident.
        Settings.saveColorScheme(context, instanceIdent, scheme);
    }

    private String checkUrlParameters(String url) throws IllegalArgumentException {
        // A protocol-relative address such as "//host/path?puid1=a" is given an http scheme before
        // its query is parsed. That changed address is what gets returned and saved.
        if(url.startsWith("//")){
            url = "http:" + url;
        }
        UrlQuerySanitizer urlQuery = new UrlQuerySanitizer(url);
        String paramName = "puid1";
        boolean hasParameter = urlQuery.hasParameter(paramName);
        boolean parameterIsEmpty = TextUtils.isEmpty(urlQuery.getValue(paramName));
        // puid1 and puid2 must be present and non-empty; any value is accepted. Checks run in
        // order and the first failure is thrown.
        if (!hasParameter || parameterIsEmpty) {
            throw new IllegalArgumentException("puid1 is not set");
        }

        paramName = "puid2";
        hasParameter = urlQuery.hasParameter(paramName);
        parameterIsEmpty = TextUtils.isEmpty(urlQuery.getValue(paramName));
        if (!hasParameter || parameterIsEmpty) {
            throw new IllegalArgumentException("puid2 is not set");
        }

        paramName = "puid3";
        String paramValue = urlQuery.getValue(paramName);
        if (TextUtils.isEmpty(paramValue)) {
            throw new IllegalArgumentException("puid3 is not set");
        }
        else if (!paramValue.equals("1") && !paramValue.equals("2")) {
            throw new IllegalArgumentException("puid3 should be either 1 or 2");
        }

        paramName = "puid4";
        paramValue = urlQuery.getValue(paramName);
        if (TextUtils.isEmpty(paramValue)) {
            throw new IllegalArgumentException("puid4 is not set");
        }
        else if (!paramValue.equals("2")) {
            throw new IllegalArgumentException("puid4 should be equal 2");
        }

        paramName = "puid5";
        paramValue = urlQuery.getValue(paramName);
        if (TextUtils.isEmpty(paramValue)) {
            throw new IllegalArgumentException("puid5 is not set");
        }
        else if (!paramValue.equals("1")) {
            throw new IllegalArgumentException("puid5 should be equal 1");
        }

        return url;
    }

    /**
     * Уничтожет все текущие работающие экземпляры SDK
     */
    public static void destroyAll() {
        if(context == null){
            return;
        }

        stopService();

        if(!instances.isEmpty()) {
            // копия нужна, так как values() очищается вместе с картой
            Collection<DigitalBoxSdk> collection = new ArrayList<>(instances.values());
            // The map is cleared before each destroy, so destroy finds it empty and calls
            // destroyAll again. That nested call only stops the service once more and returns,
            // because the map is already empty.
            instances.clear();

            for (DigitalBoxSdk instance : collection) {
                instance.destroy();
            }
        }
    }

    /**
     * Освобождение ресурсов текущего SDK
     */
    public void destroy() {
        if(context == null){
            return;
        }

        unregisterListeners();
        instances.remove(instanceIdent);

        // Destroying the last remaining instance also stops the service. The static context stays
        // set.
        if(instances.isEmpty()){
            destroyAll();
        }
    }

    public static Context getContext() {
        return context;
    }

    public AdRequest.Builder createAdBuilder(String packageName){
        return new AdRequest.Builder(packageName);
    }

    /**
     * Подгрузка рекламы
     *
     * @param adRequest запрос рекламы
     */
    public void load(AdRequest adRequest) {
        // Loading is ignored while an ad is loaded. It must first complete, stop or expire.
        if (isLoaded()) {
            return;
        }

        Intent loadIntent = createServiceIntent("ru.telvetro.sdk.action.load");
        loadIntent.putExtra("ru.telvetro.sdk.action.load.ad.request", adRequest);
        context.startService(loadIntent);

        // Every load request is also followed by an upload of events.
        loadIntent = createServiceIntent("ru.telvetro.sdk.action.upload.events");
        context.startService(loadIntent);
    }

    /**
     * Начало проигрывания уже подгруженной рекламы
     */
    public void play() {
        // Without a loaded ad, listeners get EVENT_NO_AD_AVAILABLE at once. While paused, the
        // playing flag is still set, so play returns early and resume must be used instead.
        if (!isLoaded()) {
            sendEvent(EVENT_NO_AD_AVAILABLE);
            return;
        }

        if (isPlaying()) {
            return;
        }

        Intent playIntent = createServiceIntent("ru.telvetro.sdk.action.play");
        context.startService(playIntent);
    }

    /**
     * Постановка рекламы на паузу
     */
    public void pause() {
        // Pause is sent only for an ad that is loaded, playing and not already paused.
        if (!isLoaded()) {
            return;
        }
        if (!isPlaying()) {
            return;
        }
        if (isPaused()) return;

        Intent pauseIntent = createServiceIntent("ru.telvetro.sdk.action.pause");
        context.startService(pauseIntent);
    }

    /**
     * Возобновление текущей рекламы после паузы
     */
    public void resume() {
        if (!isLoaded()) {
            return;
        }

        // Resume proceeds when the ad is paused, and also when it is loaded but not yet started.
        if (isPlaying() && !isPaused()) {
            return;
        }

        Intent resumeIntent = createServiceIntent("ru.telvetro.sdk.action.resume");
        context.startService(resumeIntent);
    }

    /**
     * Возвращает ли идет воспроизведение рекламы
     * @return true, если идет воспроизведение рекламы
     */
    public boolean isPlaying() {
        return isAdPlaying;
    }

    /**
     * Возвращает ли загружена реклама
     * @return возвращает true, если реклама загружена
     */
    public boolean isLoaded() {
        return isAdLoaded;
    }

    /**
     * Возвращает ли реклама находится в состоянии паузы
     * @return возвращает true, если реклама на паузе
     */
    public boolean isPaused() {
        return isAdPaused;
    }

    private Intent createServiceIntent(String action) {
        Intent intent = new Intent();
        intent.setClass(context, SdkService.class);
        intent.setAction(action);
        // The ident lets the service act on the matching instance.
        intent.putExtra("ru.telvetro.sdk.instance.ident", instanceIdent);
        return intent;
    }

    /**
     * The intent carries no ident, so the service is stopped for all instances.
     */
    private static void stopService() {
        Intent intent = new Intent();
        intent.setClass(context, SdkService.class);
        context.stopService(intent);
    }

    public static boolean isDebugEnabled() {
        return isDebugEnabled;
    }
}
