/*
 * Builds a fixed table of 110 languages, indexes 0 to 109, each with a code and two display names
 * read from Android string resources. It then maps the positions of a caller-chosen list onto
 * those languages. The constructor fills the code and name tables once through loadLanguages.
 * applyLanguageGroups later replaces the two position maps from an array of language indexes, and
 * getLanguageCode reads them back to turn a list position into a code. Calls must run in the order
 * constructor, applyLanguageGroups, getLanguageCode; before applyLanguageGroups runs, every lookup
 * yields null. Each method catches its own exceptions, logs the stack trace, and returns normally.
 */
package app.language;

import android.content.Context;
import android.util.Log;

import app.lib.R;
import app.log.ErrorLogger;

import java.util.HashMap;

/**
 * Reference table of languages keyed by a fixed integer index. Index 0 is "auto", followed by one
 * index per language code. The construction-time tables are filled here; the public
 * positionToLang and langIndex maps are filled by applyLanguageGroups. None of the maps is
 * synchronized, so writes to the public maps should stay on one thread.
 */
public final class LanguageRef {
	/**
	 * Held only so loadLanguages can read the name strings through getResources; no other shown
	 * method reads it. If it is null, the first getResources call in loadLanguages throws, and
	 * only the langCodes and indexByCode entries for index 0 get stored.
	 */
	private Context context;

	/**
	 * Maps language index to code, with keys 0 through 109 after a full load. It is the table the
	 * later methods read: applyLanguageGroups uses it to find the code for each chosen index, and
	 * getLanguageCode uses it to turn a stored index into the returned code.
	 */
	public HashMap<Integer, String> langCodes;
	/**
	 * Reverse of langCodes, mapping code to index, filled in step with it. For every loaded index
	 * i, indexByCode.get(langCodes.get(i)) equals i. The codes written by loadLanguages are all
	 * distinct, so no entry overwrites another.
	 */
	private HashMap<String, Integer> indexByCode;
	/**
	 * Maps index to the string read from the matching R.string.IdioInter resource, keyed the same
	 * way as langCodes.
	 */
	private HashMap<Integer, String> interNames;
	/**
	 * Maps index to the string read from the matching R.string.IdioNacio resource, keyed the same
	 * way as langCodes.
	 */
	private HashMap<Integer, String> nativeNames;

	/**
	 * langIndex maps a language code to its list position; applyLanguageGroups fills it.
	 */
	public HashMap<String, Integer> langIndex;
	/**
	 * Maps list position to language index, with positions 0 through n-1 for the n ids last passed
	 * to applyLanguageGroups. Because the keys that method writes are contiguous from 0, the map's
	 * size doubles as the upper bound that getLanguageCode checks.
	 */
	public HashMap<Integer, Integer> positionToLang;

	/**
	 * Needs a Context whose resources hold every IdioInter and IdioNacio string named in
	 * loadLanguages. loadLanguages catches its own exceptions, so a failed string lookup stops the
	 * table filling at that language, but the constructor still goes on to create the two position
	 * maps.
	 */
	public LanguageRef(Context context) {
		try {
			this.context = context;
			// The four construction-time tables have to exist before loadLanguages runs, since
			// every block in it writes to all four.
			langCodes = new HashMap<Integer, String>();
			indexByCode = new HashMap<String, Integer>();
			interNames = new HashMap<Integer, String>();
			nativeNames = new HashMap<Integer, String>();
			loadLanguages();
			// positionToLang and langIndex are created only after loadLanguages returns, and both
			// start empty. Until applyLanguageGroups fills them, getLanguageCode returns null for
			// every position. If anything before this line throws, the
			// catch below leaves these two fields null. A later getLanguageCode call then throws
			// inside its own try and is logged there.
			positionToLang = new HashMap<Integer, Integer>();
			langIndex = new HashMap<String, Integer>();
		} catch (Exception ex) {
			// Passes a fixed label for this constructor and the full stack trace text from
			// Log.getStackTraceString to ErrorLogger.logDetail. The object still reaches the
			// caller, with whatever fields were set before the failure.
			ErrorLogger.logDetail("Error_MyLibG_IdiomasRef:IdiomasRef",
					Log.getStackTraceString(ex));
		}
	}

	/**
	 * Writes one entry per language into all four tables: index 0 for "auto" and indexes 1 to 109
	 * for the codes that follow, so a full run leaves 110 entries in each table. Each block takes
	 * the same four steps: code by index, index by code, then the two resource names. All blocks
	 * share one try, so the first call that throws ends the run; entries written before it stay,
	 * and no later index is loaded. For example, a failure reading the first name for index 5
	 * leaves indexes 0 to 4 complete, and index 5 with only its code and reverse entry.
	 */
	private void loadLanguages() {
		try {
			// Index 0 holds the code "auto" rather than a language. Its two names come from the
			// IdioInter and IdioNacio strings that have no suffix.
			langCodes.put(0, "auto");
			indexByCode.put("auto", 0);
			interNames.put(0, context.getResources().getString(R.string.IdioInter));
			nativeNames.put(0, context.getResources().getString(R.string.IdioNacio));

			langCodes.put(1, "af");
			indexByCode.put("af", 1);
			interNames
					.put(1, context.getResources().getString(R.string.IdioInter_af));
			nativeNames
					.put(1, context.getResources().getString(R.string.IdioNacio_af));

			langCodes.put(2, "sq");
			indexByCode.put("sq", 2);
			interNames
					.put(2, context.getResources().getString(R.string.IdioInter_sq));
			nativeNames
					.put(2, context.getResources().getString(R.string.IdioNacio_sq));

			langCodes.put(3, "am");
			indexByCode.put("am", 3);
			interNames
					.put(3, context.getResources().getString(R.string.IdioInter_am));
			nativeNames
					.put(3, context.getResources().getString(R.string.IdioNacio_am));

			langCodes.put(4, "ar");
			indexByCode.put("ar", 4);
			interNames
					.put(4, context.getResources().getString(R.string.IdioInter_ar));
			nativeNames
					.put(4, context.getResources().getString(R.string.IdioNacio_ar));

			langCodes.put(5, "hy");
			indexByCode.put("hy", 5);
			interNames
					.put(5, context.getResources().getString(R.string.IdioInter_hy));
			nativeNames
					.put(5, context.getResources().getString(R.string.IdioNacio_hy));

			langCodes.put(6, "az");
			indexByCode.put("az", 6);
			interNames
					.put(6, context.getResources().getString(R.string.IdioInter_az));
			nativeNames
					.put(6, context.getResources().getString(R.string.IdioNacio_az));

			langCodes.put(7, "eu");
			indexByCode.put("eu", 7);
			interNames
					.put(7, context.getResources().getString(R.string.IdioInter_eu));
			nativeNames
					.put(7, context.getResources().getString(R.string.IdioNacio_eu));

			langCodes.put(8, "be");
			indexByCode.put("be", 8);
			interNames
					.put(8, context.getResources().getString(R.string.IdioInter_be));
			nativeNames
					.put(8, context.getResources().getString(R.string.IdioNacio_be));

			langCodes.put(9, "bn");
			indexByCode.put("bn", 9);
			interNames
					.put(9, context.getResources().getString(R.string.IdioInter_bn));
			nativeNames
					.put(9, context.getResources().getString(R.string.IdioNacio_bn));

			langCodes.put(10, "bs");
			indexByCode.put("bs", 10);
			interNames
					.put(10, context.getResources().getString(R.string.IdioInter_bs));
			nativeNames
					.put(10, context.getResources().getString(R.string.IdioNacio_bs));

			langCodes.put(11, "bg");
			indexByCode.put("bg", 11);
			interNames
					.put(11, context.getResources().getString(R.string.IdioInter_bg));
			nativeNames
					.put(11, context.getResources().getString(R.string.IdioNacio_bg));

			langCodes.put(12, "ca");
			indexByCode.put("ca", 12);
			interNames
					.put(12, context.getResources().getString(R.string.IdioInter_ca));
			nativeNames
					.put(12, context.getResources().getString(R.string.IdioNacio_ca));

			// Codes are not all two letters long. This one and others such as "haw", "hmn", "otq"
			// and "yua" have three, and some carry a hyphenated suffix, so code length can't be
			// assumed to be fixed.
			langCodes.put(13, "ceb");
			indexByCode.put("ceb", 13);
			interNames.put(13,
					context.getResources().getString(R.string.IdioInter_ceb));
			nativeNames.put(13,
					context.getResources().getString(R.string.IdioNacio_ceb));

			langCodes.put(14, "ny");
			indexByCode.put("ny", 14);
			interNames
					.put(14, context.getResources().getString(R.string.IdioInter_ny));
			nativeNames
					.put(14, context.getResources().getString(R.string.IdioNacio_ny));

			// Indexes 15 and 16 pair the codes "zh-CN" and "zh-TW" with the resources suffixed
			// zhCHS and zhCHT. In each block the code string and the resource suffix are written
			// separately and need not match. Only the code string becomes a map key.
			langCodes.put(15, "zh-CN");
			indexByCode.put("zh-CN", 15);
			interNames.put(15,
					context.getResources().getString(R.string.IdioInter_zhCHS));
			nativeNames.put(15,
					context.getResources().getString(R.string.IdioNacio_zhCHS));

			langCodes.put(16, "zh-TW");
			indexByCode.put("zh-TW", 16);
			interNames.put(16,
					context.getResources().getString(R.string.IdioInter_zhCHT));
			nativeNames.put(16,
					context.getResources().getString(R.string.IdioNacio_zhCHT));

			langCodes.put(17, "co");
			indexByCode.put("co", 17);
			interNames
					.put(17, context.getResources().getString(R.string.IdioInter_co));
			nativeNames
					.put(17, context.getResources().getString(R.string.IdioNacio_co));

			langCodes.put(18, "hr");
			indexByCode.put("hr", 18);
			interNames
					.put(18, context.getResources().getString(R.string.IdioInter_hr));
			nativeNames
					.put(18, context.getResources().getString(R.string.IdioNacio_hr));

			langCodes.put(19, "cs");
			indexByCode.put("cs", 19);
			interNames
					.put(19, context.getResources().getString(R.string.IdioInter_cs));
			nativeNames
					.put(19, context.getResources().getString(R.string.IdioNacio_cs));

			langCodes.put(20, "da");
			indexByCode.put("da", 20);
			interNames
					.put(20, context.getResources().getString(R.string.IdioInter_da));
			nativeNames
					.put(20, context.getResources().getString(R.string.IdioNacio_da));

			langCodes.put(21, "nl");
			indexByCode.put("nl", 21);
			interNames
					.put(21, context.getResources().getString(R.string.IdioInter_nl));
			nativeNames
					.put(21, context.getResources().getString(R.string.IdioNacio_nl));

			langCodes.put(22, "en");
			indexByCode.put("en", 22);
			interNames
					.put(22, context.getResources().getString(R.string.IdioInter_en));
			nativeNames
					.put(22, context.getResources().getString(R.string.IdioNacio_en));

			langCodes.put(23, "eo");
			indexByCode.put("eo", 23);
			interNames
					.put(23, context.getResources().getString(R.string.IdioInter_eo));
			nativeNames
					.put(23, context.getResources().getString(R.string.IdioNacio_eo));

			langCodes.put(24, "et");
			indexByCode.put("et", 24);
			interNames
					.put(24, context.getResources().getString(R.string.IdioInter_et));
			nativeNames
					.put(24, context.getResources().getString(R.string.IdioNacio_et));

			langCodes.put(25, "tl");
			indexByCode.put("tl", 25);
			interNames
					.put(25, context.getResources().getString(R.string.IdioInter_tl));
			nativeNames
					.put(25, context.getResources().getString(R.string.IdioNacio_tl));

			langCodes.put(26, "fi");
			indexByCode.put("fi", 26);
			interNames
					.put(26, context.getResources().getString(R.string.IdioInter_fi));
			nativeNames
					.put(26, context.getResources().getString(R.string.IdioNacio_fi));

			langCodes.put(27, "fr");
			indexByCode.put("fr", 27);
			interNames
					.put(27, context.getResources().getString(R.string.IdioInter_fr));
			nativeNames
					.put(27, context.getResources().getString(R.string.IdioNacio_fr));

			langCodes.put(28, "fy");
			indexByCode.put("fy", 28);
			interNames
					.put(28, context.getResources().getString(R.string.IdioInter_fy));
			nativeNames
					.put(28, context.getResources().getString(R.string.IdioNacio_fy));

			langCodes.put(29, "gl");
			indexByCode.put("gl", 29);
			interNames
					.put(29, context.getResources().getString(R.string.IdioInter_gl));
			nativeNames
					.put(29, context.getResources().getString(R.string.IdioNacio_gl));

			langCodes.put(30, "ka");
			indexByCode.put("ka", 30);
			interNames
					.put(30, context.getResources().getString(R.string.IdioInter_ka));
			nativeNames
					.put(30, context.getResources().getString(R.string.IdioNacio_ka));

			langCodes.put(31, "de");
			indexByCode.put("de", 31);
			interNames
					.put(31, context.getResources().getString(R.string.IdioInter_de));
			nativeNames
					.put(31, context.getResources().getString(R.string.IdioNacio_de));

			langCodes.put(32, "el");
			indexByCode.put("el", 32);
			interNames
					.put(32, context.getResources().getString(R.string.IdioInter_el));
			nativeNames
					.put(32, context.getResources().getString(R.string.IdioNacio_el));

			langCodes.put(33, "gu");
			indexByCode.put("gu", 33);
			interNames
					.put(33, context.getResources().getString(R.string.IdioInter_gu));
			nativeNames
					.put(33, context.getResources().getString(R.string.IdioNacio_gu));

			langCodes.put(34, "ht");
			indexByCode.put("ht", 34);
			interNames
					.put(34, context.getResources().getString(R.string.IdioInter_ht));
			nativeNames
					.put(34, context.getResources().getString(R.string.IdioNacio_ht));

			langCodes.put(35, "ha");
			indexByCode.put("ha", 35);
			interNames
					.put(35, context.getResources().getString(R.string.IdioInter_ha));
			nativeNames
					.put(35, context.getResources().getString(R.string.IdioNacio_ha));

			langCodes.put(36, "haw");
			indexByCode.put("haw", 36);
			interNames.put(36,
					context.getResources().getString(R.string.IdioInter_haw));
			nativeNames.put(36,
					context.getResources().getString(R.string.IdioNacio_haw));

			// The code here is "iw", while the names come from the resources suffixed _he. Lookups
			// by code must use "iw", because that is the only key that indexByCode, and later
			// langIndex, will hold for index 37.
			langCodes.put(37, "iw");
			indexByCode.put("iw", 37);
			interNames
					.put(37, context.getResources().getString(R.string.IdioInter_he));
			nativeNames
					.put(37, context.getResources().getString(R.string.IdioNacio_he));

			langCodes.put(38, "hi");
			indexByCode.put("hi", 38);
			interNames
					.put(38, context.getResources().getString(R.string.IdioInter_hi));
			nativeNames
					.put(38, context.getResources().getString(R.string.IdioNacio_hi));

			// The code "hmn" is paired with resources suffixed _mww. As at index 37, only the code
			// string decides the map keys.
			langCodes.put(39, "hmn");
			indexByCode.put("hmn", 39);
			interNames.put(39,
					context.getResources().getString(R.string.IdioInter_mww));
			nativeNames.put(39,
					context.getResources().getString(R.string.IdioNacio_mww));

			langCodes.put(40, "hu");
			indexByCode.put("hu", 40);
			interNames
					.put(40, context.getResources().getString(R.string.IdioInter_hu));
			nativeNames
					.put(40, context.getResources().getString(R.string.IdioNacio_hu));

			langCodes.put(41, "is");
			indexByCode.put("is", 41);
			interNames
					.put(41, context.getResources().getString(R.string.IdioInter_is));
			nativeNames
					.put(41, context.getResources().getString(R.string.IdioNacio_is));

			langCodes.put(42, "ig");
			indexByCode.put("ig", 42);
			interNames
					.put(42, context.getResources().getString(R.string.IdioInter_ig));
			nativeNames
					.put(42, context.getResources().getString(R.string.IdioNacio_ig));

			langCodes.put(43, "id");
			indexByCode.put("id", 43);
			interNames
					.put(43, context.getResources().getString(R.string.IdioInter_id));
			nativeNames
					.put(43, context.getResources().getString(R.string.IdioNacio_id));

			langCodes.put(44, "ga");
			indexByCode.put("ga", 44);
			interNames
					.put(44, context.getResources().getString(R.string.IdioInter_ga));
			nativeNames
					.put(44, context.getResources().getString(R.string.IdioNacio_ga));

			langCodes.put(45, "it");
			indexByCode.put("it", 45);
			interNames
					.put(45, context.getResources().getString(R.string.IdioInter_it));
			nativeNames
					.put(45, context.getResources().getString(R.string.IdioNacio_it));

			langCodes.put(46, "ja");
			indexByCode.put("ja", 46);
			interNames
					.put(46, context.getResources().getString(R.string.IdioInter_ja));
			nativeNames
					.put(46, context.getResources().getString(R.string.IdioNacio_ja));

			langCodes.put(47, "tlh");
			indexByCode.put("tlh", 47);
			interNames.put(47,
					context.getResources().getString(R.string.IdioInter_tlh));
			nativeNames.put(47,
					context.getResources().getString(R.string.IdioNacio_tlh));

			// This hyphenated code is its own entry at index 48, apart from "tlh" at index 47. The
			// two codes are different keys, so neither one overwrites the other in indexByCode.
			langCodes.put(48, "tlh-Qaak");
			indexByCode.put("tlh-Qaak", 48);
			interNames.put(48,
					context.getResources().getString(R.string.IdioInter_tlhQaak));
			nativeNames.put(48,
					context.getResources().getString(R.string.IdioNacio_tlhQaak));

			langCodes.put(49, "jw");
			indexByCode.put("jw", 49);
			interNames
					.put(49, context.getResources().getString(R.string.IdioInter_jw));
			nativeNames
					.put(49, context.getResources().getString(R.string.IdioNacio_jw));

			langCodes.put(50, "kn");
			indexByCode.put("kn", 50);
			interNames
					.put(50, context.getResources().getString(R.string.IdioInter_kn));
			nativeNames
					.put(50, context.getResources().getString(R.string.IdioNacio_kn));

			langCodes.put(51, "kk");
			indexByCode.put("kk", 51);
			interNames
					.put(51, context.getResources().getString(R.string.IdioInter_kk));
			nativeNames
					.put(51, context.getResources().getString(R.string.IdioNacio_kk));

			langCodes.put(52, "km");
			indexByCode.put("km", 52);
			interNames
					.put(52, context.getResources().getString(R.string.IdioInter_km));
			nativeNames
					.put(52, context.getResources().getString(R.string.IdioNacio_km));

			langCodes.put(53, "ko");
			indexByCode.put("ko", 53);
			interNames
					.put(53, context.getResources().getString(R.string.IdioInter_ko));
			nativeNames
					.put(53, context.getResources().getString(R.string.IdioNacio_ko));

			langCodes.put(54, "ku");
			indexByCode.put("ku", 54);
			interNames
					.put(54, context.getResources().getString(R.string.IdioInter_ku));
			nativeNames
					.put(54, context.getResources().getString(R.string.IdioNacio_ku));

			langCodes.put(55, "ky");
			indexByCode.put("ky", 55);
			interNames
					.put(55, context.getResources().getString(R.string.IdioInter_ky));
			nativeNames
					.put(55, context.getResources().getString(R.string.IdioNacio_ky));

			langCodes.put(56, "lo");
			indexByCode.put("lo", 56);
			interNames
					.put(56, context.getResources().getString(R.string.IdioInter_lo));
			nativeNames
					.put(56, context.getResources().getString(R.string.IdioNacio_lo));

			langCodes.put(57, "la");
			indexByCode.put("la", 57);
			interNames
					.put(57, context.getResources().getString(R.string.IdioInter_la));
			nativeNames
					.put(57, context.getResources().getString(R.string.IdioNacio_la));

			langCodes.put(58, "lv");
			indexByCode.put("lv", 58);
			interNames
					.put(58, context.getResources().getString(R.string.IdioInter_lv));
			nativeNames
					.put(58, context.getResources().getString(R.string.IdioNacio_lv));

			langCodes.put(59, "lt");
			indexByCode.put("lt", 59);
			interNames
					.put(59, context.getResources().getString(R.string.IdioInter_lt));
			nativeNames
					.put(59, context.getResources().getString(R.string.IdioNacio_lt));

			langCodes.put(60, "lb");
			indexByCode.put("lb", 60);
			interNames
					.put(60, context.getResources().getString(R.string.IdioInter_lb));
			nativeNames
					.put(60, context.getResources().getString(R.string.IdioNacio_lb));

			langCodes.put(61, "mk");
			indexByCode.put("mk", 61);
			interNames
					.put(61, context.getResources().getString(R.string.IdioInter_mk));
			nativeNames
					.put(61, context.getResources().getString(R.string.IdioNacio_mk));

			langCodes.put(62, "mg");
			indexByCode.put("mg", 62);
			interNames
					.put(62, context.getResources().getString(R.string.IdioInter_mg));
			nativeNames
					.put(62, context.getResources().getString(R.string.IdioNacio_mg));

			langCodes.put(63, "ms");
			indexByCode.put("ms", 63);
			interNames
					.put(63, context.getResources().getString(R.string.IdioInter_ms));
			nativeNames
					.put(63, context.getResources().getString(R.string.IdioNacio_ms));

			langCodes.put(64, "ml");
			indexByCode.put("ml", 64);
			interNames
					.put(64, context.getResources().getString(R.string.IdioInter_ml));
			nativeNames
					.put(64, context.getResources().getString(R.string.IdioNacio_ml));

			langCodes.put(65, "mt");
			indexByCode.put("mt", 65);
			interNames
					.put(65, context.getResources().getString(R.string.IdioInter_mt));
			nativeNames
					.put(65, context.getResources().getString(R.string.IdioNacio_mt));

			langCodes.put(66, "mi");
			indexByCode.put("mi", 66);
			interNames
					.put(66, context.getResources().getString(R.string.IdioInter_mi));
			nativeNames
					.put(66, context.getResources().getString(R.string.IdioNacio_mi));

			langCodes.put(67, "mr");
			indexByCode.put("mr", 67);
			interNames
					.put(67, context.getResources().getString(R.string.IdioInter_mr));
			nativeNames
					.put(67, context.getResources().getString(R.string.IdioNacio_mr));

			langCodes.put(68, "mn");
			indexByCode.put("mn", 68);
			interNames
					.put(68, context.getResources().getString(R.string.IdioInter_mn));
			nativeNames
					.put(68, context.getResources().getString(R.string.IdioNacio_mn));

			langCodes.put(69, "my");
			indexByCode.put("my", 69);
			interNames
					.put(69, context.getResources().getString(R.string.IdioInter_my));
			nativeNames
					.put(69, context.getResources().getString(R.string.IdioNacio_my));

			langCodes.put(70, "ne");
			indexByCode.put("ne", 70);
			interNames
					.put(70, context.getResources().getString(R.string.IdioInter_ne));
			nativeNames
					.put(70, context.getResources().getString(R.string.IdioNacio_ne));

			langCodes.put(71, "no");
			indexByCode.put("no", 71);
			interNames
					.put(71, context.getResources().getString(R.string.IdioInter_no));
			nativeNames
					.put(71, context.getResources().getString(R.string.IdioNacio_no));

			langCodes.put(72, "ps");
			indexByCode.put("ps", 72);
			interNames
					.put(72, context.getResources().getString(R.string.IdioInter_ps));
			nativeNames
					.put(72, context.getResources().getString(R.string.IdioNacio_ps));

			langCodes.put(73, "fa");
			indexByCode.put("fa", 73);
			interNames
					.put(73, context.getResources().getString(R.string.IdioInter_fa));
			nativeNames
					.put(73, context.getResources().getString(R.string.IdioNacio_fa));

			langCodes.put(74, "pl");
			indexByCode.put("pl", 74);
			interNames
					.put(74, context.getResources().getString(R.string.IdioInter_pl));
			nativeNames
					.put(74, context.getResources().getString(R.string.IdioNacio_pl));

			langCodes.put(75, "pt");
			indexByCode.put("pt", 75);
			interNames
					.put(75, context.getResources().getString(R.string.IdioInter_pt));
			nativeNames
					.put(75, context.getResources().getString(R.string.IdioNacio_pt));

			langCodes.put(76, "pa");
			indexByCode.put("pa", 76);
			interNames
					.put(76, context.getResources().getString(R.string.IdioInter_pa));
			nativeNames
					.put(76, context.getResources().getString(R.string.IdioNacio_pa));

			langCodes.put(77, "otq");
			indexByCode.put("otq", 77);
			interNames
					.put(77, context.getResources().getString(R.string.IdioInter_otq));
			nativeNames
					.put(77, context.getResources().getString(R.string.IdioNacio_otq));

			langCodes.put(78, "ro");
			indexByCode.put("ro", 78);
			interNames
					.put(78, context.getResources().getString(R.string.IdioInter_ro));
			nativeNames
					.put(78, context.getResources().getString(R.string.IdioNacio_ro));

			langCodes.put(79, "ru");
			indexByCode.put("ru", 79);
			interNames
					.put(79, context.getResources().getString(R.string.IdioInter_ru));
			nativeNames
					.put(79, context.getResources().getString(R.string.IdioNacio_ru));

			langCodes.put(80, "sm");
			indexByCode.put("sm", 80);
			interNames
					.put(80, context.getResources().getString(R.string.IdioInter_sm));
			nativeNames
					.put(80, context.getResources().getString(R.string.IdioNacio_sm));

			langCodes.put(81, "gd");
			indexByCode.put("gd", 81);
			interNames
					.put(81, context.getResources().getString(R.string.IdioInter_gd));
			nativeNames
					.put(81, context.getResources().getString(R.string.IdioNacio_gd));

			// Plain "sr" takes the srLatn strings, and index 83 takes "sr-Cyrl" with the srCyrl
			// strings, so "sr" and "sr-Cyrl" map to different indexes.
			langCodes.put(82, "sr");
			indexByCode.put("sr", 82);
			interNames.put(82,
					context.getResources().getString(R.string.IdioInter_srLatn));
			nativeNames.put(82,
					context.getResources().getString(R.string.IdioNacio_srLatn));

			langCodes.put(83, "sr-Cyrl");
			indexByCode.put("sr-Cyrl", 83);
			interNames.put(83,
					context.getResources().getString(R.string.IdioInter_srCyrl));
			nativeNames.put(83,
					context.getResources().getString(R.string.IdioNacio_srCyrl));

			langCodes.put(84, "st");
			indexByCode.put("st", 84);
			interNames
					.put(84, context.getResources().getString(R.string.IdioInter_st));
			nativeNames
					.put(84, context.getResources().getString(R.string.IdioNacio_st));

			langCodes.put(85, "sn");
			indexByCode.put("sn", 85);
			interNames
					.put(85, context.getResources().getString(R.string.IdioInter_sn));
			nativeNames
					.put(85, context.getResources().getString(R.string.IdioNacio_sn));

			langCodes.put(86, "sd");
			indexByCode.put("sd", 86);
			interNames
					.put(86, context.getResources().getString(R.string.IdioInter_sd));
			nativeNames
					.put(86, context.getResources().getString(R.string.IdioNacio_sd));

			langCodes.put(87, "si");
			indexByCode.put("si", 87);
			interNames
					.put(87, context.getResources().getString(R.string.IdioInter_si));
			nativeNames
					.put(87, context.getResources().getString(R.string.IdioNacio_si));

			langCodes.put(88, "sk");
			indexByCode.put("sk", 88);
			interNames
					.put(88, context.getResources().getString(R.string.IdioInter_sk));
			nativeNames
					.put(88, context.getResources().getString(R.string.IdioNacio_sk));

			langCodes.put(89, "sl");
			indexByCode.put("sl", 89);
			interNames
					.put(89, context.getResources().getString(R.string.IdioInter_sl));
			nativeNames
					.put(89, context.getResources().getString(R.string.IdioNacio_sl));

			langCodes.put(90, "so");
			indexByCode.put("so", 90);
			interNames
					.put(90, context.getResources().getString(R.string.IdioInter_so));
			nativeNames
					.put(90, context.getResources().getString(R.string.IdioNacio_so));

			langCodes.put(91, "es");
			indexByCode.put("es", 91);
			interNames
					.put(91, context.getResources().getString(R.string.IdioInter_es));
			nativeNames
					.put(91, context.getResources().getString(R.string.IdioNacio_es));

			langCodes.put(92, "su");
			indexByCode.put("su", 92);
			interNames
					.put(92, context.getResources().getString(R.string.IdioInter_su));
			nativeNames
					.put(92, context.getResources().getString(R.string.IdioNacio_su));

			langCodes.put(93, "sw");
			indexByCode.put("sw", 93);
			interNames
					.put(93, context.getResources().getString(R.string.IdioInter_sw));
			nativeNames
					.put(93, context.getResources().getString(R.string.IdioNacio_sw));

			langCodes.put(94, "sv");
			indexByCode.put("sv", 94);
			interNames
					.put(94, context.getResources().getString(R.string.IdioInter_sv));
			nativeNames
					.put(94, context.getResources().getString(R.string.IdioNacio_sv));

			langCodes.put(95, "tg");
			indexByCode.put("tg", 95);
			interNames
					.put(95, context.getResources().getString(R.string.IdioInter_tg));
			nativeNames
					.put(95, context.getResources().getString(R.string.IdioNacio_tg));

			langCodes.put(96, "ta");
			indexByCode.put("ta", 96);
			interNames
					.put(96, context.getResources().getString(R.string.IdioInter_ta));
			nativeNames
					.put(96, context.getResources().getString(R.string.IdioNacio_ta));

			langCodes.put(97, "te");
			indexByCode.put("te", 97);
			interNames
					.put(97, context.getResources().getString(R.string.IdioInter_te));
			nativeNames
					.put(97, context.getResources().getString(R.string.IdioNacio_te));

			langCodes.put(98, "th");
			indexByCode.put("th", 98);
			interNames
					.put(98, context.getResources().getString(R.string.IdioInter_th));
			nativeNames
					.put(98, context.getResources().getString(R.string.IdioNacio_th));

			langCodes.put(99, "tr");
			indexByCode.put("tr", 99);
			interNames
					.put(99, context.getResources().getString(R.string.IdioInter_tr));
			nativeNames
					.put(99, context.getResources().getString(R.string.IdioNacio_tr));

			langCodes.put(100, "uk");
			indexByCode.put("uk", 100);
			interNames
					.put(100, context.getResources().getString(R.string.IdioInter_uk));
			nativeNames
					.put(100, context.getResources().getString(R.string.IdioNacio_uk));

			langCodes.put(101, "ur");
			indexByCode.put("ur", 101);
			interNames
					.put(101, context.getResources().getString(R.string.IdioInter_ur));
			nativeNames
					.put(101, context.getResources().getString(R.string.IdioNacio_ur));

			langCodes.put(102, "uz");
			indexByCode.put("uz", 102);
			interNames
					.put(102, context.getResources().getString(R.string.IdioInter_uz));
			nativeNames
					.put(102, context.getResources().getString(R.string.IdioNacio_uz));

			langCodes.put(103, "vi");
			indexByCode.put("vi", 103);
			interNames
					.put(103, context.getResources().getString(R.string.IdioInter_vi));
			nativeNames
					.put(103, context.getResources().getString(R.string.IdioNacio_vi));

			langCodes.put(104, "cy");
			indexByCode.put("cy", 104);
			interNames
					.put(104, context.getResources().getString(R.string.IdioInter_cy));
			nativeNames
					.put(104, context.getResources().getString(R.string.IdioNacio_cy));

			langCodes.put(105, "xh");
			indexByCode.put("xh", 105);
			interNames
					.put(105, context.getResources().getString(R.string.IdioInter_xh));
			nativeNames
					.put(105, context.getResources().getString(R.string.IdioNacio_xh));

			langCodes.put(106, "yi");
			indexByCode.put("yi", 106);
			interNames
					.put(106, context.getResources().getString(R.string.IdioInter_yi));
			nativeNames
					.put(106, context.getResources().getString(R.string.IdioNacio_yi));

			langCodes.put(107, "yo");
			indexByCode.put("yo", 107);
			interNames
					.put(107, context.getResources().getString(R.string.IdioInter_yo));
			nativeNames
					.put(107, context.getResources().getString(R.string.IdioNacio_yo));

			langCodes.put(108, "yua");
			indexByCode.put("yua", 108);
			interNames.put(108,
					context.getResources().getString(R.string.IdioInter_yua));
			nativeNames.put(108,
					context.getResources().getString(R.string.IdioNacio_yua));

			// This last block is index 109, which makes 110 indexes counting "auto". The int
			// arrays passed to applyLanguageGroups hold these index numbers. Renumbering existing
			// blocks, for example by inserting a language in the middle, changes which language an
			// old array selects, while appending at index 110 leaves old arrays valid.
			langCodes.put(109, "zu");
			indexByCode.put("zu", 109);
			interNames
					.put(109, context.getResources().getString(R.string.IdioInter_zu));
			nativeNames
					.put(109, context.getResources().getString(R.string.IdioNacio_zu));
		} catch (Exception e) {
			// Reached on the first failed step. The tables keep what was written, and the
			// constructor that called this method never sees the exception.
			ErrorLogger.logDetail("Error_MyLibG_IdiomasRef:CargarIdio",
					Log.getStackTraceString(e));
		}
	}

	/**
	 * Fills positionToLang with list position to language index, in the order given, and
	 * langIndex with the code of each of those languages to its list position.
	 */
	public final void applyLanguageGroups(int[] languageIds) {
		// Both maps are cleared before the loop, so each call replaces the previous mapping
		// entirely instead of merging with it. If languageIds is null, reading its length throws
		// after the clears, and both maps stay empty.
		try {
			positionToLang.clear();
			langIndex.clear();
			for (int i = 0; i < languageIds.length; i++) {
				// Position i stores languageIds[i] as given, with no check against langCodes, so
				// ids outside 0 to 109 are kept too. Example: {0, 22, 91} gives positionToLang
				// {0=0, 1=22, 2=91} and langIndex {"auto"=0, "en"=1, "es"=2}.
				positionToLang.put(i, languageIds[i]);
				// Two cases change the reverse entry. An id with no code makes langCodes.get
				// return null, and HashMap stores the position under the null key. A repeated id
				// overwrites its earlier entry, so the last position wins. Example: {22, 91, 22}
				// gives langIndex {"en"=2, "es"=1}, while positionToLang still has three
				// positions, so langIndex can have fewer entries than positionToLang.
				langIndex.put(langCodes.get(languageIds[i]), i);
			}
		} catch (Exception e) {
			// A failure is logged and swallowed here, and the caller gets no signal. The maps hold
			// whatever the loop wrote before the throw.
			ErrorLogger.logDetail("Error_MyLibG_IdiomasRef:AsigGruposIdio",
					Log.getStackTraceString(e));
		}
	}

	/**
	 * Turns a list position into a language code with two lookups: position to index through
	 * positionToLang, then index to code through langCodes. It returns null for a negative
	 * position, for a position at or past the count of ids last applied, for a stored id that
	 * langCodes lacks, and on any exception. Example after applyLanguageGroups({0, 22, 91}):
	 * position 2 gives 91 and then "es", position 3 fails the bound and gives null, and position 0
	 * gives "auto", so callers must handle "auto" as a result.
	 */
	public final String getLanguageCode(int position) {
		try {
			// The bound relies on the positions running from 0 to size-1 with no gaps, which
			// applyLanguageGroups produces. While only that method writes the map, every position
			// that passes this check has an entry.
			if ((position >= 0) && (position < positionToLang.size())) {
				// positionToLang.get returns a boxed Integer that goes straight to langCodes.get
				// as a key. No unboxing takes place, so a missing id gives null here instead of
				// throwing.
				return langCodes.get(positionToLang.get(position));
			}
		} catch (Exception e) {
			// Reached, for example, when positionToLang is null. The method logs the stack trace
			// and then falls through to the shared null return below.
			ErrorLogger.logDetail("Error_MyLibG_IdiomasRef:ObtMapListRef_SiglasRefIdio",
					Log.getStackTraceString(e));
		}

		// Every failure case shares this one exit. A null result can't tell an out-of-range
		// position, an unknown id and a thrown exception apart.
		return null;
	}
}
