/*
 * Handles banner events for one AdManager. Each successful load marks it ready and raises the
 * shared pending banner count that shouldShowInterstitial compares with timeLimit. A failed load
 * with code 0, 1, 2 or no-fill rotates through adList and sets the cached image for the current
 * entry as the banner background. A click folds both pending counts into the stored totals. The
 * counters are static AdManager fields, so every listener of every manager updates the same
 * values.
 */
package app.ads;

import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;

import app.log.ErrorLogger;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

// ===================================================================
// LISTENER DE ANUNCIOS — Cuenta las cargas y, si la carga falla,
// cambia la imagen de fondo de la vista de anuncios
// ===================================================================
public final class BannerAdListener extends AdListener {

	final AdManager adManager;


	public BannerAdListener(AdManager adManager) {

		super();

		this.adManager = adManager;
	}

	@Override
	public final void onAdLoaded() {

		adManager.adReady = true;

		// This count moves into bannerImpressions only on a click, or on an interstitial load in
		// modes 2 to 6.
		AdManager.pendingBannerImpressions++;

		// A value of -1 means the last banner request had no error.
		adManager.lastErrorBanner = -1;
	}

	@Override
	public final void onAdFailedToLoad(int errorCode) {

		adManager.lastErrorBanner = errorCode;

		// These codes only hide readiness and fall back to the cached house image; other codes
		// just record lastErrorBanner.
		if (errorCode == 0 || errorCode == 1 || errorCode == 2) {

			adManager.adReady = false;

			try {

				//	Cambiar la imagen de la vista de anuncios

				if (adManager.lastRotateTime != 0 && System.currentTimeMillis() - adManager.lastRotateTime > 15000) {

					// The index advances only when more than 15000 ms have passed since the last
					// rotation. The first failure only stamps the time, so failures at 0 s, 10 s
					// and 20 s show entries 1, 1 and 2.
					adManager.adIndex++;

					// The index wraps to 0 at the end of the list. With three entries and adIndex
					// starting at 1, the order is 1, 2, 0, 1.
					if (adManager.adIndex >= adManager.adList.size) adManager.adIndex = 0;

					adManager.lastRotateTime = System.currentTimeMillis();

				} else if (adManager.lastRotateTime == 0) {

					adManager.lastRotateTime = System.currentTimeMillis();
				}

				//  Obtener el nombre del archivo

				String strPathAux = adManager.adList.getElement(adManager.adIndex);
				// Only the name after the last slash is used, the same name downloadAd stores
				// under cacheDir.
				String strFileAux = strPathAux.substring(strPathAux.lastIndexOf('/') + 1);

				String strFile = adManager.cacheDir + "/" + strFileAux;

				try {

					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inSampleSize = 1;

					if (adManager.bitmap != null) {
						// The previous image is recycled before the next one is decoded, so only
						// one ad bitmap is held.
						adManager.bitmap.recycle();
					}

					adManager.bitmap = BitmapFactory.decodeFile(strFile, options);

				} catch (Exception eheGes) {
					ErrorLogger.logSendError("Error_MyLibJuegos:MyImagenView->CambImagen", Log.getStackTraceString(eheGes));
				}

				// The activity's resources are used first and the context's second; with neither,
				// the background is left unchanged.
				if (adManager.activity != null) {

					adManager.adView.setBackground(new BitmapDrawable(adManager.activity.getResources(), adManager.bitmap)); // Asignar la imagen

				} else if (adManager.context != null) {

					adManager.adView.setBackground(new BitmapDrawable(adManager.context.getResources(), adManager.bitmap)); // Asignar la imagen
				}

			} catch (Exception eAutP) {
				ErrorLogger.logSendError("Error_MyLibGestorPubli_AdPubli:AutoPublic", Log.getStackTraceString(eAutP));
			}

		} else if (errorCode == AdRequest.ERROR_CODE_NO_FILL) {

			// No-fill failures take the same rotation and image path as codes 0 to 2.
			adManager.adReady = false;

			try {

				//	Cambiar la imagen de la vista de anuncios

				if (adManager.lastRotateTime != 0 && System.currentTimeMillis() - adManager.lastRotateTime > 15000) {

					adManager.adIndex++;

					if (adManager.adIndex >= adManager.adList.size) adManager.adIndex = 0;

					adManager.lastRotateTime = System.currentTimeMillis();

				} else if (adManager.lastRotateTime == 0) {

					adManager.lastRotateTime = System.currentTimeMillis();
				}

				//  Obtener el nombre del archivo

				String strPathAux = adManager.adList.getElement(adManager.adIndex);
				String strFileAux = strPathAux.substring(strPathAux.lastIndexOf('/') + 1);

				String strFile = adManager.cacheDir + "/" + strFileAux;

				try {

					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inSampleSize = 1;

					if (adManager.bitmap != null) {
						adManager.bitmap.recycle();
					}

					adManager.bitmap = BitmapFactory.decodeFile(strFile, options);

				} catch (Exception eheGes) {
					ErrorLogger.logSendError("Error_MyLibJuegos:MyImagenView->CambImagen", Log.getStackTraceString(eheGes));
				}

				if (adManager.activity != null) {

					adManager.adView.setBackground(new BitmapDrawable(adManager.activity.getResources(), adManager.bitmap)); // Asignar la imagen

				} else if (adManager.context != null) {

					adManager.adView.setBackground(new BitmapDrawable(adManager.context.getResources(), adManager.bitmap)); // Asignar la imagen
				}

			} catch (Exception eAutP) {
				ErrorLogger.logSendError("Error_MyLibGestorPubli_AdPubli:AutoPublic", Log.getStackTraceString(eAutP));
			}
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

		AdManager.bannerImpressions += AdManager.pendingBannerImpressions;
		// Zeroing after adding counts each load once in the totals and restarts the timeLimit
		// count.
		AdManager.pendingBannerImpressions = 0;

		AdManager.interstitialImpressions += AdManager.pendingInterstitialImpressions;
		AdManager.pendingInterstitialImpressions = 0;

		AdManager.bannerClicks++;

		// With both pending counts now zero, the weight check in modes 5 and 6 starts again from
		// nothing.
		AdManager.forceInterstitial = false;
	}


}
