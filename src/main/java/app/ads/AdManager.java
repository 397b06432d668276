package app.ads;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;

import app.data.StringList;
import app.data.XmlRecordList;
import app.image.FileUtils;
import app.image.NumberClassifier;
import app.log.ErrorLogger;
import app.net.FileDownloader;
import app.net.HttpSession;
import app.net.UrlResolver;
import app.permission.NetworkUtils;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.util.HashMap;

/**
 * Holds the list of self-hosted ads and the global counters used to decide when an interstitial is
 * requested; static fields are shared by every instance and are persisted through toConfigString
 * and parseConfig.
 */
public final class AdManager {

	// ===================================================================
	// CAMPOS PUBLICOS — Estado de anuncios
	// ===================================================================

	public Activity activity;
	public Context context;

	public AdView adView;
	/**
	 * Only read and called here; must be assigned before shouldShowInterstitial can request
	 * anything, otherwise loadInterstitial throws and the exception is logged.
	 */
	public InterstitialAd interstitial;

	public boolean adReady;
	public boolean interstitialLoaded;
	/**
	 * When true, loadBanner hides the view and loadInterstitial does nothing; set through
	 * setAdsDisabled so adReady and interstitialLoaded stay consistent.
	 */
	public boolean adsDisabled;

	// ===================================================================
	// CAMPOS ESTATICOS — Modo global y configuracion
	// (compartidos entre todas las instancias)
	// ===================================================================

	/**
	 * Modo de anuncios.
	 */
	static int adMode = 2;

	/** Porcentajes de asignacion. */
	static int percentA = 50;
	/**
	 * Together with percentA this sets the cycle length of the percentage assignment, e.g. 50 and
	 * 50 give a cycle of 100 assignments.
	 */
	static int percentB = 50;

	/** Parametros adicionales del bloque de porcentajes. */
	static String paramOne   = "";
	static String paramTwo   = "";
	static String paramThree = "";
	static String paramFour  = "";

	/** Contadores de la asignacion por porcentajes. */
	static int countA;
	static int countB;
	/**
	 * 1 or 2 after each parseBlockConfig call, telling which side of the percentage split was
	 * chosen last.
	 */
	static int lastAssignment;

	/** Limite (1-200) usado para decidir el intersticial. */
	private static int timeLimit = 30;

	/** Limite de ponderacion (1-1000) usado para decidir el intersticial. */
	private static int weightLimit = 300;

	/** Flag para forzar intersticial por alcanzar la ponderacion. */
	static boolean forceInterstitial;

	/** Indica si ambos porcentajes son positivos. */
	static boolean percentEnabled;

	// ===================================================================
	// CAMPOS ESTATICOS — Contadores
	// ===================================================================

	// Primer valor del tercer bloque de configuracion
	private static int firstValue;

	// Contadores guardados en la configuracion
	static long bannerImpressions;
	static long bannerClicks;

	/**
	 * Incremented on every banner load and cleared into bannerImpressions when a click is counted;
	 * this is the value compared against timeLimit.
	 */
	static long pendingBannerImpressions;
	static long interstitialImpressions;
	static long interstitialClicks;
	/**
	 * Incremented on every interstitial load and weighted by timeLimit in modes 3 to 6, so one
	 * interstitial counts as much as timeLimit banner loads.
	 */
	static long pendingInterstitialImpressions;

	// Snapshots de base para calcular el delta en buildAnalyticsData
	private static long baselineBannerImpressions;   // bannerImpressions y pendientes al cargar la configuracion
	/**
	 * Baselines are set only in parseConfig, so the analytics deltas are zero until one of the
	 * tallies changes after that call.
	 */
	private static long baselineBannerClicks;   // bannerClicks
	private static long baselineInterstitialImpressions;   // interstitialImpressions y pendientes al cargar la configuracion
	private static long baselineInterstitialClicks;   // interstitialClicks

	// ===================================================================
	// CAMPOS ESTATICOS — Estado compartido
	// ===================================================================

	private static boolean busy;

	// ===================================================================
	// CAMPOS DE INSTANCIA
	// ===================================================================

	/** Lista de URLs de anuncios. */
	StringList adList;
	/**
	 * Entries of the cache file in order; position i is compared with the server list at the same
	 * position to decide whether a file must be downloaded again.
	 */
	private String[] cachedUrls;

	/** Indice del anuncio actual en la lista. */
	int adIndex = 1;

	/** Marca de tiempo de la ultima rotacion de anuncio. */
	long lastRotateTime;

	/** Codigo del ultimo error de carga notificado a BannerAdListener. */
	int lastErrorBanner = -1;

	/** Codigo del ultimo error de carga notificado a InterstitialAdListener. */
	int lastErrorInterstitial = -1;

	/** URL del servidor y ruta de la solicitud de la lista de anuncios. */
	private String baseUrl = "";
	private String path = "";
	private String xmlRoot = "IAPXML";

	/** Directorio y nombre del archivo de cache. */
	String cacheDir = "";
	private String cacheFile = "GestAP";

	/** Bandera de solicitud de anuncios en curso. */
	volatile boolean requestPending;

	/** Flag: cache de anuncios cargado en memoria. */
	private boolean cacheLoaded;

	/** Bitmap de la imagen del anuncio actual. */
	Bitmap bitmap;

	/** Visibilidad del layout de anuncio. */
	private boolean visible = true;

	// ===================================================================
	// CONSTRUCTOR
	// ===================================================================

	public AdManager(Activity activity, String url, String path, String cacheDir) {

		this.activity = activity;
		this.adView = null;
		this.interstitial = null;
		this.context = null;
		this.adReady = false;
		this.adsDisabled = false;
		this.interstitialLoaded = false;

		this.baseUrl = url;
		this.path = path;
		this.cacheDir = cacheDir;

		cacheLoaded = false;

		try {

			new Thread(new Runnable() {

				@Override
				public void run() {

					// ===== Leer cache existente =====
					try {

						File cacheFIL = new File(AdManager.this.cacheDir + "/" + cacheFile);

						if (cacheFIL.exists()) {

							String strCache = FileUtils.readText(cacheFIL, (int) cacheFIL.length(), FileUtils.ENCODING_UTF8);

							// Cache format is the URL list joined by ";" exactly as written by
							// saveCache.
							cachedUrls = strCache.split(";");
							cacheLoaded = true;
						}

					} catch (Exception eLCac) {
						ErrorLogger.logSendError("Error_MyLibGestorPubli_AdPubli:ExtListAP", Log.getStackTraceString(eLCac));
					}

					// ===== Verificar conectividad (activity o context) =====
					try {
						// Either the activity or the context may provide connectivity; if both are
						// null or offline, the cached list is used instead.
						boolean connected = (AdManager.this.activity != null && NetworkUtils.isConnected(AdManager.this.activity)) ||
								(context != null && NetworkUtils.isConnected(context));

						if (connected) {

							String strResultLA = "";

							String[] listaTags = new String[1];
							listaTags[0] = "UrlAutoPubli";

							String[] paramNames = {"Host", "Connection", "Accept-Encoding"};
							String[] paramValues = {UrlResolver.stripScheme(baseUrl), "keep-alive", "gzip, deflate"};

							// Listener para capturar el estado de la sesion HTTP
							HttpSession oSSHTTP = new HttpSession() {

								@Override
								public void onStatusChanged(int numError) {

									try {

										// Liberar la espera del hilo con el codigo 5 o con un codigo negativo
										if (numError == 5) {

											requestPending = false;

										} else if (numError < 0) {

											requestPending = false;

										}

									} catch (Exception eSSHTTP) {
										ErrorLogger.logSendError("Error_SeguiInfoApp:EnvInfoServErrores->ListenerSSHTTP", Log.getStackTraceString(eSSHTTP));
									}
								}
							};
							// Both timeouts are passed to HttpSession without further checks here;
							// the poll loop below relies on the session eventually reporting 5 or
							// a negative code.
							oSSHTTP.setSocketTimeout(10);
							oSSHTTP.setWaitTimeout(10);

							// Esperar la respuesta: set before sending, so a quick answer cannot be overwritten
							requestPending = true;

							// Enviar la solicitud
							oSSHTTP.sendRequest(baseUrl, path, HttpSession.METHOD_GET, paramNames, paramValues);

							// Polls every 333 ms, about three checks per second, blocking only
							// this background thread.
							while (requestPending) {
								SystemClock.sleep(333);
							}

							strResultLA = oSSHTTP.getResponseText();

							// ===== Parsear XML y descargar anuncios =====
							try {

								if (strResultLA != null) {

									// A response starting with "-" is treated as an error code
									// rather than XML and leaves the current list unchanged.
									if (strResultLA.length() > 0 && !strResultLA.substring(0, 1).equals("-")) {

										XmlRecordList xmlDoc = new XmlRecordList(xmlRoot, listaTags);

										xmlDoc.parseXml(strResultLA);

										HashMap[] xmlRows = xmlDoc.rows;

										if (xmlRows != null && xmlRows.length > 0) {

											int numElements = xmlRows.length;
											String strInfoPub;

											adList = new StringList();

											for (int i = 0; i < numElements; i++) {

												try {

													// Obtener la URL del anuncio
													adList.addElement((String) xmlRows[i].get(listaTags[0]));

													// Read after addElement so a row with a missing tag
													// that throws is skipped without reaching the
													// download check.
													strInfoPub = (String) xmlRows[i].get(listaTags[0]);

												} catch (Exception eValPub) {
													// Continuar con el siguiente
													continue;
												}

												// Verificar si ya esta en cache, descargar si no
												try {

													// Downloads when there is no cache, the cache is
													// shorter, the URL at that position changed, or the
													// file itself is missing; the checks short-circuit
													// so cachedUrls is not read when cacheLoaded is
													// false.
													if (!cacheLoaded || cachedUrls.length <= i || !strInfoPub.equals(cachedUrls[i]) || !isCached(strInfoPub)) {
														downloadAd(strInfoPub);
													}

												} catch (Exception eVeDes) {
													ErrorLogger.logSendError("Error_MyLibGestorPubli_AdPubli:VerifDescAP", Log.getStackTraceString(eVeDes));
												}
											}

											// Rewritten after every successful fetch, so the next
											// start compares against this list.
											saveCache();

										}
									}
								}

							} catch (Exception eComp) {
								ErrorLogger.logSendError("Error_MyLibGestorPubli_AdPubli:IniCargGestAutoPubli 1", Log.getStackTraceString(eComp));
							}

						} else if (cacheLoaded) {

							// ===== Usar cache como respaldo =====
							int numLoadedUrls = cachedUrls.length;
							adList = new StringList();

							for (int fCont = 0; fCont < numLoadedUrls; fCont++) {
								try {
									adList.addElement(cachedUrls[fCont]);
								} catch (Exception faddLCa) {
									// Continuar con el siguiente
								}
							}
						}
						// Sin conexion ni cache no se hace nada

					} catch (Exception eCompXX) {
						ErrorLogger.logSendError("Error_MyLibGestorPubli_AdPubli:IniCargGestAutoPubli", Log.getStackTraceString(eCompXX));
					}
				}
			}).start();

		} catch (Exception eAD) {
			ErrorLogger.logSendError("Error_MyLibGestorPubli_AdPubli:Hilo_Espera", Log.getStackTraceString(eAD));
		}
	}

	// ===================================================================
	// INICIALIZACION DE VISTAS DE ANUNCIOS
	// ===================================================================

	/**
	 * Asigna la vista del banner con su identificador; BannerAdListener atiende sus eventos.
	 */
	public final void initAdView(AdView view, String unitId) {
		try {
			adView = view;
			adView.setAdUnitId(unitId);
			adView.setAdListener(new BannerAdListener(this));
		} catch (Exception eIAV) {
			ErrorLogger.logSendError("Error_MyLibGestorPubli_AdPubli:IniAdView", Log.getStackTraceString(eIAV));
		}
	}

	/**
	 * Crea el intersticial con su identificador; InterstitialAdListener lo muestra cuando carga.
	 */
	public final void initInterstitial(String unitId) {
		try {
			interstitial = new InterstitialAd(activity);
			interstitial.setAdUnitId(unitId);
			interstitial.setAdListener(new InterstitialAdListener(this));
		} catch (Exception eIIA) {
			ErrorLogger.logSendError("Error_MyLibGestorPubli_AdPubli:IniAdInters", Log.getStackTraceString(eIIA));
		}
	}

	/** Pausa el banner mientras la actividad no esta en primer plano. */
	public final void pauseBanner() {
		if (adView != null) adView.pause();
	}

	/** Reanuda el banner al volver la actividad al primer plano. */
	public final void resumeBanner() {
		if (adView != null) adView.resume();
	}

	// ===================================================================
	// METODOS DE CONFIGURACION (estaticos)
	// ===================================================================

	/**
	 * Establece el modo de anuncios globalmente.
	 */
	public static void setAdMode(int mode) {
		adMode = mode;
	}

	/**
	 * Obtiene el modo de anuncios actual.
	 */
	public static int getAdMode() {
		return adMode;
	}

	/**
	 * Establece timeLimit si esta entre 1 y 200.
	 */
	public static void setTimeLimit(int limit) {
		// Values outside 1 to 200 are ignored and the previous value is kept.
		if (limit > 0 && limit <= 200) timeLimit = limit;
	}

	/**
	 * Establece weightLimit si esta entre 1 y 1000.
	 */
	public static void setWeightLimit(int limit) {
		// Values outside 1 to 1000 are ignored and the previous value is kept.
		if (limit > 0 && limit <= 1000) weightLimit = limit;
	}

	/**
	 * Extrae la configuracion de un string con el formato:
	 * [adMode:timeLimit:weightLimit];[percentA:percentB:param1:param2:param3:param4:count1:count2];[v1,v2,v3,v4,v5,v6,v7]
	 */
	public static void parseConfig(String strMSPUB00) {

		try {

			// A null argument throws here and is only logged.
			if (strMSPUB00.length() > 0) {

				String[] listaBloPublLC = strMSPUB00.split(";");

				if (listaBloPublLC.length > 0) {

					String[] listaValAct = listaBloPublLC[0].substring(listaBloPublLC[0].indexOf('[') + 1, listaBloPublLC[0].indexOf(']')).split(":");

					int numValAct = listaValAct.length;

					if (numValAct > 0) if (NumberClassifier.classifyNumber(listaValAct[0]) > 0) adMode = Integer.valueOf(listaValAct[0]);

					if (numValAct >= 2) if (NumberClassifier.classifyNumber(listaValAct[1]) > 0) timeLimit = Integer.valueOf(listaValAct[1]);

					if (numValAct >= 3) if (NumberClassifier.classifyNumber(listaValAct[2]) > 0) weightLimit = Integer.valueOf(listaValAct[2]);
				}

				if (listaBloPublLC.length >= 2) {

					String[] listaValAct = listaBloPublLC[1].substring(listaBloPublLC[1].indexOf('[') + 1, listaBloPublLC[1].indexOf(']')).split(":");

					int numValAct = listaValAct.length;

					if (numValAct > 0) if (NumberClassifier.classifyNumber(listaValAct[0]) > 0) percentA = Integer.valueOf(listaValAct[0]);

					if (numValAct >= 2) if (NumberClassifier.classifyNumber(listaValAct[1]) > 0) percentB = Integer.valueOf(listaValAct[1]);

					// Text parameters are copied without validation, so an empty field sets the
					// parameter to "".
					if (numValAct >= 3) paramOne = listaValAct[2];

					if (numValAct >= 4) paramTwo = listaValAct[3];

					if (numValAct >= 5) paramThree = listaValAct[4];

					if (numValAct >= 6) paramFour = listaValAct[5];

					if (numValAct >= 7) if (NumberClassifier.classifyNumber(listaValAct[6]) > 0) countA = Integer.valueOf(listaValAct[6]);

					if (numValAct >= 8) if (NumberClassifier.classifyNumber(listaValAct[7]) > 0) countB = Integer.valueOf(listaValAct[7]);
				}

				if (listaBloPublLC.length >= 3) {

					String[] listaValAct = listaBloPublLC[2].substring(listaBloPublLC[2].indexOf('[') + 1, listaBloPublLC[2].indexOf(']')).split(",");

					int numValAct = listaValAct.length;

					if (numValAct > 0) if (NumberClassifier.classifyNumber(listaValAct[0]) > 0) firstValue = Integer.valueOf(listaValAct[0]);

					if (numValAct >= 2) if (NumberClassifier.classifyNumber(listaValAct[1]) > 0) bannerImpressions = Long.valueOf(listaValAct[1]);

					if (numValAct >= 3) if (NumberClassifier.classifyNumber(listaValAct[2]) > 0) bannerClicks = Long.valueOf(listaValAct[2]);

					if (numValAct >= 4) if (NumberClassifier.classifyNumber(listaValAct[3]) > 0) pendingBannerImpressions = Long.valueOf(listaValAct[3]);

					if (numValAct >= 5) if (NumberClassifier.classifyNumber(listaValAct[4]) > 0) interstitialImpressions = Long.valueOf(listaValAct[4]);

					if (numValAct >= 6) if (NumberClassifier.classifyNumber(listaValAct[5]) > 0) interstitialClicks = Long.valueOf(listaValAct[5]);

					if (numValAct >= 7) if (NumberClassifier.classifyNumber(listaValAct[6]) > 0) pendingInterstitialImpressions = Long.valueOf(listaValAct[6]);
				}

				// Capturar la base actual para calcular el delta en Analytics
				baselineBannerImpressions = bannerImpressions + pendingBannerImpressions;
				baselineBannerClicks = bannerClicks;
				baselineInterstitialImpressions = interstitialImpressions + pendingInterstitialImpressions;
				baselineInterstitialClicks = interstitialClicks;
			}

		} catch (Exception eCAX2) {
			ErrorLogger.logSendError("Error_MyLibGestorPubli_AdPubli:CargarDatPubli", Log.getStackTraceString(eCAX2));
		}
	}

	/**
	 * Extrae la configuracion del bloque de porcentajes.
	 * Formato: percentA:percentB:param1:param2:param3:param4
	 * Mantiene estado interno (countA, countB, lastAssignment).
	 */
	public static void parseBlockConfig(String blockData) {

		try {

			String[] listaOption = blockData.split(":");

			if (listaOption.length > 0) percentA = Integer.valueOf(listaOption[0]);

			if (listaOption.length >= 2) percentB = Integer.valueOf(listaOption[1]);

			if (listaOption.length >= 3) paramOne = listaOption[2];

			if (listaOption.length >= 4) paramTwo = listaOption[3];

			if (listaOption.length >= 5) paramThree = listaOption[4];

			if (listaOption.length >= 6) paramFour = listaOption[5];

			// Evaluar asignacion por porcentajes
			try {

				// Starts a new cycle once the assignments reach percentA + percentB, e.g. after
				// 100 for 50 and 50.
				if (countA + countB >= percentA + percentB) {
					countA = 0;
					countB = 0;
				}

				// Keeps the two sides interleaved: the side with fewer assignments gets the next
				// one unless its share is used up. With 2 and 1, the cycle gives 1, 2, 1.
				if (countA <= countB) {
					if (countA < percentA) {
						lastAssignment = 1;
						countA++;
					} else {
						lastAssignment = 2;
						countB++;
					}
				} else {
					if (countB >= percentB) {
						lastAssignment = 1;
						countA++;
					} else {
						lastAssignment = 2;
						countB++;
					}
				}

			} catch (Exception eEval) {
				ErrorLogger.logSendError("Error_MyLibGestorPubli_AdPubli:EvaluarAsigXCentPubli", Log.getStackTraceString(eEval));
			}

			// Habilitar o deshabilitar el uso de porcentajes
			if (percentA <= 0 || percentB <= 0) {
				percentEnabled = false;
			} else {
				percentEnabled = true;
			}

		} catch (Exception eACP2) {
			ErrorLogger.logSendError("Error_MyLibGestorPubli_AdPubli:setBloquePorcentPubli", Log.getStackTraceString(eACP2));
		}
	}

	// ===================================================================
	// METODOS DE DESCARGA (privados)
	// ===================================================================

	/**
	 * Descarga el archivo de un anuncio al directorio de cache.
	 */
	private void downloadAd(String strUrl) {

		// Expects a URL containing ".one/": the part up to ".one" is the server, the part between
		// there and the last '/' is the folder, and the rest is the file name. Without ".one/"
		// lastIndexOf returns -1 and the substrings go wrong or throw.
		try {

			String strPathAux = strUrl.substring(0, strUrl.lastIndexOf(".one/") + 4);
			String strTagAux = strUrl.substring(strUrl.lastIndexOf(".one/") + 4, strUrl.lastIndexOf('/'));
			String strFileAux = strUrl.substring(strUrl.lastIndexOf('/') + 1);

			FileDownloader fileDown = new FileDownloader();

			// The file is stored under its bare name, so two URLs ending in the same name share
			// one cache file.
			fileDown.downloadFile(strPathAux, strTagAux + "/" + strFileAux, cacheDir, strFileAux);

		} catch (Exception eDA) {
			ErrorLogger.logSendError("Error_MyLibGestorPubli_AdPubli:DescAP", Log.getStackTraceString(eDA));
		}
	}

	/**
	 * Verifica si una URL de anuncio ya esta en el cache local.
	 */
	private boolean isCached(String strUrl) {

		try {

			// Only the file name after the last '/' is checked, matching the name used by
			// downloadAd.
			String strFileAux = strUrl.substring(strUrl.lastIndexOf('/') + 1);
			File CacheIA = new File(cacheDir + "/" + strFileAux);

			return CacheIA.exists();

		} catch (Exception eECIA) {
			return false;
		}
	}

	// ===================================================================
	// METODOS DE ESTADO (estaticos)
	// ===================================================================

	/**
	 * Genera un string con la configuracion actual de publicidad para persistencia.
	 */
	public static String toConfigString() {

		// Output format is the one parseConfig reads; the text parameters must not contain ':',
		// ';', '[' or ']' or the result cannot be read back the same way.
		return "[" + adMode + ":" + timeLimit + ":" + weightLimit + "];" +
				"[" + percentA + ":" + percentB + ":" + paramOne + ":" + paramTwo + ":" + paramThree + ":" + paramFour + ":" + countA + ":" + countB + "];" +
				"[" + firstValue + "," + bannerImpressions + "," + bannerClicks + "," + pendingBannerImpressions + "," + interstitialImpressions + "," + interstitialClicks + "," + pendingInterstitialImpressions + "]";
	}

	/**
	 * Genera el string de datos adicionales para Analytics.
	 * Contiene el delta de los contadores desde la carga de la configuracion.
	 */
	public static String buildAnalyticsData() {

		String analyticsInfo = "";

		try {

			long currentBannerImpressions = bannerImpressions + pendingBannerImpressions;
			long currentBannerClicks = bannerClicks;
			long currentInterstitialImpressions = interstitialImpressions + pendingInterstitialImpressions;
			long currentInterstitialClicks = interstitialClicks;

			long newBannerImpressions  = currentBannerImpressions - baselineBannerImpressions;
			long newBannerClicks = currentBannerClicks - baselineBannerClicks;
			long newInterstitialImpressions = currentInterstitialImpressions - baselineInterstitialImpressions;
			long newInterstitialClicks = currentInterstitialClicks - baselineInterstitialClicks;

			analyticsInfo = newBannerImpressions + "," + newBannerClicks + "," + newInterstitialImpressions + "," + newInterstitialClicks;

		} catch (Exception eON) {
			ErrorLogger.logSendError("Error_MyLibGestorPubli_AdPubli:ObtCadDatPublixAnalytics", Log.getStackTraceString(eON));
		}

		return analyticsInfo;
	}

	// ===================================================================
	// METODOS DE ANUNCIOS INTERSTICIALES
	// ===================================================================

	/**
	 * Solicita la carga del anuncio intersticial si los anuncios estan habilitados.
	 */
	private void loadInterstitial() {

		try {

			if (!adsDisabled) {

				AdRequest intAd = new AdRequest.Builder().build();

				interstitial.loadAd(intAd);
			}

		} catch (Exception eIA) {
			ErrorLogger.logSendError("Error_MyLibGestorPubli_AdPubli:IniciarAdInters", Log.getStackTraceString(eIA));
		}
	}

	// ===================================================================
	// METODOS PRIVADOS DE CACHE
	// ===================================================================

	/**
	 * Guarda la lista actual de publicidades en el archivo de cache.
	 */
	private void saveCache() {

		try {

			File file = new File(cacheDir);

			if (!file.exists()) file.mkdirs();

			File cacheFIL = new File(cacheDir + "/" + cacheFile);

			String strCadPub = "";

			// Joins entries with ";" without a trailing separator; an empty list writes an empty
			// file.
			for (int fCont = 0; fCont < adList.size; fCont++) {
				if (fCont == adList.size - 1) {
					strCadPub += adList.getElement(fCont);
				} else {
					strCadPub += adList.getElement(fCont) + ";";
				}
			}

			FileUtils.writeText(strCadPub, cacheFIL, FileUtils.ENCODING_UTF8, FileUtils.enabled);

		} catch (Exception eO2) {
			ErrorLogger.logSendError("Error_MyLibGestorPubli_AdPubli:GuardListAP", Log.getStackTraceString(eO2));
		}
	}

	// ===================================================================
	// METODOS DE VISUALIZACION
	// ===================================================================

	/**
	 * Solicita un anuncio para la vista de anuncios y la muestra;
	 * si los anuncios estan deshabilitados, la oculta.
	 */
	public final void loadBanner() {

		try {

			if (adView != null && !adsDisabled) {

				AdRequest adRequest = new AdRequest.Builder().build();

				adView.loadAd(adRequest);

				setBannerVisible(true);

			} else if (adsDisabled) {

				setBannerVisible(false);
			}

		} catch (Exception eIAwe) {
			ErrorLogger.logSendError("Error_MyLibGestorPubli_AdPubli:IniciarAdView", Log.getStackTraceString(eIAwe));
		}
	}

	/**
	 * Muestra u oculta la vista de anuncios.
	 * Solo se muestra si los anuncios estan habilitados.
	 */
	public final void setBannerVisible(boolean visible) {

		try {

			if (adView != null) {

				// A request to show while ads are disabled leaves the view as it is rather than
				// hiding it.
				if (visible && !adsDisabled) {

					adView.setVisibility(View.VISIBLE);
					this.visible = true;

				} else if (!visible) {

					adView.setVisibility(View.GONE);
					this.visible = false;
				}
			}

		} catch (Exception ePu) {
			ErrorLogger.logSendError("Error_MyLibGestorPubli_AdPubli:VerPubli", Log.getStackTraceString(ePu));
		}
	}

	/**
	 * Finaliza la vista de anuncios y deja de referenciarla.
	 */
	public final void hideBanner() {

		// After this adView is null, so loadBanner and setBannerVisible do nothing until a new
		// view is assigned.
		if (adView != null) {
			adView.destroy();
			adView = null;
		}
	}

	/**
	 * Habilita o deshabilita los anuncios.
	 * Al deshabilitar, marca adReady y interstitialLoaded como true.
	 * Al habilitar, los resetea a false.
	 */
	public final void setAdsDisabled(boolean disabled) {

		adsDisabled = disabled;

		// Marks ready and dismissed as true so callers waiting on those flags do not wait for an
		// ad that will never load.
		if (adsDisabled) {

			adReady = true;
			interstitialLoaded = true;

		} else {

			adReady = false;
			interstitialLoaded = false;
		}
	}

	// ===================================================================
	// LOGICA DE AUTO-PUBLICIDAD
	// ===================================================================

	/**
	 * Evalua si debe solicitarse un anuncio intersticial segun el modo configurado y los contadores.
	 *
	 * @return true si se solicito el intersticial, false en caso contrario.
	 */
	public final boolean shouldShowInterstitial() {

		try {

			if (adMode == 1) {

				if (pendingBannerImpressions >= 75 && pendingBannerImpressions < 91 && pendingBannerImpressions % 5 == 0) {

					loadInterstitial();
					return true;

				} else if (pendingBannerImpressions >= 91 && pendingBannerImpressions < 115 && pendingBannerImpressions % 3 == 0) {

					loadInterstitial();
					return true;

				} else if (pendingBannerImpressions >= 115 && pendingBannerImpressions < 150 && pendingBannerImpressions % 2 == 0) {

					loadInterstitial();
					return true;

				} else if (pendingBannerImpressions >= 150) {

					loadInterstitial();
					return true;
				}

			} else if (adMode == 2 || adMode == 3 || adMode == 4) {

				// Cleared on every call in these modes, so the latch only persists in modes 5 and
				// 6.
				forceInterstitial = false;

				if (pendingBannerImpressions >= timeLimit) {

					loadInterstitial();
					return true;
				} else if (adMode == 3 || adMode == 4) {

					// Example: with 10 pending, 2 interstitials, timeLimit 30 and weightLimit 60, the
					// weight is 10 + 60 = 70, which reaches 60.
					if (pendingBannerImpressions + pendingInterstitialImpressions * timeLimit >= weightLimit) {

						loadInterstitial();
						return true;
					}
				}

			} else if (adMode == 5 || adMode == 6) {

				if (pendingBannerImpressions + pendingInterstitialImpressions * timeLimit >= weightLimit) {
					// Stays true until a counting event in a listener clears it, so later calls
					// keep requesting even when the weight drops below the limit.
					forceInterstitial = true;
				}

				if (pendingBannerImpressions >= timeLimit || forceInterstitial) {

					loadInterstitial();
					return true;
				}

			} else if (pendingBannerImpressions >= 30) {

				loadInterstitial();
				return true;
			}

		} catch (Exception eA) {
			ErrorLogger.logSendError("Error_MyLibGestorPubli_AdPubli:AutoIniciarAdInters", Log.getStackTraceString(eA));
		}

		return false;
	}
}
