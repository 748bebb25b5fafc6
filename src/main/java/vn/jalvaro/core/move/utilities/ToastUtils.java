/*
 * Shows short or long toasts from a text or a string resource id. The static overloads take a
 * Context on each call. The instance overloads use the Context stored by init() on the shared
 * getInstance() object and do nothing until init() has run. Every overload does nothing when its
 * Context is null.
 */
package vn.jalvaro.core.move.utilities;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    private static ToastUtils instance;
    private Context context;

    private ToastUtils() {

    }

    /**
     * Created lazily on the first call. Later calls return the same object.
     */
    public static ToastUtils getInstance() {
        if (instance == null) {
            instance = new ToastUtils();
        }
        return instance;
    }

    /**
     * Keeps the given Context for the instance show methods; pass null to turn them into no-ops.
     */
    public void init(Context context) {
        this.context = context;
    }

    public static void showShortToast(Context context, String message)
    {
        if (context != null)
        {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * The id is resolved with context.getString, so it must name a string resource.
     */
    public static void showShortToast(Context context,int resId)
    {
        if (context != null)
        {
            Toast.makeText(context, context.getString(resId), Toast.LENGTH_SHORT).show();
        }
    }

    public static void showLongToast(Context context,String message)
    {
        if (context != null)
        {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        }
    }
    public static void showLongToast(Context context,int resId)
    {
        if (context != null)
        {
            Toast.makeText(context, context.getString(resId), Toast.LENGTH_LONG).show();
        }
    }

    public void showShortToast(String msg) {
        if (context != null) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
    }

    public void showShortToast(int resId) {
        if (context != null) {
            Toast.makeText(context, context.getString(resId), Toast.LENGTH_SHORT).show();
        }
    }

    public void showLongToast(String msg) {
        if (context != null) {
            Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
        }
    }

    public void showLongToast(int resId) {
        if (context != null) {
            Toast.makeText(context, context.getString(resId), Toast.LENGTH_LONG).show();
        }
    }

    public void showCustomToast(Context context, String message){

    }

}
