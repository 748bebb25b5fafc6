/*
 * Shows the splash logo, then starts app start-up work 350ms after each resume. A posted runnable
 * launches an InAppTask. Its doInBackground registers components and loads third-party libraries.
 * Its onPostExecute applies a saved language, fires a session load and clears the push_call flag.
 * handler and runnable hold the one pending post so that onResume and onDestroy can cancel it.
 */
package vn.briveren.ott.view.fragment;

import android.app.Fragment;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import vn.briveren.ott.LoadLibraryThirdParty;
import vn.briveren.ott.R;
import vn.briveren.ott.component.AppPrefManager;
import vn.briveren.ott.component.RegistrationManager;
import vn.briveren.ott.component.ViewManager;
import vn.briveren.ott.operation.session.LoadSessionOperation;
import vn.briveren.ott.provider.PreferenceProvider;
import vn.briveren.ott.utils.Utils;
import vn.jalvaro.core.move.asynchronous.InAppTask;

public class MainFragment extends Fragment {
    private Handler handler;
    private Runnable runnable;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_main, container, false);
        ImageView mLogoApp = (ImageView) rootView.findViewById(R.id.logo);
        InputStream ims;
        try {
            // If the asset cannot be opened, the layout is returned with the logo left unset.
            ims = getActivity().getAssets().open("splash.png");
            if (ims == null)
                return rootView;
        } catch (IOException e) {
            e.printStackTrace();
            return rootView;
        }
        try {
            // The logo is set before close(), so a failure while closing leaves it shown.
            Drawable d = Drawable.createFromStream(ims, null);
            mLogoApp.setImageDrawable(d);
            ims.close();
        } catch (IOException e) {
            // closing the asset stream failed; the logo is already set
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume cancels any earlier pending runnable, posts a new one and replaces the field.
        // onDestroy can cancel the latest one only before it runs.
        if (handler != null) {
            handler.removeCallbacks(runnable);
        }
        runnable = new Runnable() {
            @Override
            public void run() {
                InAppTask<Void, Void, Void> task = new InAppTask<Void, Void, Void>() {

                    protected Void doInBackground(Void... args) {

                        RegistrationManager.registerComponents(getActivity());
                        // Load library của bên thứ 3
                        LoadLibraryThirdParty.instance().load(getActivity());
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        super.onPostExecute(aVoid);
                        // A stored language is applied only when the key exists. The device
                        // language passed here is only getString's fallback.
                        if (AppPrefManager.getInstance().hasKey("language")) {
                            String lang = AppPrefManager.getInstance().getString("language", Locale.getDefault().getLanguage());
                            Utils.changeLocaleSetting(ViewManager.getInstance().getContext(), lang);
                        }
                        LoadSessionOperation op = new LoadSessionOperation();
                        // The session is loaded with share-file handling turned off, then fired.
                        op.setShareFile(false);
                        op.fire();
                        // Resets the push_call flag in the sip_pref preferences to false on every
                        // start-up run.
                        PreferenceProvider.getInstance(ViewManager.getInstance().getContext(), "sip_pref").setRKBoolean("push_call", false);
                    }
                };
                task.execute();
            }
        };
        handler = new Handler();
        // Only the post is delayed. A resume followed by destroy within 350ms cancels the whole
        // start-up.
        handler.postDelayed(runnable, 350);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Removing callbacks stops the runnable only while it is still pending. A task it has
            // already launched keeps running.
            handler.removeCallbacks(runnable);
            handler = null;
        }
    }
}
