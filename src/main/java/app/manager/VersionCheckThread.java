/*
 * Runs off the main thread: it compares the owner's refVersion with the version number stored
 * before ';' in latestVersionInfo, sets the owner's updateState from the age of the stored date
 * when the two differ, and then always calls syncLatestVersion; any failure is only logged.
 */
package app.manager;

import android.util.Log;

import app.log.ErrorLogger;

import java.util.Calendar;

final class VersionCheckThread extends Thread {
	final AppManager owner;
	
	VersionCheckThread(AppManager principalObject){
		super();
		owner=principalObject;
	}
	
	@Override
	public final void run(){
		AppManager principal=owner;
		ErrorLogger.logDebug("VerifExActUltVersApp");
		try{
			// When the numbers match, no newer version is recorded, so updateState keeps its
			// value.
			if(principal.refVersion==Integer.valueOf(principal.latestVersionInfo.substring(0, principal.latestVersionInfo.indexOf(';')))){
				principal.syncLatestVersion();
			}else{
				Calendar actualTime=Calendar.getInstance();
				int month=actualTime.get(Calendar.MONTH)+1;
				int year=actualTime.get(Calendar.YEAR);
				int monthAux=month,yearAux=year;
				String[] euDate=principal.latestVersionInfo.substring(principal.latestVersionInfo.indexOf(';')).split("/");
				if(euDate.length>=2){
					monthAux=Integer.valueOf(euDate[1]);
					if(euDate.length>=3){
						yearAux=Integer.valueOf(euDate[2]);
					}
				}
				// Months since the latest version, counted across years.
				month+=(year-yearAux)*12;
				// Example: stored month 11 and now month 2 of the next year gives 2+12=14, above
				// 13, so state 3; the same month gives 1.
				if(month>monthAux+2){
					principal.updateState=3;
				}else if(month>monthAux){
					principal.updateState=2;			// Actualizacion disponible
				}else{
					principal.updateState=1;
				}
				principal.syncLatestVersion();
			}
		}catch (Exception e) {
			ErrorLogger.logDetail("Error_MyLibGestorApps_GestorApp:VerifExActUltVersApp", Log.getStackTraceString(e));
		}
	}
	
}
