package theteacher.memorygame;

import android.os.SystemClock;
import android.util.Log;

import app.data.StringList;
import app.data.StringMap;
import app.image.FileUtils;
import app.log.ErrorLogger;
import app.net.FileDownloader;
import app.arrays.ByteArrays;

import java.io.File;
import java.io.IOException;

/**
 * Loads the game's configuration files and the images and audio files the game uses.
 * Before the game runs, this class decides which images and which audio files are included
 * in each object variant (element/variant) to be used in this game.
 */
public final class GameElementLoader {
	
	private String languageCode = "en";               // Language code requested for the game.
	private int languageIndex = 0;                    // Identifier number of the selected game language.
	private int selectedUserIndex = 0;	              // Which user element (element/variant) is used.
	
	volatile boolean downloading = false;             // If downloading is still in progress.
	String serverUrl = "";                            // IP address or Internet address of the server.
	String remoteDir = "";                            // Location of remote files.
	String configFileName = "";                       // Game configuration file.
	String localDir = "";							  // Game's folder (language-general) on phone.

	private boolean loaded = false;                   // If the resources have been successfully loaded.
	private int configVersion = 0;                    // Configuration file version.
	
	private StringList languages;                     // List of languages this game supports
	private StringList[] languageElementNames;        // Full names of each element/variant in each language.
	private StringList[] languageNomenclatures;       // Nomenclature of each appropriate element/variant.

	/**
	 * 	The following five lists describe each object used in the currently loaded user element.
	 */
	private StringList elementIds;
	private StringList elementVariants;
	private StringList images;
	private StringList audioFiles;
	private StringMap imageRefs;                      // Maps ref images to the archive they are in.

	/** No parameter build. */
	public GameElementLoader() { }
	
	/**
	 * Public constructor with parameter to set the language code.
	 * @param language Language code with which the game is started.
	 */
	public GameElementLoader(String language) {
		languageCode = language;
	}
	
	/**
	 * Loads game elements from files in the local folder with the given nomenclature.
	 */
	private boolean loadElements(String elementPath, String nomencatureAct, String fileName) {
		try {
			// Each entry has the form [id or id#variant:image:audio], and the file is read from
			// the nomenclature's subfolder, for example localDir/xx/config_xx.
			File objFile = new File(elementPath + "/" + nomencatureAct + "/" + fileName);
			
			if (objFile.exists()) {
				// The lists are rebuilt only when the file exists. If it is missing, the previous
				// lists stay and the method returns false.
				elementIds = new StringList();
				elementVariants = new StringList();
				images = new StringList();
				audioFiles = new StringList();
				imageRefs = new StringMap();
				
				String data = FileUtils.readText(objFile, (int)objFile.length(), FileUtils.ENCODING_UTF8);
				
				int Afic, V;
				boolean fin = false;
				int i0 = 0;
				while (!fin) {
					Afic = data.indexOf('[', i0);
					
					if(Afic >= 0) {
						// The closing bracket is searched from i0, the end of the previous entry,
						// so this relies on entries appearing as consecutive [ ... ] pairs.
						V = data.indexOf(']', i0);
						String lineCur = data.substring(Afic + 1, V); // Elimina corchetes de la posición 'Afic' a la 'V'
						String[] ComM = lineCur.split(":");
						
						// Se añade el código del elemento a la lista.
						if(ComM[0].indexOf('#') > 0) { // El elemento tiene variantes.
							String[] codName = ComM[0].split("#");
							elementIds.addElement(codName[0]);
							elementVariants.addElement(codName[1]);
						}
						else { // El elemento NO tiene variantes.
							elementIds.addElement(ComM[0]);
						}
						
						// Se añade el nombre del archivo de imagen a la lista.
						if(ComM[1].charAt(0) == 'g' && ComM[1].charAt(1) == 'n') { // El nombre del archivo empieza con 'gn'.
							String imgFic = ComM[1].substring(2); // Elimina las primeras 2 letras.
							images.addElement(elementPath + "/Generic/Img/" + imgFic);
							
							File imgF = new File(elementPath + "/Generic/Img/" + imgFic);
							if (!imgF.exists() || imgF.length() == 0) {
								downloadFile("Generic/Img/" + imgFic);
							}
						}
						else if(ComM[1].charAt(0) == 'n' && ComM[1].charAt(1) == 'd') { // El nombre del archivo empieza con 'nd'.
							images.addElement(ComM[1].substring(2)); // Elimina los primeros dos caracteres
						}
						else if(ComM[1].charAt(0) == 'r' && ComM[1].charAt(1) == 'e' && ComM[1].charAt(2) == 'f') { // El nombre del archivo empieza con 'ref'.
							String imgFic = ComM[1].substring(3); // Elimina los tres primeras letras.

							int iPunto = imgFic.lastIndexOf('.');
							int iGuioB = imgFic.indexOf('_');
							
							// A ref name without a '.' adds nothing to images. That leaves images
							// one entry shorter than elementIds and audioFiles.
							if(iPunto > 0) { // Si el archivo tiene extensión.
								// With '_' the image is variant-specific and lives in the
								// nomenclature folder. For example, "ref" + "cat_2.png" gives the
								// key "cat".
								if(iGuioB > 0) {
									String key = imgFic.substring(0, iGuioB);
									images.addElement(key);
									imageRefs.putValue(key, elementPath + "/" + nomencatureAct + "/Img/" + imgFic);
									
									File imgF = new File(elementPath + "/" + nomencatureAct + "/Img/" + imgFic);
									if (!imgF.exists() || imgF.length() == 0) {
										downloadFile(nomencatureAct + "/Img/" + imgFic);
									}
								}
								else { // Si el nombre de la imagen NO incluye variante.
									// Without '_' the image is shared. For example, "cat.png"
									// gives the key "cat" and the path Generic/Img/cat.png.
									String key = imgFic.substring(0, iPunto); // Elimina la extensión.
									images.addElement(key);
									imageRefs.putValue(key, elementPath + "/Generic/Img/" + imgFic);
									
									File imgF = new File(elementPath + "/Generic/Img/" + imgFic);
									if (!imgF.exists() || imgF.length() == 0) {
										downloadFile("/Generic/Img/" + imgFic);
									}
								}
							}
						}
						else { // No tiene ninguna marca.
							// With no prefix, the image lives in the nomenclature's own Img
							// folder.
							images.addElement(elementPath + "/" + nomencatureAct + "/Img/" + ComM[1]);
							
							File imgF = new File(elementPath + "/" + nomencatureAct + "/Img/" + ComM[1]);
							if (!imgF.exists() || imgF.length() == 0) {
								downloadFile(nomencatureAct + "/Img/" + ComM[1]);
							}
						}
						
						// Se añade el nombre del archivo de audio a la lista.
						audioFiles.addElement(elementPath + "/" + nomencatureAct + "/Audio/" + ComM[2]);
						
						File audF = new File(elementPath + "/" + nomencatureAct + "/Audio/" + ComM[2]);
						// A file of zero length is treated as missing and fetched again. Downloads
						// here do not block, so loading can finish before every file has arrived.
						if (!audF.exists() || audF.length() == 0) {
							downloadFile(nomencatureAct + "/Audio/" + ComM[2]);
						}
						
						// Continue after this entry's ']'. Parsing ends when no further '[' is
						// found.
						i0 = V + 1;
					}
					else {
						fin = true;
					}
				}
				return true;
			}
		}
		catch (Exception ex) {
			ErrorLogger.logSendError("Error_GestCargElemJuego:CargarElemSelec", Log.getStackTraceString(ex));
		}
		return false;
	}
	
	/** Returns whether the given relative location resolves to a place inside the local folder. */
	private boolean isInsideLocalDir(String localizacFichR) throws IOException {
		// Canonical paths resolve ".." and links. The trailing separator stops a sibling such as
		// "<localDir>x" from passing the prefix check.
		String basePath = new File(localDir + "/").getCanonicalPath();
		if (!basePath.endsWith(File.separator)) {
			basePath += File.separator;
		}
		String targetPath = new File(localDir + "/" + localizacFichR).getCanonicalPath();
		return targetPath.startsWith(basePath);
	}
	
	/** Downloads a file */
	private void downloadFile(String localizacFichR) {
		try {
			// Paths that resolve outside localDir are ignored without logging.
			if (!isInsideLocalDir(localizacFichR)) {
				return;
			}
			// Fire and forget. It leaves downloading alone, so it cannot end a blocking wait for
			// another file.
			new FileDownloader().downloadFile(serverUrl, remoteDir+"/"+localizacFichR, localDir, localizacFichR);
		}
		catch (Exception ex) {
			ErrorLogger.logSendError("Error_GestCargElemJuego:DescFConfigJuego", Log.getStackTraceString(ex));
		}
	}
	
	/** Downloads a configuration file and waits until the download ends */
	private void downloadFileAndWait(String localizacFichR) {
		try {
			if (!isInsideLocalDir(localizacFichR)) {
				return;
			}
			FileDownloader downloader = 
				new FileDownloader() {
					@Override
					public final void notifyStatus(int _status)
					{
						// Status 5 or any negative status ends the wait, so a failed download also
						// releases it.
						if(_status == 5 || _status < 0)
						{
							GameElementLoader.this.downloading = false;
						}
					}
				};

			// The flag is set before the download starts, so a status that arrives quickly cannot
			// be overwritten afterwards.
			downloading = true;
			
			downloader.downloadFile(serverUrl, remoteDir+"/"+localizacFichR, localDir, localizacFichR);
			
			// Blocks the calling thread until a final status arrives. If none ever comes, this
			// loop does not end.
			while (downloading) {
				SystemClock.sleep(333); //wait a third of a second and test again
			}
		}
		catch (Exception ex) {
			ErrorLogger.logSendError("Error_GestCargElemJuego:EspDescFConfigJuego", Log.getStackTraceString(ex));
		}
	}

	/** Loads the configuration file with the character set UTF-8 */
	private boolean loadConfig(String configPath) {
		try {
			File conFile = new File(configPath);
			if (conFile.exists()) {
				languages = new StringList();
				// The arrays start with room for 3 languages and grow in steps further down.
				languageElementNames = new StringList[3];
				languageNomenclatures = new StringList[3];
				
				String content = FileUtils.readText(configPath,(int)conFile.length(),FileUtils.ENCODING_UTF8);
				
				// The version is the text between the first character and the first ';'.
				configVersion = Integer.valueOf(content.substring(1, content.indexOf(';')));
				
				int Afic, Af, V, pComa;
				boolean fin = false;
				int i0 = 0;
				while (!fin) {
					Afic = content.indexOf('[', i0);
					
					// A '[' at index 0 also ends parsing, because the version header must come
					// first.
					if(Afic > 0) {
						// (Re)Dimensionar las listas que contendrán los
						// nombres de los idiomas y de los usuarios.
						if(languages.size >= languageElementNames.length) {
							if(languages.size < 10) {
								languageElementNames = ByteArrays.resize(languageElementNames,
																	languageElementNames.length + 3);
								languageNomenclatures = ByteArrays.resize(languageNomenclatures,
																	  languageNomenclatures.length + 3);
							}
							else if(languages.size < 50) {
								languageElementNames = ByteArrays.resize(languageElementNames,
																	languageElementNames.length + 10);
								languageNomenclatures = ByteArrays.resize(languageNomenclatures,
																	languageNomenclatures.length + 10);
							}
							else if(languages.size < 100) {
								languageElementNames = ByteArrays.resize(languageElementNames,
																	languageElementNames.length + 25);
								languageNomenclatures = ByteArrays.resize(languageNomenclatures,
																	languageNomenclatures.length + 25);
							}
							else if(languages.size < 1000) {
								languageElementNames = ByteArrays.resize(languageElementNames,
																	languageElementNames.length + 100);
								languageNomenclatures = ByteArrays.resize(languageNomenclatures,
																	languageNomenclatures.length + 100);
							}
							else if(languages.size >= 1000) {
								languageElementNames = ByteArrays.resize(languageElementNames,
																	languageElementNames.length + 300);
								languageNomenclatures = ByteArrays.resize(languageNomenclatures,
																	languageNomenclatures.length + 300);
							}
						}
						Af = content.indexOf(']', i0);
						pComa = content.indexOf(";", i0);
						
						// The language code is the text two characters after the ';' up to '['.
						// This skips the ';' and one separator character.
						languages.addElement(content.substring(pComa + 2, Afic));
						
						languageElementNames[languages.size - 1] = new StringList();
						languageNomenclatures[languages.size - 1] = new StringList();
						
						languageElementNames[languages.size - 1].setElements(
							content.substring(Afic + 1, Af).split(","));
						
						// After the element names in [ ], the nomenclatures follow in { }. Parsing
						// resumes after the '}'.
						V = content.indexOf('{', i0);
						int Fv = content.indexOf('}', i0);
						
						languageNomenclatures[languages.size - 1].setElements(
							content.substring(V + 1, Fv).split(","));
						
						i0 = Fv + 1;
					}
					else {
						fin = true;
					}
				}
				// Ajustar las listas al número de idiomas leídos.
				languageElementNames = ByteArrays.resize(languageElementNames, languages.size);
				languageNomenclatures = ByteArrays.resize(languageNomenclatures, languages.size);
				
				// Ajustar el idioma solicitado por el usuario.
				String codLng = languageCode;
				try {
					int indiceIdio = languages.indexOfElement(codLng);
					if(indiceIdio != -1) {
						languageIndex = indiceIdio;
					} else {
						// If "en" is also absent, languageIndex becomes -1 and later lookups fail
						// inside their own try blocks.
						languageIndex = languages.indexOfElement("en"); // No hay en ese idioma, así que se carga uno por defecto.
						codLng = "en";
					}
					languageCode = codLng;
				}
				catch (Exception ex2) {
					ErrorLogger.logSendError("Error_GestCargElemJuego:CambIdioApp", Log.getStackTraceString(ex2));
				}
				// Selects the nomenclature equal to the language code. If there is none, the
				// current user index is kept.
				selectUserByName(languageCode);
				
				return true;
			}
		}
		catch (Exception ex) {
			ErrorLogger.logSendError("Error_GestCargElemJuego:CargarConfig", Log.getStackTraceString(ex));
		}
		return false;
	}
	
	/** Loads the game's config file, downloading it first if needed. */
	private boolean fetchAndLoadConfig() {
		try {
			String configPath;
			// Lo primero es obtener el archivo de configuración del juego.
			File fCfg = new File(localDir + "/" + configFileName);
			if (fCfg.exists() && fCfg.length() > 0) {
				configPath = localDir + "/" + configFileName;
			}
			else {
				// After the wait, the file is loaded whether or not the download succeeded.
				// loadConfig returns false if the file is still missing.
				downloadFileAndWait(configFileName);
				configPath = localDir + "/" + configFileName;
			}
			return loadConfig(configPath);
		}
		catch (Exception ex) {
			ErrorLogger.logSendError("Error_GestCargElemJuego:ObtConfigIdioJuego", Log.getStackTraceString(ex));
		}
		return false;
	}
	
	/** Selects a user using its string key */
	private boolean selectUserByName(String user) {
		try {
			// Seleccionar el usuario solicitado, si éste existe.
			int userIndex = languageNomenclatures[languageIndex].indexOfElement(user);
			if(userIndex != -1) {
				selectedUserIndex = userIndex;
				return true;
			}
			// Si el usuario solicitado no existe, se deja el que está seleccionado.
		}
		catch (Exception ex2) {
			ErrorLogger.logSendError("Error_GestCargElemJuego:CambIdioSelecUsuAct(String)", Log.getStackTraceString(ex2));
		}
		return false;
	}
	
	/**
	 * With the user element previously selected, now we download all its images and audio files.
	 */
	private boolean loadSelectedElementConfig() {
		try {
			// Uses the same file name pattern as loadElements expects: configFileName + "_" +
			// nomenclature inside the nomenclature folder.
			String nomencatureAct = languageNomenclatures[languageIndex].getElement(selectedUserIndex);
			// Cargar la lista de elementos del juego.
			File objFile = new File(localDir + "/" + nomencatureAct + "/" + configFileName + "_" + nomencatureAct);
			if (objFile.exists() && objFile.length() > 0) {
				return loadElements(localDir, nomencatureAct, configFileName + "_" + nomencatureAct);
			}
			else {
				downloadFileAndWait(nomencatureAct + "/" + configFileName + "_" + nomencatureAct);
				return loadElements(localDir, nomencatureAct, configFileName + "_" + nomencatureAct);
			}
		}
		catch (Exception ex) {
			ErrorLogger.logSendError("Error_GestCargElemJuego:ObtConfigElemJuego", Log.getStackTraceString(ex));
		}
		return false;
	}
	
	/**
	 * Returns the route and name of the reference image with the given key
	 * @param key The string key which the image to load is associated with.
	 * @return the route and filename of the image.
	 */
	public final String getImage(String key) {
		// Only keys from 'ref' entries are present here.
		return imageRefs.getValue(key);
	}
	
	/**
	 * Initiates the loading of the game elements (config, element files and resources)
	 * and stores the necessary information to run the game.
	 * @return True only if the initialization it was successful (files loaded).
	 */
	public final boolean loadGameElements() {
		try {
			// The element file can only be located after the config has set languageIndex and
			// selectedUserIndex.
			if (fetchAndLoadConfig()) {
				return loadSelectedElementConfig();
			}
		}
		catch (Exception ex) {
			ErrorLogger.logSendError("Error_GestCargElemJuego:IniCargElemJuego", Log.getStackTraceString(ex));
		}
		return false;
	}
	
	/**
	 * Reloads the elements of the given user after clearing the old ones, downloading what is needed.
	 */
	public final boolean reloadSelectedUserElement(int user) {
		try {
			// Se borran las listas del usuario anterior.
			if(elementIds != null) {
				elementIds.clear();
			}
			if(elementVariants != null) {
				elementVariants.clear();
			}
			if(images != null) {
				images.clear();
			}
			if(audioFiles != null) {
				audioFiles.clear();
			}
			if(imageRefs != null) {
				imageRefs.keyOrder.clear();
				imageRefs.values.clear();
			}
			
			// Cargar las lista de elementos con los nuevos usuarios.
			String nomencatureAct = languageNomenclatures[languageIndex].getElement(user);
			File objFile = new File(localDir + "/" + nomencatureAct + "/" + configFileName + "_" + nomencatureAct);
			
			if (objFile.exists() && objFile.length() > 0) {
				return loadElements(localDir, nomencatureAct, configFileName + "_" + nomencatureAct);
			}
			else {
				downloadFileAndWait(nomencatureAct + "/" + configFileName + "_" + nomencatureAct);
				
				return loadElements(localDir, nomencatureAct, configFileName + "_" + nomencatureAct);
			}
		}
		catch (Exception ex) {
			ErrorLogger.logSendError("Error_GestCargElemJuego:reCargElemSelecUsu", Log.getStackTraceString(ex));
		}
		return false;
	}
	
	/**
	 * Returns the number of users in the language selected for use.
	 */
	public final int getUserCount() {
		try {
			// Counts the element names of the selected language. Returns 0 if the config is not
			// loaded.
			return languageElementNames[languageIndex].size;
		}
		catch (Exception ex) {
			ErrorLogger.logSendError("Error_GestCargElemJuego:ObtNumIdioSelecUsu", Log.getStackTraceString(ex));
		}
		return 0;
	}
	
	/**
	 * Returns the name of the requested user in the language selected for use.
	 */
	public final String getUserName(int user) {
		try {
			if(user >= 0 && user < languageElementNames[languageIndex].size) {
				return languageElementNames[languageIndex].getElement(user);
			}
		}
		catch (Exception ex) {
			ErrorLogger.logSendError("Error_GestCargElemJuego:ObtNombIdioSelecUsu", Log.getStackTraceString(ex));
		}
		return null;
	}
	
	/**
	 * Returns the name of the selected user in the language selected for use.
	 */
	public final String getSelectedUserName() {
		try {
			return languageElementNames[languageIndex].getElement(selectedUserIndex);
		}
		catch (Exception ex) {
			ErrorLogger.logSendError("Error_GestCargElemJuego:ObtNombIdioSelecUsuAct", Log.getStackTraceString(ex));
		}
		return null;
	}
	
	/**
	 * Selects the user with the given index in the language selected for use.
	 */
	public final boolean setSelectedUser(int user) {
		try {
			if(user >= 0 && user < languageElementNames[languageIndex].size) {
				selectedUserIndex = user;
				return true;
			}
		}
		catch (Exception ex) {
			ErrorLogger.logSendError("Error_GestCargElemJuego:CambIdioSelecUsuAct(Int)", Log.getStackTraceString(ex));
		}
		return false;
	}
	
	/**
	 * Returns the nomenclature of the selected user in the language that is selected for use.
	 */
	public final String getSelectedNomenclature() {
		try {
			return languageNomenclatures[languageIndex].getElement(selectedUserIndex);
		}
		catch (Exception ex) {
			ErrorLogger.logSendError("Error_GestCargElemJuego:ObtNomenclaturaIdioSelecUsuAct", Log.getStackTraceString(ex));
		}
		return null;
	}
}
