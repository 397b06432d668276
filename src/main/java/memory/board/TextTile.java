/*
 * Makes a TextView that records its margins and a logical width and height for BoardEngine, and is
 * positioned only through margins inside a RelativeLayout. As in ImageTile, the tile is its own
 * click listener, and an outside listener set later is stored and called from onClick before the
 * pressed flag is set.
 */
package memory.board;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.log.ErrorLogger;

public final class TextTile extends TextView implements View.OnClickListener
{
    /**
     * Kept so that BoardEngine.setTextTileFont can reach the app's assets.
     */
    Activity activity = null;
    private String label = "";
    private int tagIndex = -1;
    int left = 0;
    int right = 0;
    int top = 0;
    int bottom = 0;
    /**
     * Logical size set by BoardEngine from the text measurement or the background, and changed by
     * scaling.
     */
    int width = 0;
    int height = 0;
    private View.OnClickListener clickListener = null;
    private boolean pressed = false;

    public TextTile(Activity context)
    {
        super(context);
        activity = context;
        super.setOnClickListener(this);
    }

    public final void setPosition(int leftMargin, int rightMargin, int topMargin)
    {
        try
        {
            left = leftMargin;
            right = rightMargin;
            top = topMargin;
            bottom = 0;
            // Copies the current params to keep the width and height from scaling; this throws,
            // and is logged, if the tile has not yet been added to a parent.
            ViewGroup.MarginLayoutParams marginParams = new ViewGroup.MarginLayoutParams(getLayoutParams());
            marginParams.setMargins(left, top, right, bottom);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(marginParams);
            setLayoutParams(layoutParams);
        }
        catch (Exception e)
        {
            ErrorLogger.logSendError("Error_MyLibJuegos:MyTextView->CambPos", Log.getStackTraceString(e));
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
            ErrorLogger.logSendError("Error_MyLibJuegos:MyTextView->onClick", Log.getStackTraceString(e));
        }
    }
    @Override
    public final void setOnClickListener(View.OnClickListener listener)
    {
        try
        {
            // Only the constructor's self-registration reaches the view; any other listener is
            // stored for onClick.
            if(listener == this)
            {
                super.setOnClickListener(listener);
                return;
            }
            clickListener = listener;
        }
        catch (Exception e)
        {
            ErrorLogger.logSendError("Error_MyLibJuegos:MyTextView->setOnClickListener", Log.getStackTraceString(e));
        }

    }
}
