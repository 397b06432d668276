package app.ads;

import android.util.Log;

import app.log.ErrorLogger;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

// ===================================================================
// LISTENER DE ANUNCIOS — Cuenta las cargas y muestra el
// intersticial cuando ya esta cargado
// ===================================================================
public final class InterstitialAdListener extends AdListener {

	final AdManager adManager;


	public InterstitialAdListener(AdManager adManager) {
		super();
		this.adManager = adManager;
	}

	@Override
	public final void onAdLoaded() {

		// Set before the counting below, so a failure there still leaves the interstitial marked
		// loaded.
		adManager.interstitialLoaded = true;

		// Counted before the mode checks, so in mode 2 this event is included in the moved total.
		AdManager.pendingInterstitialImpressions++;

		// A failure in show or in the counting is only logged. The error code is still reset
		// below.
		try {

			// Mostrar el intersticial si ya esta cargado
			if (adManager.interstitial != null && adManager.interstitial.isLoaded()) adManager.interstitial.show();

			// Mode 2 moves both pending counts into their totals after every load.
			if (AdManager.adMode == 2) {

				AdManager.bannerImpressions += AdManager.pendingBannerImpressions;
				AdManager.pendingBannerImpressions = 0;

				AdManager.interstitialImpressions += AdManager.pendingInterstitialImpressions;
				AdManager.pendingInterstitialImpressions = 0;
			}

			// In modes 3 to 6 the pending interstitials are not cleared here, so they keep adding
			// weight to later interstitial decisions.
			if (AdManager.adMode == 3 || AdManager.adMode == 4 || AdManager.adMode == 5 || AdManager.adMode == 6) {

				// Modes 3 to 6 move only the banner count here.
				AdManager.bannerImpressions += AdManager.pendingBannerImpressions;
				AdManager.pendingBannerImpressions = 0;
			}

		} catch (Exception eMI) {
			ErrorLogger.logSendError("Error_MyLibGestorPubli_AdPubli:MostrarAdInters", Log.getStackTraceString(eMI));
		}

		// -1 marks "no error" and is set even when the block above threw.
		adManager.lastErrorInterstitial = -1;
	}

	@Override
	public final void onAdFailedToLoad(int errorCode) {

		adManager.lastErrorInterstitial = errorCode;

		// Codes other than 0 to 3 only record the code, and interstitialLoaded keeps its value.
		if (errorCode == 0 || errorCode == 1 || errorCode == 2) {

			adManager.interstitialLoaded = false;

		} else if (errorCode == AdRequest.ERROR_CODE_NO_FILL) {

			adManager.interstitialLoaded = false;
		}

	}

	@Override
	public final void onAdClosed() {
	}

	@Override
	public final void onAdOpened() {
	}

	/**
	 * Same accounting as a banner click, but the click is counted as an interstitial click.
	 */
	@Override
	public final void onAdClicked() {

		// Acumular los contadores pendientes y contar el evento

		AdManager.bannerImpressions += AdManager.pendingBannerImpressions;
		AdManager.pendingBannerImpressions = 0;

		AdManager.interstitialImpressions += AdManager.pendingInterstitialImpressions;
		AdManager.pendingInterstitialImpressions = 0;

		AdManager.interstitialClicks++;

		AdManager.forceInterstitial = false;
	}


}
