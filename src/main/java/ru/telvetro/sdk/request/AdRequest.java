package ru.telvetro.sdk.request;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.Serializable;

import ru.telvetro.sdk.DigitalBoxSdk;

/**
 * Holds the identifiers for one ad request. Every field starts as "", so a getter returns ""
 * unless a setter was given another value, including null.
 */
public class AdRequest implements Serializable {

	private String contentSource = "";
	private String contentSourceDetail = "";
	private String androidId = "";
	private String advertisingId = "";
	private String deviceId = "";
	private String referrer = "";

	public String getAndroidId() {
		return androidId;
	}

	public String getAdvertisingId() {
		return advertisingId;
	}

	public String getContentSource() {
		return contentSource;
	}

	public String getContentSourceDetail() {
		return contentSourceDetail;
	}

	public String getReferrer() {
		return referrer;
	}

	public String getDeviceId() {
		return deviceId;
	}

	/**
	 * @see {@link AdRequest}
	 */
	public static class Builder {
		/**
		 * The builder fills this single instance in place, and build() returns that same object.
		 * Setter calls made after build() still change the returned request.
		 */
		private AdRequest request = new AdRequest();

		/**
		 * DigitalBoxSdk.getContext() must already return a context before any Builder is created.
		 * The device id is read only when READ_PHONE_STATE is granted; otherwise deviceId stays
		 * "".
		 */
		private Builder() {
			Context context = DigitalBoxSdk.getContext();
			if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
					== PackageManager.PERMISSION_GRANTED) {
				TelephonyManager telephonyManager
						= (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				setDeviceId(telephonyManager.getDeviceId());
			}
			String android_id = Settings.Secure.getString(context.getContentResolver(),
					Settings.Secure.ANDROID_ID);
			// A null or empty ANDROID_ID leaves the "" default in place.
			if (!TextUtils.isEmpty(android_id)) {
				setAndroidId(android_id);
			}
		}

		/**
		 * Конструктор объекта типа {@link AdRequest}.
		 *
		 * @param contentSource The contentSource for a DigitalBox Banner.
		 */
		public Builder(String contentSource) {
			// this() runs first, so the device identifiers are filled before contentSource is set.
			this();
			setContentSource(contentSource);
		}

		/**
		 * Устанавливает рекламный идентификатор.
		 *
		 * @param advertisingId рекламный идентификатор.
		 * @see {@link AdRequest#getAdvertisingId()}
		 * @return {@link Builder}
		 */
		public Builder setAdvertisingId(String advertisingId) {
			request.advertisingId = advertisingId;
			return this;
		}

		/**
		 * Устанавливает идентификатор устройства.
		 *
		 * @param deviceId ключ для идентификации устройства.
		 *
		 * @see {@link AdRequest#getDeviceId()}
		 * @return {@link Builder}
		 */
		public Builder setDeviceId(String deviceId) {
			request.deviceId = deviceId;
			return this;
		}

		/**
		 * Устанавливает добавочный ключ {@link android.provider.Settings.Secure#ANDROID_ID}
		 *
		 * @param androidId 64-bit number (as a hex string) that is randomly generated when the user
		 * 		  first sets up the device and should remain constant for the lifetime of the user's
		 * 		  device.
		 * @see {@link AdRequest#getAndroidId()}
		 * @return {@link Builder}
		 */
		public Builder setAndroidId(String androidId) {
			request.androidId = androidId;
			return this;
		}

		/**
		 * Устанавливает часть ключа, относящегося к контенту.
		 *
		 * @param contentSource имя приложения, создавшего запрос.
		 * @see {@link AdRequest#getContentSource()}
		 */
		public Builder setContentSource(String contentSource) {
			request.contentSource = contentSource;
			return this;
		}

		/**
		 * Устанавливает часть ключа, относящегося к контенту (при необходимости).
		 *
		 * @param contentSourceDetail дополнительные подробности для идентификации запроса по
		 * 		  источнику.
		 * @see {@link AdRequest#getContentSourceDetail()}
		 */
		public Builder setContentSourceDetail(String contentSourceDetail) {
			request.contentSourceDetail = contentSourceDetail;
			return this;
		}

		/**
		 * Устанавливает ключ источника запроса.
		 *
		 * @param referrer строка для отслеживания источника запросов
		 * @see {@link AdRequest#getReferrer()}
		 */
		public Builder setReferrer(String referrer) {
			request.referrer = referrer;
			return this;
		}

		/**
		 * Only contentSource is checked: null or "" throws. Every other field may be empty or
		 * null.
		 */
		public AdRequest build() throws IllegalArgumentException {
			if (TextUtils.isEmpty(request.contentSource))
				throw new IllegalArgumentException("contentSource can't be empty");
			return request;
		}
	}
}
