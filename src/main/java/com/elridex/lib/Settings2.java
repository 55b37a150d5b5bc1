/*
 * Loads every persisted setting from SharedPreferences in the constructor, using defaults for
 * absent keys, and writes them back through one editor. All the named save methods delegate to
 * save, so each call commits the whole set. Setters such as markLefthandTiped change a field and
 * then save. The app-info fields and the running-app fields are never written to prefs, so they
 * reset on each start. sign and md5 produce the value callers put in the _sfhash header.
 */
package com.elridex.lib;

import android.content.SharedPreferences;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import org.json.JSONObject;

/**
 * The app's settings and account. Persisted values are loaded from prefs at once, each under its
 * own key, and every save method writes them all. All server URLs derive from one server root
 * (prefs key "serverUrl").
 */
public class Settings2 {
	/**
	 * Every save commits through this editor, so it must belong to the same prefs the constructor
	 * read, or later loads will not see the saves.
	 */
	private SharedPreferences.Editor editor;

	/* server */
	public String serverUrl;
	/**
	 * The root for API calls; endpoint names such as comment_post are appended to it.
	 */
	public String apiBaseUrl;
	public String uaUrl;
	public String bakaUrl;
	public String downloadUrl;
	public String imageBaseUrl;

	/* account (persisted) */
	public boolean logined;
	public int userId;
	public String userName;
	public String nickName;
	public String token;
	public String avatarUrl;
	public String email;
	public String phone;
	/**
	 * Private with its own accessors, because setUploadAvatar saves at once.
	 */
	private boolean uploadAvatar;

	/* settings page (persisted) */
	public String readMode;
	public int readerBg;
	public boolean volumeKeys;
	public boolean readLand;
	public boolean readDeep;
	public boolean readTraditional;
	public boolean autoSetTraditional;
	public boolean readLefthand;
	public boolean loadImage;
	public boolean autoCache;
	public boolean newNotice;
	public boolean baka;
	public boolean noAnime;
	public boolean noPageAnime;
	public boolean globalNight;
	public boolean privacyHistory;
	public boolean deleteCacheOnUnfavorite;

	/* reader (persisted) */
	public boolean readerIsDay;
	public int readerSize;
	public float readerGap;
	public boolean readerAllLight;
	public boolean readerSysLight;
	public int readerLightValue;
	public boolean lefthandTiped;
	/** Version of the splash image last downloaded. */
	public int splashVersion;

	/* app info, set by MainActivity at start */
	public String channel = "";
	public int buildNumber;
	public String versionName = "";
	/** The decor view's initial system UI visibility. */
	public int systemUiVisibility;
	public String smallImageSuffix = "!min250";
	public String mediumImageSuffix = "!min250";

	/* held for the running app only */
	/** The URI the avatar image is shown from. */
	public String avatarUri = "";
	public String account;
	public String scode;
	public JSONObject userData;
	public String shareTitle;
	public String shareUrl;
	public String shareContent;
	public String shareImageUrl;
	public String weiboText;
	public String copyText;

	public Settings2(SharedPreferences prefs, SharedPreferences.Editor editor) {
		this.editor = editor;
		// The derived URLs are built once from serverUrl here, so changing serverUrl later does
		// not update them. A root ending in a slash gives apiBaseUrl as root plus api/.
		serverUrl = prefs.getString("serverUrl", "http://localhost:8080/");
		apiBaseUrl = serverUrl + "api/";
		uaUrl = serverUrl + "api/upload_avatar";
		bakaUrl = serverUrl + "captcha/";
		downloadUrl = serverUrl + "download";
		imageBaseUrl = serverUrl + "img/";

		// Absent keys fall back to the second argument, so a fresh install starts logged out, with
		// text size 18, line gap 1.5 and brightness 50.
		logined = prefs.getBoolean("logined", false);
		userId = prefs.getInt("userId", 0);
		userName = prefs.getString("userName", "未登录");
		nickName = prefs.getString("nickName", "未登录");
		token = prefs.getString("token", "00000000000000000000000000000000");
		avatarUrl = prefs.getString("avatarUrl", "");
		email = prefs.getString("email", "");
		phone = prefs.getString("phone", "");
		uploadAvatar = prefs.getBoolean("uploadAvatar", false);

		readMode = prefs.getString("readMode", "page");
		readerBg = prefs.getInt("readerBg", 0);
		volumeKeys = prefs.getBoolean("volumeKeys", true);
		readLand = prefs.getBoolean("readLand", false);
		readDeep = prefs.getBoolean("readDeep", false);
		readTraditional = prefs.getBoolean("readTraditional", false);
		autoSetTraditional = prefs.getBoolean("autoSetTraditional", false);
		readLefthand = prefs.getBoolean("readLefthand", false);
		loadImage = prefs.getBoolean("loadImage", true);
		autoCache = prefs.getBoolean("autoCache", true);
		newNotice = prefs.getBoolean("newNotice", true);
		baka = prefs.getBoolean("baka", true);
		noAnime = prefs.getBoolean("noAnime", false);
		noPageAnime = prefs.getBoolean("noPageAnime", false);
		globalNight = prefs.getBoolean("globalNight", false);
		privacyHistory = prefs.getBoolean("privacyHistory", false);
		deleteCacheOnUnfavorite = prefs.getBoolean("deleteCacheOnUnfavorite", false);

		readerIsDay = prefs.getBoolean("readerIsDay", true);
		readerSize = prefs.getInt("readerSize", 18);
		readerGap = prefs.getFloat("readerGap", 1.5f);
		readerAllLight = prefs.getBoolean("readerAllLight", false);
		readerSysLight = prefs.getBoolean("readerSysLight", true);
		readerLightValue = prefs.getInt("readerLightValue", 50);
		lefthandTiped = prefs.getBoolean("lefthandTiped", false);
		// The splash version is stored under the key versionCode; save writes the same key, so the
		// two must change together.
		splashVersion = prefs.getInt("versionCode", 0);
	}

	/** Writes every persisted value. */
	public void save() {
		editor.putBoolean("logined", logined);
		editor.putInt("userId", userId);
		editor.putString("userName", userName);
		editor.putString("nickName", nickName);
		editor.putString("token", token);
		editor.putString("avatarUrl", avatarUrl);
		editor.putString("email", email);
		editor.putString("phone", phone);
		editor.putBoolean("uploadAvatar", uploadAvatar);

		editor.putString("readMode", readMode);
		editor.putInt("readerBg", readerBg);
		editor.putBoolean("volumeKeys", volumeKeys);
		editor.putBoolean("readLand", readLand);
		editor.putBoolean("readDeep", readDeep);
		editor.putBoolean("readTraditional", readTraditional);
		editor.putBoolean("autoSetTraditional", autoSetTraditional);
		editor.putBoolean("readLefthand", readLefthand);
		editor.putBoolean("loadImage", loadImage);
		editor.putBoolean("autoCache", autoCache);
		editor.putBoolean("newNotice", newNotice);
		editor.putBoolean("baka", baka);
		editor.putBoolean("noAnime", noAnime);
		editor.putBoolean("noPageAnime", noPageAnime);
		editor.putBoolean("globalNight", globalNight);
		editor.putBoolean("privacyHistory", privacyHistory);
		editor.putBoolean("deleteCacheOnUnfavorite", deleteCacheOnUnfavorite);

		editor.putBoolean("readerIsDay", readerIsDay);
		editor.putInt("readerSize", readerSize);
		editor.putFloat("readerGap", readerGap);
		editor.putBoolean("readerAllLight", readerAllLight);
		editor.putBoolean("readerSysLight", readerSysLight);
		editor.putInt("readerLightValue", readerLightValue);
		editor.putBoolean("lefthandTiped", lefthandTiped);
		editor.putInt("versionCode", splashVersion);
		// commit writes synchronously, and every save rewrites all keys even if only one field
		// changed.
		editor.commit();
	}

	/**
	 * saveUser and the other named save methods all do the same full save.
	 */
	public void saveUser() {
		save();
	}

	public void saveSettings() {
		save();
	}

	public void saveReaderSettings() {
		save();
	}

	public void saveLayoutMode() {
		save();
	}

	public void saveTroditional() {
		save();
	}

	/**
	 * Sets the flag and persists it in the same call.
	 */
	public void markLefthandTiped() {
		lefthandTiped = true;
		save();
	}

	/** Records the version of the splash image just downloaded. */
	public void saveSplashVersion(int version) {
		splashVersion = version;
		save();
	}

	public boolean isUploadAvatar() {
		return uploadAvatar;
	}

	public void setUploadAvatar(boolean pending) {
		uploadAvatar = pending;
		save();
	}

	/** The _sfhash header value for a request body. */
	public String sign(String body) {
		// The signature is the MD5 of the exact body string, so it must be computed from the very
		// string that is sent.
		return md5(body);
	}

	/** Lower-case hex MD5 of the text. */
	public String md5(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			// The text is encoded as UTF-8 before hashing. Each byte is masked to 0-255 and
			// written as two hex digits, giving 32 characters; for example, byte -1 becomes ff.
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			// If MD5 cannot be computed, callers get an empty string instead of an exception.
			return "";
		}
	}
}
