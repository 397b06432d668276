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

		adManager.adDismissed = true;

		// Counted before the mode checks, so in mode 2 this event is included in the moved total.
		AdManager.pendingSecondary++;

		try {

			// Mostrar el intersticial si ya esta cargado
			if (adManager.interstitial != null && adManager.interstitial.isLoaded()) adManager.interstitial.show();

			if (AdManager.adMode == 2) {

				AdManager.tallyY += AdManager.pendingInterstitials;
				AdManager.pendingInterstitials = 0;

				AdManager.tallyB += AdManager.pendingSecondary;
				AdManager.pendingSecondary = 0;
			}

			// In modes 3 to 6 pendingSecondary is not cleared here, so it keeps adding weight to
			// later interstitial decisions.
			if (AdManager.adMode == 3 || AdManager.adMode == 4 || AdManager.adMode == 5 || AdManager.adMode == 6) {

				AdManager.tallyY += AdManager.pendingInterstitials;
				AdManager.pendingInterstitials = 0;
			}

		} catch (Exception eMI) {
			ErrorLogger.logSendError("Error_MyLibGestorPubli_AdPubli:MostrarAdInters", Log.getStackTraceString(eMI));
		}

		adManager.lastErrorBanner = -1;
	}

	@Override
	public final void onAdFailedToLoad(int errorCode) {

		adManager.lastErrorBanner = errorCode;

		if (errorCode == 0 || errorCode == 1 || errorCode == 2) {

			adManager.adDismissed = false;

		} else if (errorCode == AdRequest.ERROR_CODE_NO_FILL) {

			adManager.adDismissed = false;
		}

	}

	@Override
	public final void onAdClosed() {
	}

	@Override
	public final void onAdOpened() {
	}

	@Override
	public final void onAdClicked() {

		// Acumular los contadores pendientes y contar el evento

		AdManager.tallyY += AdManager.pendingInterstitials;
		AdManager.pendingInterstitials = 0;

		AdManager.tallyB += AdManager.pendingSecondary;
		AdManager.pendingSecondary = 0;

		AdManager.tallyC++;

		AdManager.forceInterstitial = false;
	}


}
