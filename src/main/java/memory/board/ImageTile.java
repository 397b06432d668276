/*
 * Makes an ImageView that stores its own logical width and height and is positioned only through
 * margins inside a RelativeLayout. The constructor registers the tile as its own click listener,
 * and the overridden setOnClickListener stores any other listener so that onClick can forward to
 * it and then set the pressed flag. setSize and setPosition change the existing layout params, so
 * the tile must already be in a parent.
 */
package memory.board;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.log.ErrorLogger;

import theteacher.memorygame.R;

public final class ImageTile extends ImageView implements View.OnClickListener
{
    /**
     * Bitmap decoded by BoardEngine.loadImageTile, kept so that it can be recycled before the next
     * load.
     */
    Bitmap bitmap;
    private String tag = "";
    private int index = -1;
    private int marginLeft = 0;
    private int marginRight = 0;
    private int marginTop = 0;
    private int marginBottom = 0;

    int width = 0;
    int height = 0;

    private View.OnClickListener clickListener = null;
    private boolean pressed = false;

    public ImageTile(Context context, String _tag, int _index)
    {
        super(context);
        // Calls super directly, so the tile itself is the view's real listener and outside
        // listeners never replace it.
        super.setOnClickListener(this);
        tag = _tag;
        index = _index;
        // Starts each tile with a default drawable so that width and height are non-zero before
        // any load.
        setImageResourceId(R.drawable.img_bt_continuar);
    }

    private void applyMargins(int left, int right, int top)
    {
        try
        {
            marginLeft = left;
            marginRight = right;
            marginTop = top;
            marginBottom = 0;

            // Copying the current params keeps the width and height from setSize; the new
            // RelativeLayout.LayoutParams keeps only size and margins, not layout rules.
            ViewGroup.MarginLayoutParams marginParams = new ViewGroup.MarginLayoutParams(getLayoutParams());
            marginParams.setMargins(marginLeft, marginTop, marginRight, marginBottom);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(marginParams);
            setLayoutParams(layoutParams);
        }
        catch (Exception e)
        {
            ErrorLogger.logSendError("Error_MyLibJuegos:MyImagenView->CambPos", Log.getStackTraceString(e));
        }
    }

    public final void setImageResourceId(int idRImg)
    {
        try
        {
            setImageResource(idRImg);
            width = getDrawable().getIntrinsicWidth();
            height = getDrawable().getIntrinsicHeight();
        }
        catch (Exception ex)
        {
            ErrorLogger.logSendError("Error_MyLibJuegos:MyImagenView->CambImagen",Log.getStackTraceString(ex));
        }
    }

    public final void setSize(int _ancho, int _alto)
    {
        try
        {
            width = _ancho;
            height = _alto;
            // Throws, and is logged, if the tile has no layout params yet, which is the case
            // before it is added to a parent.
            getLayoutParams().width = _ancho;
            getLayoutParams().height = _alto;
            requestLayout();
        }
        catch (Exception ex)
        {
            ErrorLogger.logSendError("Error_MyLibJuegos:MyImagenView->CambDimen",Log.getStackTraceString(ex));
        }
    }

    public final void setPosition(int valor, int y, int posiciones)
    {
        // The top margin is stored for every mode, but applyMargins runs only for modes 1, 2 and
        // 3.
        marginTop = y;
        marginBottom = 0;

        if(posiciones == 1) // 1 - margen izquierdo; 2, 3 - margen derecho
        {
            marginLeft = valor;
            marginRight = 0;
            applyMargins(marginLeft, 0, y);
        }
        else if(posiciones == 2 || posiciones == 3)
        {
            marginLeft = 0;
            marginRight = valor;
            applyMargins(0, marginRight, y);
        }
    }

    /**
     * Becomes true after the first tap and is never cleared in this class.
     */
    public final boolean getIvPulsado() { return this.pressed; }

    @Override
    public final void onClick(View v)
    {
        try
        {
            if(clickListener != null)
            {
                clickListener.onClick(this);
            }
            pressed = true;
        }
        catch (Exception e)
        {
            ErrorLogger.logSendError("Error_MyLibJuegos:MyImagenView->onClick", Log.getStackTraceString(e));
        }
    }
    @Override
    public final void setOnClickListener(View.OnClickListener listener)
    {
        try
        {
            // Only the constructor's self-registration reaches the view; every other listener is
            // stored and called from onClick.
            if(listener == this)
            {
                super.setOnClickListener(listener);
                return;
            }
            clickListener = listener;
        }
        catch (Exception e)
        {
            ErrorLogger.logSendError("Error_MyLibJuegos:MyImagenView->setOnClickListener", Log.getStackTraceString(e));
        }

    }
}
