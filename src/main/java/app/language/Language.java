/*
 * Builds Language entries from an asset JSON map keyed by language code, each entry holding a Name
 * and an Abbreviation. When the file yields nothing, a built-in ten-language map is used instead.
 * applyLanguage fills code, name and a display name taken from a string resource when one matches.
 * getSupportedLanguages gathers normalized codes from device locales, enabled keyboards, the
 * user's settings and installed packages. updateMemberCount counts cached contacts listing the
 * code.
 */
package app.language;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;

import com.fasterxml.jackson.databind.ObjectMapper;

import app.wechat.share.WeChatManager;
import app.helpers.AppUtils;
import app.data.realm.CachedUser;
import app.chat.invite.AppUser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import me.velvilio.velvilio.VelvilioApp;

public class Language {

    public String code;
    public String name;
    public String displayName;
    public int memberCount;

    /**
     * An empty code skips loading, so applyLanguage gets a null map and every field keeps its
     * default (null, or 0 for memberCount). A code missing from the map likewise leaves the fields
     * unset.
     */
    public Language(String code) {
        Map<String, Map<String, String>> languagesMap = null;
        if (!TextUtils.isEmpty(code)) {
            languagesMap = loadLanguageData();
            // Use default language list if loading from file fails, as loadAll and fromCodes do
            if (languagesMap.isEmpty()) {
                languagesMap = defaultLanguages();
            }
        }

        applyLanguage(code, languagesMap == null ? null : languagesMap.get(code));
    }

    /**
     * Reads and parses the asset on every call into a map from code to entry. An IOException,
     * which also covers this library's JSON parse errors, yields an empty map instead.
     */
    public static Map<String, Map<String, String>> loadLanguageData() {
        Map<String, Map<String, String>> languagesMap;

        try {
            String jsonString = AppUtils.readAssetText("KCLanguagesData.json");
            languagesMap = new ObjectMapper().readValue(jsonString, HashMap.class);
        } catch (IOException exception) {
            languagesMap = new HashMap<>();
        }
        return languagesMap;
    }

    /**
     * Builds one item per map key in HashMap order, so callers sort with sortByName. Unlike
     * fromCodes, it adds every item, even ones applyLanguage left without a code.
     */
    public static List<Language> loadAll() {
        List<Language> languages = new ArrayList<>();
        Map<String, Map<String, String>> languagesMap = loadLanguageData();

        // Use default language list if loading from file fails
        if (languagesMap == null || languagesMap.entrySet().isEmpty()) {
            languagesMap = defaultLanguages();
        }

        for (Map.Entry<String, Map<String, String>> each : languagesMap.entrySet()) {
            Language item = new Language(each.getKey(), each.getValue());
            languages.add(item);
        }

        return languages;
    }

    /**
     * Collects codes into a set, so duplicates collapse and the returned order is unspecified.
     * Locale-derived codes pass through normalizeCode, e.g. "pt_BR" becomes "pt", while the two
     * user lists are added as they are.
     */
    public static List<String> getSupportedLanguages() {
        Set<String> languages = new HashSet<>();

        languages.add(normalizeCode(Locale.getDefault().getLanguage()));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LocaleList localeList = Resources.getSystem().getConfiguration().getLocales();
            for (int i = 0; i < localeList.size(); i++) {
                languages.add(normalizeCode(localeList.get(i).getLanguage()));
            }
        } else {
            languages.add(normalizeCode(Resources.getSystem().getConfiguration().locale.getLanguage()));
        }

        InputMethodManager inputMethodManager = (InputMethodManager) VelvilioApp
                .instance.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            for (InputMethodInfo ime : inputMethodManager.getEnabledInputMethodList()) {
                // Passing true also includes subtypes the system selects implicitly. Only
                // keyboard-mode subtypes contribute a locale.
                List<InputMethodSubtype> submethods = inputMethodManager.getEnabledInputMethodSubtypeList(ime, true);
                for (InputMethodSubtype subtype : submethods) {
                    if (subtype.getMode().equals("keyboard")) {
                        String locale;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            // On N and later the language tag is preferred, falling back to the
                            // older locale string when the tag is empty.
                            locale = subtype.getLanguageTag();
                            if (TextUtils.isEmpty(locale)) {
                                locale = subtype.getLocale();
                            }
                        } else {
                            locale = subtype.getLocale();
                        }
                        languages.add(normalizeCode(locale));
                    }
                }
            }
        }

        // Add the current user's languages
        languages.addAll(AppUser.getCurrentUser().getLanguageFilterCodes());

        // Add the cached user's languages
        languages.addAll(CachedUser.getCurrentUser().getLanguages());

        // Add "zh" if the share check passes or QQ or Weibo is installed
        if (WeChatManager.isInstalled() || WeChatManager.isLinked(AppUser.getCurrentUser())) {
            languages.add("zh");
        } else {
            // Reached only when both earlier checks fail. The second package lookup below likewise
            // runs only when this one fails.
            boolean isQQInstalled;
            try {
                // getPackageInfo throws NameNotFoundException when the package is absent, which is
                // how presence is tested here.
                VelvilioApp.instance.getApplicationContext().getPackageManager().getPackageInfo("com.tencent.mobileqq", PackageManager.GET_ACTIVITIES);
                isQQInstalled = true;
            } catch (PackageManager.NameNotFoundException e) {
                isQQInstalled = false;
            }
            if (isQQInstalled) {
                languages.add("zh");
            } else {
                // Check if Weibo is installed
                boolean isWeiboInstalled;
                try {
                    VelvilioApp.instance.getApplicationContext().getPackageManager().getPackageInfo("com.sina.weibo", PackageManager.GET_ACTIVITIES);
                    isWeiboInstalled = true;
                } catch (PackageManager.NameNotFoundException e) {
                    isWeiboInstalled = false;
                }
                if (isWeiboInstalled) {
                    languages.add("zh");
                }
            }
        }

        return new ArrayList<>(languages);
    }

    /**
     * Builds a new map on each call, with ten entries shaped like the asset's: an Abbreviation and
     * a Name per code.
     */
    public static Map<String, Map<String, String>> defaultLanguages() {
        Map<String, Map<String, String>> languagesMap = new HashMap<>();
        Map<String, String> languageMap;

        languageMap = new HashMap<>();
        languageMap.put("Abbreviation", "ZH");
        languageMap.put("Name", "Chinese");
        languagesMap.put("zh", languageMap);

        languageMap = new HashMap<>();
        languageMap.put("Abbreviation", "EN");
        languageMap.put("Name", "English");
        languagesMap.put("en", languageMap);

        languageMap = new HashMap<>();
        languageMap.put("Abbreviation", "KO");
        languageMap.put("Name", "Korean");
        languagesMap.put("ko", languageMap);

        languageMap = new HashMap<>();
        languageMap.put("Abbreviation", "IT");
        languageMap.put("Name", "Italian");
        languagesMap.put("it", languageMap);

        languageMap = new HashMap<>();
        languageMap.put("Abbreviation", "AR");
        languageMap.put("Name", "Arabic");
        languagesMap.put("ar", languageMap);

        languageMap = new HashMap<>();
        languageMap.put("Abbreviation", "DE");
        languageMap.put("Name", "German");
        languagesMap.put("de", languageMap);

        languageMap = new HashMap<>();
        languageMap.put("Abbreviation", "ES");
        languageMap.put("Name", "Spanish");
        languagesMap.put("es", languageMap);

        languageMap = new HashMap<>();
        languageMap.put("Abbreviation", "FR");
        languageMap.put("Name", "French");
        languagesMap.put("fr", languageMap);

        languageMap = new HashMap<>();
        languageMap.put("Abbreviation", "JA");
        languageMap.put("Name", "Japanese");
        languagesMap.put("ja", languageMap);

        languageMap = new HashMap<>();
        languageMap.put("Abbreviation", "PT");
        languageMap.put("Name", "Portuguese");
        languagesMap.put("pt", languageMap);

        return languagesMap;
    }

    public Language(String code, Map<String, String> languageMap) {
        applyLanguage(code, languageMap);

    }

    /**
     * Declared final because the constructors call it. An empty code, the code "a" or a null map
     * leaves every field as it was. displayName comes from the string resource named exactly like
     * the Name value, e.g. Name "German" looks up string "German". When getIdentifier returns 0,
     * the raw name is used instead. memberCount is -1 until updateMemberCount runs.
     */
    public final void applyLanguage(String code, Map<String, String> languageMap) {
        if (!TextUtils.isEmpty(code) && !code.equals("a") && languageMap != null) {
            this.code = code;
            this.name = languageMap.get("Name");
            Resources resources = VelvilioApp.instance.getResources();
            int stringId = resources.getIdentifier(this.name, "string", VelvilioApp.instance.getPackageName());
            this.displayName = stringId != 0 ? (String) resources.getText(stringId) : this.name;
            this.memberCount = -1;
        }
    }

    /**
     * Keeps input order and duplicates, but drops codes the map lacks or applyLanguage rejects,
     * since their code stays empty.
     */
    public static List<Language> fromCodes(List<String> codes) {
        List<Language> languages = new ArrayList<>();

        Map<String, Map<String, String>> languagesMap = loadLanguageData();

        // Use default language list if loading from file fails
        if (languagesMap == null || languagesMap.entrySet().isEmpty()) {
            languagesMap = defaultLanguages();
        }

        for (String code : codes) {
            Language item = new Language(code, languagesMap.get(code));
            if (!TextUtils.isEmpty(item.code)) {
                languages.add(item);
            }

        }

        return languages;
    }

    /**
     * Compares displayName with String.compareTo, so the order is case-sensitive by UTF-16 code
     * unit. Lists of zero or one item are left untouched.
     */
    public static void sortByName(List<Language> languages) {
        if (languages.size() > 1) {
            Collections.sort(languages, (Language l1, Language l2) -> l1.displayName.compareTo(l2.displayName));
        }

    }

    /**
     * Codes come out in list order, one per item.
     */
    public static List<String> extractCodes(List<Language> languages) {
        List<String> codes = new ArrayList<>();
        for (Language item : languages) {
            codes.add(item.code);
        }

        return codes;
    }

    /**
     * Loads the cached contacts on each call and counts those whose language list holds this code,
     * replacing the -1 placeholder.
     */
    public void updateMemberCount() {
        int count = 0;
        for (CachedUser user : CachedUser.loadContactsWithData()) {
            if (user.getLanguages().contains(this.code)) {
                count ++;
            }
        }
        this.memberCount = count;
    }

    /**
     * Cuts at the first '_', then at the first '-', and lowercases, e.g. "PT_br" gives "pt". Null,
     * empty or "a" gives "en".
     */
    public static String normalizeCode(String code) {
        // Some country codes are region specific
        // zh_CN, zh_HK, zh_MO, zh_SG, zh_TW, zh-Hans, zh-Hant, zh-Hans-CN, zh-Hant-HK, ...
        // en-US, en-CN, ...
        return !TextUtils.isEmpty(code) && !code.equals("a") ? code.replaceAll("_.*$", "").replaceAll("-.*$", "").toLowerCase(Locale.ROOT) : "en";
    }

}
