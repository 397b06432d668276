/*
 * Builds a game board inside a RelativeLayout: initBoard sizes the board from the layout, sets its
 * background and fills it with a fixed number of ImageTile and TextTile views, and the public
 * setters then place, load, resize, show or hide one tile by its index. Every setter first checks
 * a ready flag and an upper index bound, so calls made before a successful initBoard do nothing.
 * Taps on image tiles record the tapped view and index in package fields and call the overridable
 * onImageClicked hook, while taps on text tiles only record. Exceptions are logged through
 * ErrorLogger and never reach the caller.
 */
package memory.board;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.image.ImageResizer;

import app.log.ErrorLogger;

import theteacher.memorygame.R;

/**
 * Holds one array of image tiles and one of text tiles, both indexed from 0 and sized by
 * initBoard.
 */
public class BoardEngine
{
    private Activity activity = null;
    private RelativeLayout boardLayout = null;

    // Variables para las imagenes.
    View lastImageView = null;
    /**
     * Set by initBoard and used as the upper bound in every image index check; it is public, so it
     * can be changed outside initBoard.
     */
    public int imageCount = 0;
    /**
     * Layout width in pixels, known only after a successful initBoard; setImageTilePosition
     * subtracts x from it for position mode 3.
     */
    public int boardWidth = 0; // Ancho del lienzo.
    public int boardHeight = 0; // Alto del lienzo.
    public int lastTouchedIndex = 0;
    private ImageTile[] imageTiles = null; // Referencia para los referencia.
    /**
     * Percentage taken from ImageResizer.fitToSize in initBoard and used by both scale methods as
     * value * scalePercent / 100; it stays 100 if the board was never sized.
     */
    private int scalePercent = 100; // Porciento de dimension.
    /**
     * Once set to true it is never set back to false in this class.
     */
    private boolean sized = false; // Indicar si ya se calculo las dimensiones.
    private boolean imagesReady = false; // Indicar si ya se generaron las referencias.
    boolean imageClicked = false; // Variable para responder a los toque.
    /**
     * Written just before each image listener is built, so the listener's own index field copies
     * the loop value at that moment; after the loop it holds imageCount - 1.
     */
    int lastImageIndex = -1; // Index relacionado al toque.
    /**
     * Index of the last tapped image tile, or -1 if none has been tapped since construction.
     */
    int clickedImageIndex = -1; // Index realacionado a referencia.

    // Variables para los textos.
    View lastTextView;
    private int textCount = 0;
    private TextTile[] textTiles = null;
    private boolean textsReady = false;
    boolean textClicked = false; // Variable para responder a los toque.
    int lastTextIndex = -1; // Index relacionado al toque.
    /**
     * Index of the last tapped text tile, or -1 if none has been tapped.
     */
    int clickedTextIndex = -1; // Index realacionado a referencia.


    // Escala de la imagen.
    private boolean keepAspect = true;

    // Constructor.
    public BoardEngine(Activity context, int rlcbuAId)
    {
        try
        {
            activity = context;
            // The layout must already be inflated in the activity, or findViewById gives null.
            boardLayout = activity.findViewById(rlcbuAId);
        }
        catch(Exception ex)
        {
            // If this fails, boardLayout stays null, so initBoard's removeAllViews throws and
            // initBoard returns false.
            ErrorLogger.logSendError("Error_MyLibJuegos:MotorGraficoJuegos->Constructor",Log.getStackTraceString(ex));
        }
    }

    private boolean createImageTiles()
    {
        boolean exito = false;
        try
        {
            // Builds a new array on each call; the old tiles were already taken off the board by
            // initBoard's removeAllViews.
            imageTiles = new ImageTile[imageCount];
            for(int i = 0; i<imageCount; i++)
            {
                imageTiles[i] = new ImageTile(activity, "Miv" + i, i);
                // Adding the tile before positioning gives it default layout params, which
                // ImageTile.setPosition and setSize copy and change.
                boardLayout.addView(imageTiles[i]);
                lastImageIndex = i;
                // ImageTile overrides setOnClickListener to store this listener, so it runs from
                // the tile's own onClick, before the tile sets its pressed flag.
                imageTiles[i].setOnClickListener(new View.OnClickListener()
                {
                    // Field initializers run when the anonymous object is made, so tile 2 keeps
                    // index 2 even though lastImageIndex changes later in the loop.
                    private int index = lastImageIndex;
                    @Override
                    public void onClick(View v)
                    {
                        lastImageView = v;
                        imageClicked = true;
                        clickedImageIndex = index;
                        // Example: tapping the third tile sets clickedImageIndex to 2 and calls
                        // onImageClicked(2).
                        onImageClicked(clickedImageIndex);
                    }
                });
            }
            exito = true;
        }
        catch (Exception e)
        {
            ErrorLogger.logSendError("Error_MyLibJuegos:MotorGraficoJuegos->GenerarMIV",Log.getStackTraceString(e));
            // A failure partway through leaves the earlier tiles on the board, but imagesReady
            // becomes false, so the image setters ignore them.
            exito = false;
        }
        return  exito;
    }

    private boolean createTextTiles()
    {
        boolean exito = false;
        try
        {
            textTiles = new TextTile[textCount];
            for(int i = 0; i<textCount; i++)
            {
                textTiles[i] = new TextTile(activity);
                boardLayout.addView(textTiles[i]);
                lastTextIndex = i;
                textTiles[i].setOnClickListener(new View.OnClickListener()
                {
                    // Copies the loop index in the same way as the image listener.
                    private int index = lastTextIndex;
                    @Override
                    public void onClick(View v)
                    {
                        lastTextView = v;
                        textClicked = true;
                        // Unlike image taps, no hook is called; callers must poll textClicked and
                        // clickedTextIndex.
                        clickedTextIndex = index;
                    }
                });
            }
            exito = true;
        } catch (Exception e)
        {
            ErrorLogger.logSendError("Error_MyLibJuegos:MotorGraficoJuegos->GenerarMTV",Log.getStackTraceString(e));
            exito = false;
        }
        return  exito;
    }

    /**
     * Empty hook, called on each image tap with the tile index; subclasses override it to react.
     */
    public void onImageClicked(int indice)
    {
    }


    /// Funciones para las imagenes.
    public final void setImageTilePosition(int index, int x, int y, int posiciones)
    {
        try {
            if (imagesReady)
            {
                // Modes 1 and 2 pass x unchanged; ImageTile.setPosition takes mode 1 as a left
                // margin and modes 2 and 3 as a right margin.
                if (posiciones == 2)
                {
                    if (index < imageCount)
                        imageTiles[index].setPosition(x, y, posiciones);
                }
                else if (posiciones == 3)
                {
                    // Mode 3 mirrors x into a right margin: with boardWidth 1080 and x 200, the
                    // right margin is 880.
                    if (index < imageCount)
                        imageTiles[index].setPosition(boardWidth - x, y, posiciones);
                }
                else {
                    // Any mode other than 2 or 3 is passed on unchanged, and ImageTile.setPosition
                    // moves the tile only for mode 1.
                    if (index < imageCount)
                        imageTiles[index].setPosition(x, y, posiciones);
                }
            }
        }
        catch (Exception ex)
        {
            ErrorLogger.logSendError("Error_MyLibJuegos:MotorGraficoJuegos->CambPosMIV",Log.getStackTraceString(ex));
        }
    }
    public final void loadImageTile(int index, String rutaImagen)
    {
        try
        {
            if(imagesReady)
                if(index < imageCount)
                {
                    ImageTile tile = imageTiles[index];
                    try
                    {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // A sample size of 1 decodes the file at full resolution, with no
                        // downscaling.
                        options.inSampleSize = 1;
                        // The previous bitmap is recycled before the new decode, so it cannot be
                        // reused even if the decode fails.
                        if(tile.bitmap != null)
                            tile.bitmap.recycle();
                        tile.bitmap = BitmapFactory.decodeFile(rutaImagen, options);
                        tile.setImageBitmap(tile.bitmap);
                        // Recalcular dimensiones si se pide o si aun no se conocen.
                        if(keepAspect || (tile.width == 0 && tile.height == 0))
                        {
                            // keepAspect is never changed in this class, so each load resets the
                            // stored size to the new image's intrinsic size and drops any earlier
                            // setSize or scale result.
                            tile.width = tile.getDrawable().getIntrinsicWidth();
                            tile.height = tile.getDrawable().getIntrinsicHeight();
                        }
                    }
                    catch (Exception ex)
                    {
                        ErrorLogger.logSendError("Error_MyLibJuegos:MyImagenView->CambImagen",Log.getStackTraceString(ex));
                    }
                    catch (OutOfMemoryError oom)
                    {
                        // The old bitmap is already recycled, so the tile must not keep drawing it.
                        tile.bitmap = null;
                        tile.setImageBitmap(null);
                        ErrorLogger.logSendError("Error_MyLibJuegos:MyImagenView->CambImagen",Log.getStackTraceString(oom));
                    }
                }
        }
        catch (Exception ex)
        {
            ErrorLogger.logSendError("Error_MyLibJuegos:MotorGraficoJuegos->CambImgMIV",Log.getStackTraceString(ex));
        }
    }
    public final void setImageTileVisible(int index, boolean visible)
    {
        try
        {
            // INVISIBLE keeps the tile's layout space, unlike GONE.
            if(imagesReady)
                if (index < imageCount)
                    if (!visible)
                        imageTiles[index].setVisibility(View.INVISIBLE);
                    else
                        imageTiles[index].setVisibility(View.VISIBLE);
        }
        catch (Exception ex)
        {
            ErrorLogger.logSendError("Error_MyLibJuegos:MotorGraficoJuegos->CambVisibleImgMIV",Log.getStackTraceString(ex));
        }
    }
    public final boolean initBoard(int numImagenes, int numTextos)
    {
        try
        {
            // The counts are stored before the size check, so they stay set even when the method
            // returns false.
            imageCount = numImagenes;
            textCount = numTextos;

            // Clears all tiles from an earlier call, so initBoard can be called again to rebuild
            // the board.
            boardLayout.removeAllViews();

            try
            {
                // Obtener dimensiones de la pantalla del juego.
                int width = boardLayout.getWidth();
                // Both are 0 until the layout has been measured, so calling this too early, such
                // as during onCreate, leaves the board unsized.
                int height = boardLayout.getHeight();
                // Verificar si las dimensiones son correctas.
                if(width > 0 && height > 0)
                {
                    boardWidth = width;
                    boardHeight = height;
                    // Because sized is never reset, a later call with zero dimensions still
                    // rebuilds the tiles and keeps the older boardWidth and boardHeight.
                    sized = true;
                    // Proporcion ajustada a pantalla.
                    ImageResizer imagen = new ImageResizer(activity);
                    // Cargar la imagen de fondo.
                    try
                    {
                        if(imagen.cachedBitmap != null)
                        {
                            imagen.cachedBitmap.recycle();
                            imagen.cachedBitmap = null;
                        }
                        if(imagen.bitmap != null)
                        {
                            imagen.bitmap.recycle();
                            imagen.bitmap = null;
                        }
                        // Decodes the fixed background resource into the resizer; an
                        // OutOfMemoryError here is logged, and fitToSize still runs.
                        imagen.cachedBitmap = BitmapFactory.decodeResource(imagen.activity.getResources(), R.drawable.imgfondo_pantprincipal);
                        imagen.bitmap = imagen.cachedBitmap;
                    }
                    catch (OutOfMemoryError oom)
                    {
                        ErrorLogger.logSendError("Error_MyLibG_MLG_Img:setImg_idRefImg", Log.getStackTraceString(oom));
                    }
                    // Example: if fitToSize returns 75, a 400 by 200 image tile scales to 300 by
                    // 150.
                    scalePercent = imagen.fitToSize(boardWidth, boardHeight);
                    boardLayout.setBackground(imagen.getDrawable());
                }
            }
            catch (Exception e)
            {
                ErrorLogger.logSendError("Error_MyLibJuegos:MotorGraficoJuegos->CalcularDimPantJuego", Log.getStackTraceString(e));
            }
            // Verificar que las dimenciones estan bien para poder crear los elementos.
            if(sized)
            {
                // Generar las imagenes.
                imagesReady = createImageTiles();
                // Generar los textos.
                textsReady = createTextTiles();
            }

            // Returns whether the board was sized, not whether the tiles were built; imagesReady
            // and textsReady track that separately.
            return sized;
        }
        catch (Exception ex)
        {
            ErrorLogger.logSendError("Error_MyLibJuegos:MotorGraficoJuegos->IniMG", Log.getStackTraceString(ex));
            return false;
        }
    }
    public final int getImageTileWidth(int index)
    {
        try
        {
            if(imagesReady)
                if (index < imageCount)
                    return imageTiles[index].width;
        }
        catch (Exception e)
        {
            ErrorLogger.logSendError("Error_MyLibJuegos:MotorGraficoJuegos->ObtDimenMIVX",Log.getStackTraceString(e));
        }
        // -1 means the tiles are not ready or the index is too large; a negative index throws
        // inside the try and is logged before reaching here.
        return -1;
    }
    public final void setImageTileResource(int index, int idRImg)
    {
        try
        {
            if(imagesReady)
                if(index < imageCount)
                    imageTiles[index].setImageResourceId(idRImg);
        }
        catch (Exception ex)
        {
            ErrorLogger.logSendError("Error_MyLibJuegos:MotorGraficoJuegos->CambImgMIV",Log.getStackTraceString(ex));
        }
    }
    public final int getImageTileHeight(int index)
    {
        try
        {
            if(imagesReady)
                if (index < imageCount)
                    return imageTiles[index].height;
        }
        catch (Exception e)
        {
            ErrorLogger.logSendError("Error_MyLibJuegos:MotorGraficoJuegos->ObtDimenMIVY",Log.getStackTraceString(e));
        }
        return -1;
    }
    public final void scaleImageTile(int index)
    {
        try
        {
            if (imagesReady)
                if(index < imageCount)
                {
                    // Multiplying before dividing keeps integer precision: 333 * 75 / 100 gives
                    // 249. The result is stored back, so each call scales again from the last
                    // size.
                    imageTiles[index].setSize((imageTiles[index].width * scalePercent) / 100, (imageTiles[index].height * scalePercent) / 100);
                    imageTiles[index].setScaleType(ImageView.ScaleType.FIT_XY);
                }
        }
        catch (Exception e)
        {
            ErrorLogger.logSendError("Error_MyLibJuegos:MotorGraficoJuegos->CambDimenMIV",Log.getStackTraceString(e));
        }
    }
    public final void enlargeImageTile(int index)
    {
        // Aumenta el 10%.
        final int porcientoAm = 110;

        try
        {
            if (imagesReady)
                if(index < imageCount)
                {
                    // Each call grows the stored size by another 10%: 200 becomes 220, then 242.
                    imageTiles[index].setSize((imageTiles[index].width * porcientoAm) / 100, (imageTiles[index].height * porcientoAm) / 100);
                    // FIT_XY stretches the image to the new bounds, whatever its aspect ratio.
                    imageTiles[index].setScaleType(ImageView.ScaleType.FIT_XY);
                }
        }
        catch (Exception e)
        {
            ErrorLogger.logSendError("Error_MyLibJuegos:MotorGraficoJuegos->CambDimenXPorcentMIV",Log.getStackTraceString(e));
        }
    }

    // Funcion para los textos.
    public final void setTextTilePosition(int index, int valor, int y, int posiciones)
    {
        try
        {
            if (textsReady)
            {
                if (index < textCount)
                {
                    // The stored margins are updated even for a mode other than 1, 2 or 3, but
                    // then the view is not moved.
                    textTiles[index].top = y;
                    textTiles[index].bottom = 0;
                    if (posiciones == 1)
                    {
                        textTiles[index].left = valor;
                        textTiles[index].right = 0;
                        textTiles[index].setPosition(textTiles[index].left, 0, y);
                    }
                    else if(posiciones == 2 || posiciones == 3)
                    {
                        // Unlike image tiles, mode 3 is not mirrored against boardWidth; valor is
                        // used directly as the right margin.
                        textTiles[index].left = 0;
                        textTiles[index].right = valor;
                        textTiles[index].setPosition(0, textTiles[index].right, y);
                    }
                }
            }
        }
        catch (Exception ex)
        {
            ErrorLogger.logSendError("Error_MyLibJuegos:MotorGraficoJuegos->CambPosMTV",Log.getStackTraceString(ex));
        }
    }
    public final void setTextTileText(int index,String texto)
    {
        try
        {
            if(textsReady)
            {
                if (index < textCount)
                {
                    TextTile tile = textTiles[index];
                    try
                    {
                        tile.setText(texto);
                        // The measured size comes from the last layout pass, so it may still
                        // reflect the old text or be 0 before the first layout.
                        tile.width = tile.getMeasuredWidth();
                        tile.height = tile.getMeasuredHeight();
                        // Si aun no se ha medido, usar el tamano del fondo.
                        if (tile.width == 0)
                            tile.width = tile.getBackground().getIntrinsicWidth();
                        // If the tile has no background, getBackground returns null and the
                        // exception is logged by the inner catch.
                        if (tile.height == 0)
                            tile.height = tile.getBackground().getIntrinsicHeight();
                    }
                    catch (Exception ex)
                    {
                        ErrorLogger.logSendError("Error_MyLibJuegos:MyTextView->CambTexto",Log.getStackTraceString(ex));
                    }
                }
            }
        }
        catch (Exception ex)
        {
            ErrorLogger.logSendError("Error_MyLibJuegos:MotorGraficoJuegos->CambTextoMTV",Log.getStackTraceString(ex));
        }
    }
    public final void setTextTileVisible(int index, boolean visible)
    {
        try
        {
            if(textsReady)
            {
                if (index < textCount)
                {
                    if (!visible)
                        textTiles[index].setVisibility(View.INVISIBLE);
                    else
                        textTiles[index].setVisibility(View.VISIBLE);
                }
            }
        }
        catch (Exception ex)
        {
            ErrorLogger.logSendError("Error_MyLibJuegos:MotorGraficoJuegos->CambVisibleImgMTV",Log.getStackTraceString(ex));
        }
    }
    public final int getTextTileWidth(int index)
    {
        try
        {
            if(textsReady)
                if (index < textCount)
                    return textTiles[index].width;
        }
        catch (Exception e)
        {
            ErrorLogger.logSendError("Error_MyLibJuegos:MotorGraficoJuegos->ObtDimenMIVX",Log.getStackTraceString(e));
        }
        return -1;
    }
    public final void setTextTileSize(int index, int tamano)
    {
        try
        {
            // Sizes of 1 or less are ignored; TextView.setTextSize takes the value in scaled
            // pixels (sp).
            if(textsReady)
                if ((index < textCount) && (tamano > 1))
                    textTiles[index].setTextSize(tamano);
        }
        catch (Exception ex)
        {
            ErrorLogger.logSendError("Error_MyLibJuegos:MotorGraficoJuegos->CambTamTextoMTV",Log.getStackTraceString(ex));
        }
    }
    public final void scaleTextTile(int index)
    {
        try
        {
            if(textsReady)
                if (index < textCount)
                {
                    TextTile tile = textTiles[index];
                    // Uses the stored size from setTextTileBackground or setTextTileText; like
                    // images, repeated calls compound because the result is stored back.
                    int ancho = (textTiles[index].width * scalePercent) / 100;
                    int alto = (textTiles[index].height * scalePercent) / 100;
                    try
                    {
                        tile.width = ancho;
                        tile.height = alto;
                        tile.getLayoutParams().width = ancho;
                        tile.getLayoutParams().height = alto;
                        // The layout params must already exist, which they do because each text
                        // tile was added to the board on creation.
                        tile.requestLayout();
                    }
                    catch (Exception ex)
                    {
                        ErrorLogger.logSendError("Error_MyLibJuegos:MyTextView->CambDimen",Log.getStackTraceString(ex));
                    }
                }
        }
        catch (Exception e)
        {
            ErrorLogger.logSendError("Error_MyLibJuegos:MotorGraficoJuegos->CambDimenMIV",Log.getStackTraceString(e));
        }
    }
    public final void setTextTileFont(int index, String ruta)
    {
        try
        {
            if(textsReady)
                if (index < textCount)
                {
                    TextTile tile = textTiles[index];
                    try
                    {
                        // ruta is a path inside the app's assets; a missing or unreadable font
                        // throws and is logged, and the old typeface stays.
                        tile.setTypeface(Typeface.createFromAsset(tile.activity.getAssets(), ruta));
                    }
                    catch (Exception ex)
                    {
                        ErrorLogger.logSendError("Error_MyLibJuegos:MyTextView->CambTipografia",Log.getStackTraceString(ex));
                    }
                }
        }
        catch (Exception ex)
        {
            ErrorLogger.logSendError("Error_MyLibJuegos:MotorGraficoJuegos->CambTipografiaTV",Log.getStackTraceString(ex));
        }
    }
    public final void setTextTileBackground(int index, int idRImg)
    {
        try
        {
            if(textsReady)
                if (index < textCount)
                {
                    TextTile tile = textTiles[index];
                    try
                    {
                        tile.setBackgroundResource(idRImg);
                        // Setting a background resets the stored size to the drawable's intrinsic
                        // size, overriding any earlier text measurement or scaling.
                        tile.width = tile.getBackground().getIntrinsicWidth();
                        tile.height = tile.getBackground().getIntrinsicHeight();
                    }
                    catch (Exception ex)
                    {
                        ErrorLogger.logSendError("Error_MyLibJuegos:MyTextView->CambImgFondo",Log.getStackTraceString(ex));
                    }
                }
        }
        catch (Exception ex)
        {
            ErrorLogger.logSendError("Error_MyLibJuegos:MotorGraficoJuegos->CambImgFondoMTV",Log.getStackTraceString(ex));
        }
    }
    public final void centerTextTile(int index)
    {
        try
        {
            if(textsReady)
                if (index < textCount)
                {
                    TextTile tile = textTiles[index];
                    try
                    {
                        // Centers the text inside the tile's own bounds; it does not move the tile
                        // on the board.
                        tile.setGravity(Gravity.CENTER);
                    }
                    catch (Exception ex)
                    {
                        ErrorLogger.logSendError("Error_MyLibJuegos:MyTextView->CambGravity",Log.getStackTraceString(ex));
                    }
                }
        }
        catch (Exception ex)
        {
            ErrorLogger.logSendError("Error_MyLibJuegos:MotorGraficoJuegos->CambGravityMTV",Log.getStackTraceString(ex));
        }
    }
}
