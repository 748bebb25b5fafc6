/*
 * Binds the host activity as an ActionListener when the fragment is created, so subclasses can
 * pass ActionMessage objects to it through mActionListener. A message carries an action code in
 * what, two optional ints, an object and a view; the factory methods only fill what and arg1.
 */
package vn.briveren.ott.view;

import android.os.Bundle;
import android.view.View;

public class BaseActionFragment extends BaseFragment {

    public interface ActionListener {
        void doAction(ActionMessage message);
    }

    public static class ActionMessage {
        public int what;
        public int arg1;
        public int arg2;
        public Object object = null;
        public View view = null;

        public ActionMessage() {

        }

        public ActionMessage(int action) {
            this.what = action;
        }

        public ActionMessage(int action, int arg1) {
            this.what = action;
            this.arg1 = arg1;
        }

        public static ActionMessage newActionMessage(int action) {
            return new ActionMessage(action);
        }

        public static ActionMessage newActionMessage(int action, int arg1) {
            return new ActionMessage(action, arg1);
        }
    }

    protected ActionListener mActionListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // The host must implement ActionListener; otherwise the cast fails and a new
            // ClassCastException naming the activity is thrown, which ends creation.
            mActionListener = (ActionListener) getActivity();
        } catch (ClassCastException castException) {
            throw new ClassCastException(getActivity().toString() + " must implement ActionListener");
        }
    }
}
