/*
 * Keeps one app-wide locale that survives restarts. It is cached in static fields, stored as
 * language, country and variant strings in the default shared preferences, and pushed into
 * Locale.getDefault and the resource configuration. initialize reconciles a preferred locale with
 * the stored one at app start, and handleConfigurationChanged follows system changes only while
 * the auto flag is on. Activities and fragments record the locale they were built with as an
 * intent extra, and the notify methods compare that extra with the current locale to decide
 * whether to fire LocaleCallback. Every incoming system locale passes through a replaceable
 * translator, which is Chinese-aware by default.
 */
package com.belribex.lolicam;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;

import java.util.Locale;

public class LocaleHelper {

	/**
	 * The Chinese translator maps onto these two constants, and english is the fallback of
	 * SupportedLocaleTranslator.
	 */
	public static final Locale simplifiedChinese = new Locale("zh", "CN");
	public static final Locale traditionalChinese = new Locale("zh", "TW");
	public static final Locale english = new Locale("en");
	public static final Locale japanese = new Locale("ja");
	public static final Locale korean = new Locale("ko");

	static {
		new Locale("th");
		new Locale("vi");
		new Locale("tl");
		new Locale("id");
		new Locale("fr");
		new Locale("de");
		new Locale("it");
		new Locale("es");
		new Locale("ru");
		new Locale("sv");
		new Locale("ar");
		new Locale("pt");
		new Locale("da");
		new Locale("el");
		new Locale("fi");
		new Locale("nl");
		new Locale("pl");
	}

	/**
	 * Set only by initialize; when a preferred locale is set and sticking is on,
	 * onConfigurationChanged ignores system locale changes.
	 */
	public static Locale prefLocale;
	public static boolean stickToPrefLocale;

	/**
	 * In-memory copy of the stored locale; null makes the next getLocale reload it from
	 * preferences.
	 */
	public static Locale persistentLocale;
	/**
	 * Boxed so that null can mean not loaded yet; isPersistentAutoLocale fills it on first use.
	 */
	public static Boolean persistentAutoLocale;

	/**
	 * Last system locale seen, after translation; updateAutoLocale falls back to it when the
	 * platform's resources cannot be read.
	 */
	public static Locale systemLocale = Locale.getDefault();

	public static LocaleTranslator translator;

	public static void initialize(final Application app, final Locale prefLocale,
			final boolean stickToPrefLocale) {
		LocaleHelper.prefLocale = prefLocale;
		LocaleHelper.stickToPrefLocale = stickToPrefLocale;

		// By default Chinese locales are translated to simplified or traditional Chinese.
		if (translator == null) {
			translator = new ChineseLocaleTranslator();
		}

		systemLocale = Locale.getDefault();
		final String createMessage = app.getClass().getSimpleName() + " onCreate: " + systemLocale;
		// The system locale is translated and made the default, so a later getLocale with nothing
		// stored falls back to the translated value.
		systemLocale = translate(systemLocale);
		if (!systemLocale.equals(Locale.getDefault())) {
			Locale.setDefault(systemLocale);
		}

		// Check persistent locale which has the highest priority when it's valid.
		final Locale persistentLocale = getPersistentLocale(app, null);
		final boolean isAutoLocale = isPersistentAutoLocale(app);
		final String stateMessage = app.getClass().getSimpleName() + " prefLocale " + prefLocale + ", stickToPrefLocale " + stickToPrefLocale
				+ ", persistentLocale " + persistentLocale + ", isAutoLocale " + isAutoLocale;

		// With a preferred locale, sticking overwrites any different stored locale, while not
		// sticking only fills an empty store. Without one, sticking clears the stored locale and
		// turns auto on so that the system locale is followed.
		if (prefLocale != null) {
			if (stickToPrefLocale) {
				if (persistentLocale != null) {
					if (!persistentLocale.equals(prefLocale)) {
						removePersistentLocale(app);
						setPersistentLocale(app, prefLocale);
					}
				} else {
					setPersistentLocale(app, prefLocale);
				}
			} else {
				if (persistentLocale == null) {
					setPersistentLocale(app, prefLocale);
				}
			}
		} else {
			if (stickToPrefLocale) {
				if (persistentLocale != null) {
					removePersistentLocale(app);
				}

				if (!isAutoLocale) {
					setAutoLocale(app, true);
				}
			}
		}

		// If nothing is stored, getLocale falls back to Locale.getDefault, which is already the
		// translated system locale at this point.
		applyLocale(app, getLocale(app));
	}

	public static void onConfigurationChanged(final Application app, final Configuration newConfig) {
		if (prefLocale != null && stickToPrefLocale) {
			final String ignoreMessage = app.getClass().getSimpleName() + " onConfigurationChanged ignore " + newConfig.locale
					+ " and keep " + persistentLocale + " because of prefLocale " + prefLocale;
			return;
		}
		handleConfigurationChanged(app, newConfig);
	}

	/**
	 * Trigger the onLocaleChanged callback of the specified activity.
	 *
	 * @param activity the activity
	 * @param locale   the new locale
	 */
	public static void dispatchActivityLocale(final Activity activity, final Locale locale) {
		if (activity instanceof LocaleCallback)
			((LocaleCallback) activity).onLocaleChanged2(locale);
		else
			throw new IllegalArgumentException("Activity should implement LocaleHelper.Callback");
	}

	/**
	 * Set locale for the specified fragment and trigger its
	 * onLocaleChanged callback if necessary.
	 *
	 * @param fragment the fragment
	 * @param locale   the new locale
	 */
	public static void setFragmentLocale(final Fragment fragment, final Locale locale,
			final boolean resetAutoLocale) {
		boolean localeChanged = setLocale(fragment.getActivity(), locale);
		if (resetAutoLocale)
			setAutoLocale(fragment.getActivity(), false);
		Intent intent = fragment.getActivity().getIntent();
		// Keys are made per fragment from hashCode, so fragments in one activity track their
		// locales separately.
		String key = StringUtils.newBuilder("extra_app_locale_").append(fragment.hashCode()).toString();
		// Notify when the stored locale changed, or when this fragment last recorded a different
		// one. For example, if fr is already stored but the fragment's extra still says en, the
		// callback fires anyway.
		final boolean notify = localeChanged || !locale.equals(intent.getSerializableExtra(key));
		intent.putExtra(key, locale);
		if (notify) {
			if (fragment instanceof LocaleCallback)
				((LocaleCallback) fragment).onLocaleChanged2(locale);
			else
				throw new IllegalArgumentException("Fragment should implement LocaleHelper.Callback");
		}
	}

	/**
	 * Update fragment locale automatically according to
	 * the system locale when it's necessary.
	 *
	 * @param fragment the fragment
	 */
	public static void updateAutoLocale(final Fragment fragment, final boolean resetAutoLocale) {
		// setAutoLocale returns true only on an actual flip, so the body runs only when auto was
		// off and resetAutoLocale turns it on.
		if (setAutoLocale(fragment.getActivity(), resetAutoLocale)) {
			if (resetAutoLocale) {
				Context activity = fragment.getActivity();
				Locale resLocale;
				try {
					// to get the locale set by system instead of app
					PackageManager pm = activity.getPackageManager();
					// The resources of the android package carry the device configuration, which
					// is untouched by applyLocale on the app's own resources.
					Resources physicalRes = pm.getResourcesForApplication("android");
					resLocale = translate(physicalRes.getConfiguration().locale);
				} catch (PackageManager.NameNotFoundException e) {
					resLocale = systemLocale;
				}
				// Passing false keeps the auto flag that was just turned on.
				setFragmentLocale(fragment, resLocale, false);
			}
		}
	}

	/**
	 * Apply the current locale to new activity instance.
	 *
	 * @param activity the activity
	 */
	public static void applyActivityLocale(final Activity activity) {
		final String applyMessage = activity.getClass().getSimpleName() + ": " + Locale.getDefault();
		final Locale locale = getLocale(activity);
		applyLocale(activity, locale);
		// Records the applied locale so that notifyActivityLocaleChanged can later tell whether it
		// changed.
		activity.getIntent().putExtra("extra_app_locale", locale);
	}

	public static void notifyActivityLocaleChanged(final Activity activity) {
		Intent intent = activity.getIntent();
		// applyActivityLocale must have run on this intent first, because the extra is
		// dereferenced without a null check.
		final Locale intentLocale = (Locale) intent.getSerializableExtra("extra_app_locale");
		final Locale locale = getLocale(activity);
		if (intentLocale.equals(locale)) {
			return;
		}

		intent.putExtra("extra_app_locale", locale);
		final String changeMessage = activity.getClass().getSimpleName() + " onLocaleChanged(" + locale + ")";
		if (activity instanceof LocaleCallback)
			((LocaleCallback) activity).onLocaleChanged2(locale);
		else
			throw new IllegalArgumentException("Activity should implement LocaleHelper.Callback");
	}

	/**
	 * Apply the current locale to new fragment instance.
	 *
	 * @param fragment the fragment
	 */
	public static void applyFragmentLocale(final Fragment fragment) {
		final String applyMessage = fragment.getClass().getSimpleName() + ": " + Locale.getDefault();
		final Locale locale = getLocale(fragment.getActivity());
		// All fragments' localeKey are always unique and do not need to be removed
		fragment.getActivity().getIntent().putExtra(StringUtils.newBuilder("extra_app_locale_").append(fragment.hashCode()).toString(), locale);
	}

	public static void notifyFragmentLocaleChanged(final Fragment fragment) {
		Intent intent = fragment.getActivity().getIntent();
		// Locale Key must be unique among multiple fragments
		String fragmentKey = StringUtils.newBuilder("extra_app_locale_").append(fragment.hashCode()).toString();
		// applyFragmentLocale must have stored this key first, because the value is dereferenced
		// without a null check.
		final Locale intentLocale = (Locale) intent.getSerializableExtra(fragmentKey);
		final Locale locale = getLocale(fragment.getActivity());
		if (intentLocale.equals(locale)) {
			return;
		}

		intent.putExtra(fragmentKey, locale);
		final String changeMessage = fragment.getClass().getSimpleName() + " onLocaleChanged(" + locale + ")";
		if (fragment instanceof LocaleCallback)
			((LocaleCallback) fragment).onLocaleChanged2(locale);
		else
			throw new IllegalArgumentException("Fragment should implement LocaleHelper.Callback");
	}

	/**
	 * Get current locale.
	 *
	 * @return the current locale, can never be null
	 */
	public static synchronized Locale getLocale(final Context ctx) {
		// Loaded lazily; with nothing stored, the current default locale is cached and returned
		// from then on.
		if (persistentLocale == null)
			persistentLocale = getPersistentLocale(ctx, Locale.getDefault());

		return persistentLocale;
	}

	/**
	 * Update the new locale to memory cache and preference.
	 *
	 * @param locale the new locale
	 * @return true if locale is changed and false otherwise.
	 */
	public static synchronized boolean setLocale(final Context ctx, final Locale locale) {
		// Comparing with getLocale also fills the cache, and an unchanged locale writes nothing
		// and returns false.
		if (locale.equals(getLocale(ctx))) {
			return false;
		}

		persistentLocale = locale;
		setPersistentLocale(ctx, locale);
		applyLocale(ctx, locale);
		return true;
	}

	/**
	 * Use given default locale when preference doesn't have one.
	 *
	 * @param ctx the context
	 */
	public static synchronized Locale getPersistentLocale(final Context ctx, final Locale defaultLocale) {
		final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);
		// "none" marks a missing key, so an empty string read back still counts as present.
		final String language = pref.getString("app_locale_language", "none");
		final String country = pref.getString("app_locale_country", "none");
		final String variant = pref.getString("app_locale_variant", "none");

		final String tag = ctx.getClass().getSimpleName();
		// setPersistentLocale always writes all three keys. For example, en stores country "" and
		// variant "", and those values pass this check and rebuild en.
		if (!"none".equals(language) && !"none".equals(country) && !"none".equals(variant)) {
			final Locale lc = new Locale(language, country, variant);
			final String foundMessage = tag + " getPersistentLocale: " + lc;
			return lc;
		}

		final String defaultMessage = tag + " getPersistentLocale: null, default: " + defaultLocale;
		return defaultLocale;
	}

	public static synchronized void setPersistentLocale(Context ctx, final Locale locale) {
		final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);
		final SharedPreferences.Editor editor = pref.edit();
		editor.putString("app_locale_language", locale.getLanguage());
		editor.putString("app_locale_country", locale.getCountry());
		editor.putString("app_locale_variant", locale.getVariant());
		editor.apply();
		final String setMessage = ctx.getClass().getSimpleName() + " setPersistentLocale: " + locale;
	}

	public static void removePersistentLocale(Context ctx) {
		final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);
		final SharedPreferences.Editor editor = pref.edit();
		editor.remove("app_locale_language");
		editor.remove("app_locale_country");
		editor.remove("app_locale_variant");
		editor.apply();

		// The cache is cleared as well, so the next getLocale falls back to the default locale.
		persistentLocale = null;
		final String removeMessage = ctx.getClass().getSimpleName() + " removePersistentLocale";
	}

	public static boolean setAutoLocale(Context ctx, boolean isAuto) {
		// Returns true only when the flag actually changes, and both the cache and preferences are
		// updated in that case.
		if (isPersistentAutoLocale(ctx) == isAuto) {
			return false;
		}

		persistentAutoLocale = isAuto;
		setPersistentAutoLocale(ctx, isAuto);
		return true;
	}

	public static synchronized void setPersistentAutoLocale(Context ctx, boolean isAuto) {
		final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);
		final SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean("auto_locale", isAuto);
		editor.apply();
		final String setMessage = ctx.getClass().getSimpleName() + " setPersistentAutoLocale: " + isAuto;
	}

	public static synchronized boolean loadPersistentAutoLocale(Context ctx) {
		final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);
		// When the key is absent, true is written and then read back, so auto is the default
		// state.
		if (!pref.contains("auto_locale")) {
			pref.edit().putBoolean("auto_locale", true).apply();
			final String defaultMessage = ctx.getClass().getSimpleName() + " set default auto locale: true";
		}

		boolean isAuto = pref.getBoolean("auto_locale", true);
		final String loadMessage = ctx.getClass().getSimpleName() + " getPersistentAutoLocale: " + isAuto;
		return isAuto;
	}

	/**
	 * Get current auto locale state.
	 *
	 * @return isAutoLocale
	 */
	public static synchronized boolean isPersistentAutoLocale(Context ctx) {
		if (persistentAutoLocale == null) {
			persistentAutoLocale = loadPersistentAutoLocale(ctx);
		}
		return persistentAutoLocale;
	}

	@SuppressLint("NewApi")
	public static synchronized void applyLocale(final Context ctx, final Locale locale) {
		// The default is set even when the resources already match, so code formatting with
		// Locale.getDefault follows too.
		Locale.setDefault(locale);
		final Resources res = ctx.getResources();
		final Configuration resConfig = res.getConfiguration();
		if (resConfig.locale.equals(locale)) {
			return;
		}

		final String applyMessage = ctx.getClass().getSimpleName() + " " + resConfig.locale + " -> " + locale;
		resConfig.setLocale(locale);
		// Only this context's Resources are updated; other contexts keep their configuration until
		// they are applied themselves.
		res.updateConfiguration(resConfig, res.getDisplayMetrics());
	}

	public static synchronized void handleConfigurationChanged(final Application app,
			final Configuration newConfig) {
		final String changeMessage = app.getClass().getSimpleName() + " onConfigurationChanged: " + newConfig.locale;
		systemLocale = translate(newConfig.locale);
		Locale appliedLocale = getLocale(app);
		// Nothing is updated when the translated system locale is already the one in use.
		if (systemLocale.equals(appliedLocale)) {
			return;
		}

		final String tag = app.getClass().getSimpleName();
		// In auto mode the system locale replaces the stored one; otherwise the app keeps its own
		// locale.
		if (isPersistentAutoLocale(app)) {
			final String updateMessage = tag + " auto update " + appliedLocale + " to " + systemLocale;
			appliedLocale = systemLocale;
			persistentLocale = appliedLocale;
			setPersistentLocale(app, appliedLocale);
		} else {
			final String ignoreMessage = tag + " ignore " + systemLocale + " and keep " + appliedLocale;
		}

		// newConfig is copied so the caller's object keeps the system locale. The copy then gets
		// the applied locale, which in manual mode re-imposes the app locale over the system
		// change.
		Configuration config = new Configuration(newConfig);
		config.setLocale(appliedLocale);
		Locale.setDefault(appliedLocale);

		final Resources res = app.getResources();
		res.updateConfiguration(config, res.getDisplayMetrics());
	}

	/**
	 * Translate the system locale to our specific locale.
	 *
	 * @param systemLocale the system locale, commonly obtained through {@link Locale#getDefault()}
	 * @return the translated locale.
	 */
	public static Locale translate(final Locale systemLocale) {
		if (translator != null) {
			Locale locale = translator.translate(systemLocale);
			// A null from the translator means keep the system locale as it is.
			if (locale == null)
				locale = systemLocale;
			else if (!systemLocale.equals(locale)) {
				final String translateMessage = "Translate " + systemLocale + " to " + locale;
			}
			return locale;
		}
		return systemLocale;
	}

	public static void setTranslator(final LocaleTranslator translator) {
		LocaleHelper.translator = translator;
	}

	/**
	 * Activities and fragments passed to the dispatch and notify methods must implement this, or
	 * IllegalArgumentException is thrown.
	 */
	public interface LocaleCallback {

		/**
		 * Update locale of activity.
		 *
		 * @param newLocale the new locale
		 */
		void onLocaleChanged2(final Locale newLocale);
	}

	/**
	 * Translate a system locale to our specific locale
	 * which takes effect in our application.
	 */
	public interface LocaleTranslator {

		Locale translate(final Locale systemLocale);
	}

	public static class ChineseLocaleTranslator implements LocaleTranslator {

		@Override
		public Locale translate(final Locale systemLocale) {
			Locale locale = systemLocale;
			// Script tags show up in toString, for example zh_CN_#Hans, which is why the
			// upper-cased string is searched for HANS or HANT.
			if ("zh".equals(locale.getLanguage())) {
				if (locale.toString().toUpperCase().contains("HANS")) {
					// Hans, Hans-CN, Hans-SG
					locale = LocaleHelper.simplifiedChinese;
				} else if (locale.toString().toUpperCase().contains("HANT")) {
					// Hant, Hant-TW, Hant-HK
					locale = LocaleHelper.traditionalChinese;
				} else {
					// zh-HK, zh-MO, zh-SG
					if ("HK".equalsIgnoreCase(locale.getCountry()) || "MO".equalsIgnoreCase(locale.getCountry())) {
						locale = LocaleHelper.traditionalChinese;
					} else if ("SG".equalsIgnoreCase(locale.getCountry())) {
						locale = LocaleHelper.simplifiedChinese;
					}
				}
			}
			return locale;
		}
	}

	public static class SupportedLocaleTranslator extends ChineseLocaleTranslator {

		/**
		 * Only languages are compared, so a supported en_US lets en_GB through unchanged.
		 */
		public Locale[] supportedLocales;

		public SupportedLocaleTranslator(final Locale[] locales) {
			this.supportedLocales = locales;
		}

		@Override
		public Locale translate(final Locale systemLocale) {
			final Locale translatedLocale = super.translate(systemLocale);
			boolean supported = false;
			final String language = translatedLocale.getLanguage();
			// With an empty array nothing matches, so every locale becomes english.
			for (Locale supportedLocale : supportedLocales) {
				if (supportedLocale.getLanguage().equals(language)) {
					supported = true;
					break;
				}
			}
			// Unsupported languages fall back to English
			return supported ? translatedLocale : english;
		}
	}
}
