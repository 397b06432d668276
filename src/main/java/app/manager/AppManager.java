package app.manager;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;

import app.ads.AdManager;
import app.analytics.AnalyticsTracker;
import app.data.XmlRecordList;
import app.image.DatabaseWrapper;
import app.image.FileUtils;
import app.image.NumberClassifier;
import app.log.ErrorLogger;
import app.net.HttpSession;
import app.net.UrlResolver;
import app.permission.NetworkUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

/**
 * ClaseGestorApps (ApplicationManager) 
 * Gestiona la estructura de una aplicacion en general, se encarga de:
 * 
 * -Conectar con la base de datos
 * -Cargar objetos generales (Analytics, informacion del dispositivo, configuracion)
 * -Guardar configuracion del usuario en la base de datos
 * -Actualizar las versiones, servicios y otras opciones que se actualicen desde el servidor con el archivo de configuracion
 */
public class AppManager {
	/**
	 * Fallback used wherever activity is null; each constructor-time branch prefers activity and
	 * only then tries this.
	 */
	private Context context;			// (Es necesario para la base de datos local cuando la aplicacion no tiene un objeto de instancia Activity)
	private Activity activity;			// (Solo debe contener informacion cuando es usado por una Activity grafica) Actividad
	
	/* Informacion de la aplicacion, seccion de Inicializacion */
	public String appName=null;		// Nombre de la aplicacion
	public String appVersion=null;		// Version de la aplicacion
	/**
	 * VersionCheckThread parses the part before ';' as an int and splits the part after it on '/'.
	 * Sync replaces this only when the server reports a higher version.
	 */
	String latestVersionInfo=null;	// Ultima version y su fecha, [Ultima version]+";"+[DD/MM/YYYY]
	private String installDate=null;	// Fecha de instalacion
	public String configDir=null;		// Directorio de configuracion de la aplicacion
	/**
	 * Also the key of the single config row: every update filters on RefVersApp equal to this
	 * value.
	 */
	public int refVersion=-1;				// Referencia de la version de la aplicacion
	private int dbVersion=-1;				// Versiones de referencia para la actualizacion de la base
	/**
	 * Stays 0 until VersionCheckThread sets 1, 2 or 3 from the months elapsed since the date in
	 * latestVersionInfo.
	 */
	public int updateState=0;		// Estado de actualizacion
	/**
	 * When true, a version change resets the user options to configValues instead of keeping the
	 * stored ones.
	 */
	private boolean forceConfigSave=false;
	
	/* Configuraciones por defecto:*/
	private String[] configKeys=null;	// Claves, sin ellas no funciona
	/**
	 * Parallel to configKeys by index; initObjects reads configKeys[i] for every configValues[i],
	 * so configKeys must be at least as long.
	 */
	private String[] configValues=null;	// Valores de las opciones

	/* Opciones para configuracion: (Desde los parametros) */
	// Clave de cifrado
	private String cryptKey=null;
	// Servidor primario para la verificacion de la ultima version (cifrado en los parametros)
	private String primaryUrl=null;
	// Servidor alternativo con la misma funcionalidad que el primario (cifrado en los parametros)
	private String backupUrl=null;
	/**
	 * Makes loadConfig insert a fresh row even though the table may already report rows.
	 */
	private boolean firstDbCreate=false;		// La tabla se ha creado de nuevo al actualizar la base
	// Servidor de reportes de errores
	public String errorServerUrl=null;
	// Servidor alternativo de reportes de errores
	public String errorServerUrlAlt=null;
	// Carpeta de la cache de publicidad, dentro de configDir
	public String adCacheFolder=null;
	// Servidor de la publicidad propia
	public String adServerUrl=null;
	// Ruta de la lista de publicidad en ese servidor
	public String adListPath=null;
	/*End Opciones para configuración */
	
	/* Informacion del dispositivo */
	public DeviceInfo deviceInfo=null;
	
	/* Controlador para el archivo de configuración en la memoria */
	public StoreAppConfig configStore=null;
	
	/* Controlador Analytics */
	public AnalyticsTracker analytics=null;

	/**
	 * Raw DatExtApp column of the stored row, carried over when the row is rewritten after a
	 * version change.
	 */
	private String extraData=null;
	
	/* Indicaciónes de estado */
	public boolean initialized=false;
	public boolean dbReady=false;							// Base abierta en (dispositivo o memoria extra)
	public boolean fileReady=false;			// Archivo de configuración encontrado en la memoria extra
	private boolean objectsLoaded=false;
	private boolean configLoaded=false;				// Configuración cargada correctamente
	private boolean syncDone=false;			// Sincronización con la dirección del archivo de configuraciones está lista
	private boolean fileError=false;
	public boolean checkedFlag=false;
	/**
	 * Previous RefVersApp found in the row; set only when it differs from refVersion.
	 */
	public int storedVersion=0;					// Versión antigua de la aplicación almacenada en la base
	private Handler handler;
	private Thread versionCheck;			// Hilo de verificación en curso, uno a la vez
	/**
	 * Volatile because the session callback clears it on another thread while syncLatestVersion
	 * polls it.
	 */
	volatile boolean waitingResponse=false;
	
	// Controlador para la base de datos
	public DatabaseWrapper db;						// Base de datos
	
	/** Referencia interna para ejecutar métodos de UIThreads */
	private Runnable refreshTask = new Runnable() {
	    public final void run() {
	    	refresh();
	    }
	};
	
	/**
	 * Se ejecuta en el hilo principal tras la sincronizacion con el servidor, para sobrescribir
	 */
	public void refresh(){
		
	}
	
	/**
	 * Inicalizar conexión con la base local, se necesita para poder conseguir información para cargar objetos generales
	 */
	private void initDatabase(){
		// Does nothing unless the constructor set initialized. The outcome is recorded in dbReady
		// or fileReady, and loadConfig reads from whichever is set, preferring the database.
		ErrorLogger.logDebug("IniBDGApps");
		if(initialized){
			try{
				if(activity!=null){			// Debe estar ligada a una actividad visible
					db=new DatabaseWrapper(activity.getApplicationContext(), appName);
				}else if(context!=null){
					db=new DatabaseWrapper(context, appName);
				}
				if(db!=null&&db.isOpen()==1){
					// Results per the branch comments: 0 first install, 2 upgrade, -1 error. Any
					// other value keeps the existing table.
					int verifiResultInt=db.verifyVersion(dbVersion);
					if(verifiResultInt==0){			// Instalacion por primera vez
						// Crear base de datos
						db.execCommand("CREATE TABLE BDGestorApps_ConfigApp ("+
			    			"Id_Apps INTEGER PRIMARY KEY AUTOINCREMENT, NombApp TEXT, VersApp TEXT, RefVersApp INTEGER, UltVersApp TEXT, VersBD INTEGER, FechaInstal TEXT, OpConfig TEXT, DatPubli TEXT, DatExtApp TEXT)");
						db.setDbVersion(dbVersion);
					}else if(verifiResultInt==2||verifiResultInt==-1){		// Actualizacion o version nueva (error)
						if(verifiResultInt==-1){			// Reabrir la base antes de crear la tabla de nuevo
							if(activity!=null){
								db=new DatabaseWrapper(activity.getApplicationContext(), appName);
							}else if(context!=null){
								db=new DatabaseWrapper(context, appName);
							}
						}
						// Crear base de datos
						db.execCommand("CREATE TABLE BDGestorApps_ConfigApp ("+
			    			"Id_Apps INTEGER PRIMARY KEY AUTOINCREMENT, NombApp TEXT, VersApp TEXT, RefVersApp INTEGER, UltVersApp TEXT, VersBD INTEGER, FechaInstal TEXT, OpConfig TEXT, DatPubli TEXT, DatExtApp TEXT)");
						db.setDbVersion(dbVersion);
						firstDbCreate=true;
					}
					dbReady=true;
				}else{
					dbReady=false;
				}
			} catch (Exception e) {
				dbReady=false;
				ErrorLogger.logDetail("Error_MyLibGestorApps_GestorApp:IniBDGApps 1", Log.getStackTraceString(e));
			}
	    	try{
	    		// The text file is only a fallback, tried when the database did not open and
	    		// external storage is present.
	    		if(!dbReady&&NetworkUtils.isSdCardPresent()){
		    		File configFile, configDirFile=new File(configDir);
	    			if(!configDirFile.isDirectory()){
		    			configDirFile.mkdirs();
	    			}
	    			// The file holds two brace blocks: first the ';'-joined defaults, then
	    			// AdManager's config string. loadConfig reads them in that order.
	    			configFile=new File(configDir+"/.config");
	    			if(!configFile.isFile()){
	    				try{
		    				configFile.createNewFile();
		    				String returnString="";
		    				if(configValues!=null){
			    				for(int i=0;i<configValues.length;i++){
			    					// Every value gets a trailing ';', e.g. {"a","b"} gives
			    					// "a;b;".
			    					returnString+=configValues[i]+";";
			    				}
		    				}
		    				FileUtils.writeText("{"+returnString+"}\n{"+AdManager.toConfigString()+"}", configFile, FileUtils.ENCODING_UTF8, FileUtils.enabled);
		    				fileReady=true;
	    				}catch (IOException e) {
	    					fileReady=false;
	    					fileError=true;
	    					ErrorLogger.logDetail("Error_MyLibGestorApps_GestorApp:IniBDGApps 2", Log.getStackTraceString(e));
	    				}
	    			}else{
	    				fileReady=true;
	    			}
	    		}
			}catch (Exception e) {
				fileReady=false;
				ErrorLogger.logDetail("Error_MyLibGestorApps_GestorApp:IniBDGApps 2", Log.getStackTraceString(e));
			}
		}
	}
	
	/**
	 * Cargar objetos generales (analytics, informacion del dispositivo, configuracion), se deben cargar en todos los constructores
	 */
	private void initObjects(){
		ErrorLogger.logDebug("IniCargaObjGA");
	    try{
			// Each object is built only while null, so checkStatus can rerun initObjects to retry
			// whichever one failed.
			if(analytics==null){
				try{
					if(activity!=null){
						analytics=new AnalyticsTracker(activity,appName,appVersion);
					}else if(context!=null){
						analytics=new AnalyticsTracker(context,appName,appVersion);
					}
				}catch(Exception e){
					analytics=null;
					ErrorLogger.logDetail("Error_MyLibGestorApps_GestorApp:IniSeguiAnalyApp", Log.getStackTraceString(e));
				}
			}
			if(deviceInfo==null){
				try{
					if(activity!=null){
						deviceInfo=new DeviceInfo(activity);
					}else if(context!=null){
						deviceInfo=new DeviceInfo(context);
					}
				}catch(Exception e){
					deviceInfo=null;
					ErrorLogger.logDetail("Error_MyLibGestorApps_GestorApp:IniDatDisp", Log.getStackTraceString(e));
				}
			}
			
			if(configStore==null){
				initConfigStore();
			}
	    	// objectsLoaded requires all three objects; checkStatus returns -3 until it is set.
	    	if(analytics!=null&&deviceInfo!=null&&configStore!=null){
	    		objectsLoaded=true;
	    		if(configValues!=null){
					for(int i=0;i<configValues.length;i++){
						// Seeds a default only when the default is non-empty and classifyNumber
						// returns -1 for the stored value. Values of any other class are left
						// untouched.
						if(!configValues[i].equals("")&&NumberClassifier.classifyNumber(configStore.getValue(configKeys[i]))==-1){
							configStore.putValue(configKeys[i], configValues[i]);	
						}
					}
				}else{
					// Without defaults the manager is marked uninitialized, so checkStatus returns
					// -1 from then on.
					initialized=false;
				}
	    	}else{
	    		objectsLoaded=false;
	    	}
	    }catch(Exception e){
			ErrorLogger.logDetail("Error_MyLibGestorApps_GestorApp:IniCargaObjGA", Log.getStackTraceString(e));
		}
	}
	
	/**
	 * (Debe estar ligada a una actividad visual) Constructor general usado en todas las aplicaciones generales
	 * 
	 * @param activity - Actividad que sera usada como referencia para el bloque de ejecución de algunos métodos de UIThreads
	 * @param params - Parametros de la aplicación, definen el comportamiento de esta
	 */
	public AppManager(Activity activity, AppSettings params){
		// Order matters: params first, then the database (needs appName, dbVersion, configDir),
		// then the objects (need configKeys and configValues).
		ErrorLogger.logDebug("GestorApp_Ini");
		try{
			this.activity=activity;
			ErrorLogger.logDebug("IniDat");
			try{							// (Dentro) de estos try se hace el control de errores para saber si la aplicacion fue correctamente inicializada
				// Informacion de la aplicacion, seccion de Iniciacion
				appName=params.appName;
				appVersion=params.appVersion;
				refVersion=params.refVersion;
				dbVersion=params.dbVersion;
				forceConfigSave=params.forceConfigSave;
				installDate=params.installDate;
				// Until the server answers, the latest version equals the running one, so
				// VersionCheckThread goes straight to sync.
				latestVersionInfo=refVersion+";"+installDate;
				
				// Configuraciones por defecto
				configKeys=params.configKeys;
				// Valores por defecto
				configValues=params.configValues;
				configDir=params.configDir;
				
				// Opciones para configuración:
				try{
					// Each decrypt block fails on its own and leaves its fields null without
					// stopping initialization. In the paired blocks, a failure on the first URL
					// leaves the second null too.
					adServerUrl=AppSettings.decrypt(params.cryptKey,params.adServerUrl);
				}catch(Exception e2){}
				adListPath=params.adListPath;
				adCacheFolder=params.adCacheFolder;
				cryptKey=params.cryptKey;
				try{
					primaryUrl=AppSettings.decrypt(params.cryptKey,params.primaryUrl);
					backupUrl=AppSettings.decrypt(params.cryptKey,params.backupUrl);
				}catch(Exception e){}
				try{
					errorServerUrl=AppSettings.decrypt(params.cryptKey,params.errorServerUrl);
					errorServerUrlAlt=AppSettings.decrypt(params.cryptKey,params.errorServerUrlAlt);					
				}catch(Exception e1){}
				initialized=true;
			}catch(Exception e){
				initialized=false;
				ErrorLogger.logDetail("Error_MyLibGestorApps_GestorApp:IniDat", Log.getStackTraceString(e));
			}
			initDatabase();
			initObjects();
		}catch(Exception e){
			ErrorLogger.logDetail("Error_MyLibGestorApps_GestorApp:GestorApp", Log.getStackTraceString(e));	
		}
		ErrorLogger.logDebug("GestorApp_Fin");
	}
	
	/**Cargar archivo de configuraciones de la aplicacion */
	private void initConfigStore(){
		try{
			configStore=new StoreAppConfig(appName,configKeys,configValues);
		}catch(Exception e){
			configStore=null;
			ErrorLogger.logDetail("Error_MyLibGestorApps_GestorApp:IniConfigUsuApp", Log.getStackTraceString(e));
		}
	}
	
	/** Carga las opciones de la aplicación desde la memoria extra o interna */
	private boolean loadConfig(){
		ErrorLogger.logDebug("ObtConfigGuardApp");
		if(dbReady){
			Cursor c=null;
			try{				// Leer base de datos
				c=db.queryRows("BDGestorApps_ConfigApp");
				if(c.getCount()==0||firstDbCreate){
					ErrorLogger.logDebug("ObtConfigGuardApp->IniPriVezBD");
					ContentValues nuevoRegistro=new ContentValues();
					nuevoRegistro.put("NombApp", appName);
					nuevoRegistro.put("VersApp", appVersion);
					nuevoRegistro.put("RefVersApp", refVersion);
					nuevoRegistro.put("UltVersApp", latestVersionInfo);
					nuevoRegistro.put("VersBD", dbVersion);
					nuevoRegistro.put("FechaInstal", installDate);
					nuevoRegistro.put("DatExtApp","");
					String returnString="";
					if(configStore!=null){
						returnString=configStore.toConfigString();
					}else{
						// With configStore null, this uses configValues directly. Null defaults
						// throw here and are caught, so no row is inserted.
						for(int i=0;i<configValues.length;i++){
							returnString+=configValues[i]+";";
						}
					}
					nuevoRegistro.put("OpConfig", returnString);
					nuevoRegistro.put("DatPubli", AdManager.toConfigString());
					db.insertRow("BDGestorApps_ConfigApp", nuevoRegistro);
					configLoaded=true;
					return true;
				}else if(c.getCount()>0){
					c.moveToPosition(0);
					// Columns are read by position, matching the CREATE TABLE order: 3 RefVersApp,
					// 4 UltVersApp, 7 OpConfig, 8 DatPubli, 9 DatExtApp.
					if(c.getLong(3)==refVersion){
						ErrorLogger.logDebug("ObtConfigGuardApp->BDAct");			// Version actualizada
						latestVersionInfo=c.getString(4);
						if(configStore!=null){
							// Options that fail to parse are replaced by the ';'-joined defaults.
							if(!configStore.loadFromString(c.getString(7))){
								String returnString="";
								for(int i=0;i<configValues.length;i++){
									returnString+=configValues[i]+";";
								}
								configStore.loadFromString(returnString);
							}
						}
						try{
							AdManager.parseConfig(c.getString(8));
						}catch(Exception e2){
							ErrorLogger.logDetail("Error_MyLibGestorApps_GestorApp:ObtOpConfigApp->CargarDatPubli", Log.getStackTraceString(e2));
						}
						try{
							extraData=c.getString(9);
						}catch(Exception e2){
							ErrorLogger.logDetail("Error_MyLibGestorApps_GestorApp:ObtOpConfigApp->CargarDatExt", Log.getStackTraceString(e2));
						}
						configLoaded=true;
						return true;
					}else{
						// Stored version differs: keep or reset the options, then rewrite the row
						// under the new version.
						ErrorLogger.logDebug("ObtConfigGuardApp->ActualizarBD");
						storedVersion=(int) c.getLong(3);
						if(configStore!=null){
							if(forceConfigSave||!configStore.loadFromString(c.getString(7))){
								String returnString="";
								for(int i=0;i<configValues.length;i++){
									returnString+=configValues[i]+";";
								}
								configStore.loadFromString(returnString);
							}
							try{
								AdManager.parseConfig(c.getString(8));
							}catch(Exception e2){
								ErrorLogger.logDetail("Error_MyLibGestorApps_GestorApp:ObtOpConfigApp->NuevaVers_CargarDatPubli", Log.getStackTraceString(e2));
							}
							try{
								extraData=c.getString(9);
							}catch(Exception e2){
								ErrorLogger.logDetail("Error_MyLibGestorApps_GestorApp:ObtOpConfigApp->NuevaVers_CargarDatExt", Log.getStackTraceString(e2));
							}
							ContentValues newRegister=new ContentValues();
							newRegister.put("NombApp", appName);
							newRegister.put("VersApp", appVersion);
							newRegister.put("RefVersApp", refVersion);
							newRegister.put("UltVersApp", latestVersionInfo);
							newRegister.put("FechaInstal", installDate);
							newRegister.put("OpConfig", configStore.toConfigString());
							newRegister.put("DatExtApp", extraData);
							// Filters on the old RefVersApp so the row moves to refVersion. Later
							// updates filter on refVersion and would match nothing if this were
							// skipped. VersBD and DatPubli are not rewritten.
							updateConfigRow(newRegister,(int) c.getLong(3));
							configLoaded=true;
							return true;
						}else{
							// Without configStore the row is left unchanged and checkStatus
							// retries on its next call.
							configLoaded=false;
						}
					}
				}
			}catch (Exception e) {
				ErrorLogger.logDetail("Error_MyLibGestorApps_GestorApp:ObtOpConfigApp 2", Log.getStackTraceString(e));
			}finally{
				if(c!=null){
					c.close();
				}
			}
		}else if(fileReady){			// Archivo de texto con información guardada
    		File configFile=new File(configDir+"/.config");
    		if(configFile.isFile()){
    			ErrorLogger.logDebug("ObtOpConfigApp->GuardBDArc");
    			String content="",returnString="",contentUpdPubli="";
    			int lengthTmp=(int) configFile.length();
    			try{
    				content=FileUtils.readText(configFile, lengthTmp, FileUtils.ENCODING_UTF8);
    				// The second search starts at the first '}', so the second brace pair is the
    				// ad config.
    				int indexStart=content.indexOf("{"),indexFinal=content.indexOf("}");
        			if(indexStart!=-1&&indexFinal!=-1){
        				if(indexStart<indexFinal){
        					returnString=content.substring(indexStart+1,indexFinal);
        				}
        			}
        			indexStart=content.indexOf("{",indexFinal);
    				indexFinal=content.indexOf("}", indexStart);
        			if(indexStart!=-1&&indexFinal!=-1){
        				if(indexStart<indexFinal){
        					contentUpdPubli=content.substring(indexStart+1,indexFinal);
        				}
        			}
    			}catch(Exception e2){
    				ErrorLogger.logDetail("Error_MyLibGestorApps_GestorApp:ObtOpConfigApp 3", Log.getStackTraceString(e2));
    			}
    			try{
    				if(configStore!=null){
        				if(!configStore.loadFromString(returnString)){
        					String returnString2="";
        					for(int i=0;i<configValues.length;i++){
        						returnString2+=configValues[i]+";";
        					}
        					configStore.loadFromString(returnString2);
        				}
    				}
    				try{
    					AdManager.parseConfig(contentUpdPubli);
    				}catch(Exception e2){
						ErrorLogger.logDetail("Error_MyLibGestorApps_GestorApp:ObtOpConfigApp 4", Log.getStackTraceString(e2));
					}
    			}catch(Exception e2){
    				e2.printStackTrace();
    			}
    			// Reported as loaded even when parsing failed; configStore then holds the
    			// defaults.
    			configLoaded=true;
    			return true;
    		}
		}
		configLoaded=false;
		return false;
	}
	
	/**
	 * Comprobar estado de la aplicación, puede activar algunas operaciones, si funciona debe retornar 1
	 */
	public final int checkStatus(){
		// Returns 1 when ready, -1 when not initialized, -2 when no store opened (retries
		// initDatabase), -3 when objects are missing (retries initObjects), -10 on exception.
		// Meant to be called repeatedly, with each call retrying the failed step.
		ErrorLogger.logDebug("CheckGApp");
		try{
			if(initialized){
				if(dbReady||fileReady){
					if(objectsLoaded){
						if(!configLoaded){
							if(loadConfig()){
								// ValorarApp counter, adjusted only on the call that first loads
								// the config. 0 disables it. A positive value counts launches
								// upward. A negative value counts postponements downward and
								// restarts at 1 once it reaches -100.
								if(Integer.valueOf(configStore.getValue("ValorarApp"))!=0){
									if(Integer.valueOf(configStore.getValue("ValorarApp"))>0){
										ErrorLogger.logDebug("AumentarConfPuntuaApp");
										try{
											if(configStore!=null){
												configStore.putValue("ValorarApp",String.valueOf(Integer.valueOf(configStore.getValue("ValorarApp"))+1));
												saveConfig();
											}else{
												initConfigStore();
											}
										}catch (Exception e) {
											ErrorLogger.logDetail("Error_MyLibGestorApps_GestorApp:AumentarConfPuntuaApp", Log.getStackTraceString(e));
										}
									}else if(Integer.valueOf(configStore.getValue("ValorarApp"))<0){
										ErrorLogger.logDebug("ReducirConfPuntuaApp");
										try{
											if(configStore!=null){
												if(Integer.valueOf(configStore.getValue("ValorarApp"))<=-100){
													configStore.putValue("ValorarApp","1");	// Tras 100 aplazamientos, reiniciar el contador para volver a mostrar la ventana
												}else{
													configStore.putValue("ValorarApp",String.valueOf(Integer.valueOf(configStore.getValue("ValorarApp"))-1));
												}
												saveConfig();
											}else{
												initConfigStore();
											}
										}catch (Exception e) {
											ErrorLogger.logDetail("Error_MyLibGestorApps_GestorApp:ReducirConfPuntuaApp", Log.getStackTraceString(e));
										}
									}
								}
							}
						}
						// Keeps starting a check on each call until a server answer sets syncDone.
						if(configLoaded&&!syncDone){
							try{
					    		if(handler==null){
					        		// Created on the calling thread, which needs a Looper;
					        		// refresh() later runs there.
					        		handler=new Handler();
					    		}
							}catch(Exception e) {
								ErrorLogger.logDetail("Error_MyLibG_MLG_Click:HResul_EfecClickTimeReal", Log.getStackTraceString(e));
							}
							try{
								// Verificar la última versión en un hilo secundario, si no hay uno en curso
								if(versionCheck==null||!versionCheck.isAlive()){
									versionCheck=new VersionCheckThread(this);
									versionCheck.start();
								}
							}catch(Exception e){
								ErrorLogger.logDetail("Error_MyLibGestorApps_GestorApp:HVerifExActUltVersApp", Log.getStackTraceString(e));
							}
						}
						return 1;
					}else{
						initObjects();
						return -3;
					}
				}else{
					initDatabase();
					return -2;
				}
			}else{
				return -1;
			}
		}catch(Exception e){
			ErrorLogger.logDetail("Error_MyLibGestorApps_GestorApp:CheckGApp", Log.getStackTraceString(e));
		}
		return -10;
	}
	
	/*------------------------------------------------------------ FUNCIONES EXTRAS ------------------------------------------------------------*/
	/* Usar siempre puntero de Seguimiento */
	/**
	 * Enviar evento de información general al seguimiento Analytics
	 * 
	 * @param message - Mensaje para el evento
	 */
	public final void logAnalyticsEvent(String message){
		if(analytics!=null){
			try{
				analytics.analytics.logEvent(message, null);
			}catch(Exception e){
				ErrorLogger.logDetail("Error_SeguiAnalytics_GestorApp:InfoSeguiAnalytics", Log.getStackTraceString(e));
			}
		}
	}
	
	/**Actualizar datos del usuario en la base local */
	public final boolean updateConfigRow(ContentValues newRegister, int filter){
		// The filter is a RefVersApp value. True means the update ran without exception, not that
		// a row changed; false whenever the database is not open.
		ErrorLogger.logDebug("ActBD_Ini");
		try{
			if(dbReady){
				try{
					//Actualizar registro
					db.updateRows("BDGestorApps_ConfigApp", newRegister,"RefVersApp='"+filter+"'");
					ErrorLogger.logDebug("ActBD_Fin(True)");
					return true;
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}catch(Exception e){
			ErrorLogger.logDetail("Error_MyLibGestorApps_GestorApp:ActBD", Log.getStackTraceString(e));
		}
		ErrorLogger.logDebug("ActBD_Fin(False)");
		return false;
	}
	
	/**Condición para mostrar la ventana de valorar la aplicación (Debe ejecutarse solo en el OnStart y OnResume, principal de la aplicación) */
	public final boolean shouldShowRatingDialog(){
		// Shows the dialog at counter values 7 and 14, and above 21. Above 21 the counter is
		// switched to -1, e.g. 22 shows once and stores -1, and checkStatus then counts it down.
		ErrorLogger.logDebug("MostrarVentAutoValorarApp");
		try{
			if(dbReady||fileReady){
				if(configStore!=null){
					if(Integer.valueOf(configStore.getValue("ValorarApp"))==7||Integer.valueOf(configStore.getValue("ValorarApp"))==14||Integer.valueOf(configStore.getValue("ValorarApp"))>21){
						if(Integer.valueOf(configStore.getValue("ValorarApp"))>21){
							configStore.putValue("ValorarApp","-1");
							saveConfig();
						}
						ErrorLogger.logDebug("MostrarVentAutoValorarApp_Fin(True)");
						return true;
					}
				}
			}
		}catch(Exception e){
			ErrorLogger.logDetail("Error_MyLibGestorApps_GestorApp:MostrarVentAutoValorarApp", Log.getStackTraceString(e));
		}
		ErrorLogger.logDebug("MostrarVentAutoValorarApp_Fin(False)");
		return false;
	}
	
	/**Guarda en la base la configuración actual del usuario */
	public final void saveConfig(){
		// Writes only OpConfig of the row for refVersion. With only the text file available,
		// nothing is written.
		ErrorLogger.logDebug("ActBD_ConfApp");
		try{
			if(configStore!=null){
				ContentValues newRegister=new ContentValues();
				newRegister.put("OpConfig", configStore.toConfigString());
				updateConfigRow(newRegister,refVersion);
			}else{
				initConfigStore();
			}
		}catch(Exception e){
			ErrorLogger.logDetail("Error_MyLibGestorApps_GestorApp:ActBD_ConfApp", Log.getStackTraceString(e));
		}
	}

	// Trabaja en thread secundario
	final void syncLatestVersion(){
		// Runs on VersionCheckThread and blocks while polling about every 333 ms. Asks the primary
		// URL, then the backup if the primary gave no usable answer.
		ErrorLogger.logDebug("SincroServUltVersApp");
		final String[] keys={"UltVersApp","FechaUltVersApp","ConfigPubli","ConfigInfoError"};
		String[] values={"","","",""};
		try{
			if((activity!=null&&NetworkUtils.isConnected(activity))||(context!=null&&NetworkUtils.isConnected(context))){
				// A non-null URL shorter than 7 characters throws in substring and ends the sync
				// through the outer catch.
				if(!(primaryUrl==null||primaryUrl.equals(""))&&primaryUrl.substring(0, 7).equals("http://")||!(backupUrl==null||backupUrl.equals(""))&&backupUrl.substring(0, 7).equals("http://")){
	                String[] headerNames={"Host","Connection","Accept-Encoding"};
	                String[] headerValues={"","keep-alive","gzip, deflate"};
					HttpSession session=new HttpSession(){
						@Override
						public final void onStatusChanged(int iStatus) {
			    			try{
			    				switch(iStatus){
			    					case 5:
			    						waitingResponse=false;
					    				break;
					    				default:
							    			if(iStatus<0){
							    				waitingResponse=false;
							    			}
			    				}
			    			}catch(Exception e){
			    				ErrorLogger.logDetail("Error_SeguiInfoApp:EnvInfoServErrores->ListenerSSHTTP", Log.getStackTraceString(e));
			    			}
						}
					};
					session.setSocketTimeout(10);
					session.setWaitTimeout(10);
					// Each url is asked only when set; the flag is raised before sending, so a quick answer cannot be overwritten.
					if(primaryUrl!=null&&primaryUrl.startsWith("http://")){
						// The Host header and request base are the URL up to the end of its first
						// ".one". The rest, plus appName and ".php", forms the path.
						headerValues[0]=UrlResolver.stripScheme(primaryUrl.substring(0, primaryUrl.indexOf(".one")+4));
						waitingResponse=true;
						session.sendRequest(primaryUrl.substring(0, primaryUrl.indexOf(".one")+4),primaryUrl.substring(primaryUrl.indexOf(".one")+4)+appName+".php", HttpSession.METHOD_GET, headerNames, headerValues);
						while(waitingResponse){
							SystemClock.sleep(1000/3);
						}
					}
					// Intentionally empty: status 5 with non-empty text not starting with '-'
					// counts as usable, so the backup is skipped.
					if(session.status==5&&!(session.getResponseText()==null||session.getResponseText().equals(""))&&!(session.getResponseText().length()>0&&session.getResponseText().substring(0, 1).equals("-"))){
					}else if(backupUrl!=null&&backupUrl.startsWith("http://")){
						headerValues[0]=UrlResolver.stripScheme(backupUrl.substring(0, backupUrl.indexOf(".one")+4));
						// The session sends only from its ready state (1), so it is put back there first.
						session.status=1;
						waitingResponse=true;
						session.sendRequest(backupUrl.substring(0, backupUrl.indexOf(".one")+4),backupUrl.substring(backupUrl.indexOf(".one")+4)+appName+".php", HttpSession.METHOD_GET, headerNames, headerValues);
						while(waitingResponse){
							SystemClock.sleep(1000/3);
						}
					}
					String responseText=session.getResponseText();
					// A leading '-' marks an error answer and leaves all settings unchanged.
					if(responseText!=null&&responseText.length()>0&&!responseText.substring(0, 1).equals("-")){
		            	try{
		            		configStore.syncConnection=true;
							XmlRecordList readSet=new XmlRecordList(cryptKey, keys);		// Se procesa el contenido XML a un conjunto de resultados y se crea una lista con estos
				            readSet.parseXml(responseText);
				            HashMap<String, String>[] responseArray=readSet.rows;
							if(responseArray!=null&&responseArray.length>0){
								try{
									// Only the first parsed row is used.
									values[0]=responseArray[0].get(keys[0]);
								}catch(Exception e){
									values[0]="";
									ErrorLogger.logDetail("Error_MyLibGestorApps_GestorApp:SincroServUltVersApp 1",Log.getStackTraceString(e));
								}
								try{
									values[1]=responseArray[0].get(keys[1]);
								}catch(Exception e){
									values[1]="";
									ErrorLogger.logDetail("Error_MyLibGestorApps_GestorApp:SincroServUltVersApp 2",Log.getStackTraceString(e));
								}
								try{
									values[2]=responseArray[0].get(keys[2]);
								}catch(Exception e){
									values[2]="";
									ErrorLogger.logDetail("Error_MyLibGestorApps_GestorApp:SincroServUltVersApp 3",Log.getStackTraceString(e));
								}
								try{
									values[3]=responseArray[0].get(keys[3]);
								}catch(Exception e){
									values[3]="";
									ErrorLogger.logDetail("Error_MyLibGestorApps_GestorApp:SincroServUltVersApp 4",Log.getStackTraceString(e));
								}
							}
							if(values[0]!=null&&!values[0].equals("")){
								if(NumberClassifier.classifyNumber(values[0])==1){
									// Stored only when the server reports a higher integer than
									// refVersion. values[1] is the date part that
									// VersionCheckThread later splits.
									if(refVersion<Integer.valueOf(values[0])){
										latestVersionInfo=values[0]+";"+values[1];
										ErrorLogger.logDebug("ActBD_UltVersApp");
										try{
											ContentValues newRegister=new ContentValues();
											newRegister.put("UltVersApp", latestVersionInfo);
											updateConfigRow(newRegister,refVersion);
										}catch(Exception e){
											ErrorLogger.logDetail("Error_MyLibGestorApps_GestorApp:ActBD_UltVersApp", Log.getStackTraceString(e));
										}
									}
								}
							}
							if(values[2]!=null&&!values[2].equals("")){
								// Fields by position: mode, time limit, weight limit, block
								// config. Each is applied on its own, so a bad field skips only
								// itself.
								String[] values2=values[2].split(";");
								if(values2.length>0){
									try{
										AdManager.setAdMode(Integer.valueOf(values2[0]));
									}catch(Exception e){
										ErrorLogger.logDetail("Error_MyLibGestorApps_GestorApp:SincroServUltVersApp 6",Log.getStackTraceString(e));
									}
								}
								if(values2.length>=2){
									try{
										AdManager.setTimeLimit(Integer.valueOf(values2[1]));
									}catch(Exception e){
										ErrorLogger.logDetail("Error_MyLibGestorApps_GestorApp:SincroServUltVersApp 7",Log.getStackTraceString(e));
									}
								}
								if(values2.length>=3){
									try{
										AdManager.setWeightLimit(Integer.valueOf(values2[2]));
									}catch(Exception e){
										ErrorLogger.logDetail("Error_MyLibGestorApps_GestorApp:SincroServUltVersApp 8",Log.getStackTraceString(e));
									}
								}
								if(values2.length>=4){
									try{
										AdManager.parseBlockConfig(values2[3]);
									}catch(Exception e){
										ErrorLogger.logDetail("Error_MyLibGestorApps_GestorApp:SincroServUltVersApp 9",Log.getStackTraceString(e));
									}
								}
							}
							// Any value other than "true" disables sending; an empty value leaves
							// it as it was.
							if(values[3]!=null&&!values[3].equals("")){
								if(values[3].equals("false")){
									ErrorLogger.setSendEnabled(false);
								}else if(values[3].equals("true")){
									ErrorLogger.setSendEnabled(true);
								}else{
									ErrorLogger.setSendEnabled(false);
								}
							}
			            	// Set even when the answer held no known fields; it stops checkStatus
			            	// from starting more checks.
			            	syncDone=true;
							handler.post(refreshTask);
	            		}catch(Exception e){
	            			ErrorLogger.logDetail("Error_MyLibGestorApps_GestorApp:SincroServUltVersApp_respServXml",Log.getStackTraceString(e));
	            		}
					}
				}
			}
		}catch(Exception e){
			ErrorLogger.logDetail("Error_MyLibGestorApps_GestorApp:SincroServUltVersApp", Log.getStackTraceString(e));
		}
	}
}
