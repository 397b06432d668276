/*
 * Drives the runtime request for WRITE_EXTERNAL_STORAGE on an Activity through permissionState: 0
 * not yet checked, 1 asked and not granted, 2 granted. checkPermission is the entry point: its
 * first call checks and asks if needed, and later calls while the state is 1 show an explanatory
 * dialog and ask again. The Activity must pass the system's answer to processPermissionResult, the
 * only other place that sets state 2. Below Android M, or after an exception, checkPermission
 * returns -1.
 */
package app.permission;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.design.widget.SnackbarContentLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.lib.R;
import app.log.ErrorLogger;

public final class PermissionDialog {
    /**
     * Passed to requestPermissions and matched in processPermissionResult, so both sides must use
     * this same value.
     */
    static final int REQUEST_CODE = 1;
    /**
     * The explanatory dialog now showing, if any; kept so a repeat check can dismiss the old one
     * and the close icon can dismiss it.
     */
    Dialog dialog = null;
    Activity activity;
    /**
     * The snackbar is attached from this view, so it must belong to a view hierarchy that
     * Snackbar.make can find a parent in.
     */
    public View anchorView;
    public int permissionState = 0;
    public int requestCount = 0;
    public int deniedCount = 0;

    public PermissionDialog(Activity activity, View anchorView) {
        ErrorLogger.logDebug("+++ VerifPermisos +++");
        this.activity = activity;
        this.anchorView = anchorView;
    }

    /**
     * Sets permissionState to 2 when the permission is granted. Otherwise it sets 1 and asks,
     * either behind an indefinite snackbar or directly.
     */
    private void requestPermission() {
        ErrorLogger.logDebug("+++ Verif Permiso +++");
        try {
            // When the grant already exists, no request is made and later checkPermission calls
            // return 2 without checking again.
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                ErrorLogger.logDebug("Permiso WRITE_EXTERNAL_STORAGE Asignado");
                permissionState = 2;
            } else {
                ErrorLogger.logDebug("No tiene permiso: Solicitar ahora");
                permissionState = 1;
                ErrorLogger.logDebug("+++ Solicitando Permisos +++");
                try {
                    // True after the user has refused once without choosing not to be asked again;
                    // the request then waits for the snackbar's action button instead of appearing
                    // immediately.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        ErrorLogger.logDebug("Muestra en pantalla informacion sobre el permiso que se requiere");
                        Snackbar snackbar = Snackbar.make(anchorView, R.string.InfoSolicPermEscrituraSD, Snackbar.LENGTH_INDEFINITE);
                        View.OnClickListener onClickListener = new View.OnClickListener() {
                            public final void onClick(View view) {
                                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE);
                            }
                        };
                        // Set the snackbar action by hand
                        CharSequence text = snackbar.getContext().getText(R.string.GAceptar);
                        // Reaches the action button through the snackbar's view, whose first child
                        // is the content layout; an empty GAceptar text hides the button and sets
                        // no action.
                        TextView actionView = ((SnackbarContentLayout) ((ViewGroup) snackbar.getView()).getChildAt(0)).getActionView();
                        if (TextUtils.isEmpty(text)) {
                            actionView.setVisibility(View.GONE);
                            actionView.setOnClickListener(null);
                        } else {
                            actionView.setVisibility(View.VISIBLE);
                            actionView.setText(text);
                            snackbar.setAction(text, onClickListener);
                        }
                        snackbar.show();
                    } else {
                        ErrorLogger.logDebug("El permiso de Escritura SD no se ha concedido todavía. Solicitar directamente.");
                        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE);
                    }
                } catch (Exception e) {
                    // A failure while asking is reported here and leaves permissionState at 1, so
                    // the next check tries again.
                    ErrorLogger.logSendError("Error_MyLibG_MyVerifPermisos:SolicitarPermisos", Log.getStackTraceString(e));
                }
                ErrorLogger.logDebug("--- Solicitando Permisos ---");
            }
        } catch (Exception e) {
            ErrorLogger.logSendError("Error_MyLibG_MyVerifPermisos:VerifPermisos", Log.getStackTraceString(e));
        }
        ErrorLogger.logDebug("--- Verif Permiso Asignado ---");
    }

    public final int checkPermission() {
        ErrorLogger.logDebug("+++ VerifPermSolic +++");
        try {
            // Runtime permissions exist from Android M on; older versions skip everything and fall
            // through to -1.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (permissionState == 0) {
                    requestPermission();
                    // Returns 2 if already granted, otherwise 1 while the system's answer is
                    // pending; that answer arrives later through processPermissionResult.
                    return permissionState;
                }
                // State 1 means an earlier request is unanswered or was refused, so the user first
                // sees the explanation, then is asked again.
                if (permissionState == 1) {
                    ErrorLogger.logDebug("+++ DialogInfoUsuPermisos +++");
                    try {
                        // If the Activity has a view with that id, the layout is attached to it
                        // and that view is returned; otherwise the root of dialog_infousuperm is
                        // returned.
                        View inflate = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_infousuperm, (ViewGroup) activity.findViewById(R.id.DialogInfoUsuNoPermisos));
                        ImageView imageView = (ImageView) inflate.findViewById(R.id.DialogInfoUsuPerm_IvCerrar);
                        TextView textView = (TextView) inflate.findViewById(R.id.DialogInfoUsuPerm_TvFrasePermiso);
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setView(inflate);
                        // Dismisses a dialog left by an earlier check so at most one is open at a
                        // time.
                        if (dialog != null) {
                            dialog.dismiss();
                            dialog = null;
                        }
                        dialog = builder.create();
                        // A transparent window, so only the inflated layout is visible.
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog.show();
                        // Uses the same message as the rationale snackbar.
                        textView.setText(R.string.InfoSolicPermEscrituraSD);
                        // The close icon only dismisses and forgets the dialog; it does not change
                        // permissionState.
                        imageView.setOnClickListener(new View.OnClickListener() {
                            public final void onClick(View view) {
                                if (dialog != null) {
                                    dialog.dismiss();
                                    dialog = null;
                                }
                            }
                        });
                    } catch (Exception e) {
                        ErrorLogger.logSendError("Error_MyLibG_MyVerifPermisos:DialogInfoUsuPermisos", Log.getStackTraceString(e));
                    }
                    // Asks again even when building the dialog failed; if permission was granted
                    // in the meantime this returns 2, otherwise 1.
                    requestPermission();
                    return permissionState;
                }
                // State 2, or any other value, is returned without further checks.
                return permissionState;
            }
        } catch (Exception e) {
            ErrorLogger.logSendError("Error_MyLibG_MyVerifPermisos:VerifPermSolic", Log.getStackTraceString(e));
        }
        return -1;
    }

    /**
     * Takes the answer to the storage request: a grant sets state 2, which checkStartGame waits
     * for. A refusal keeps state 1, so the next check explains and asks again.
     */
    public final void processPermissionResult(int requestCode, int[] grantResults) {
        // Only the first result is read because a single permission is requested; an empty
        // grantResults, as given when the request is interrupted, or another request code leaves
        // the state as it was.
        if (requestCode == REQUEST_CODE && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            ErrorLogger.logDebug("Permiso WRITE_EXTERNAL_STORAGE Concedido");
            permissionState = 2;
        }
    }
}
