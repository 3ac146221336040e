/*
 * A fragment base class whose onCreateView inflates the layout and then calls the three setup
 * hooks, so subclasses only fill those in.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * A fragment whose view comes from getLayoutId; initData, initViews and setUpListeners run in
 * that order once the view is inflated.
 */
public abstract class BaseFragment extends Fragment {
    public Context context;
    public View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // requireActivity throws when the fragment is not attached. The context is kept for the
        // subclass hooks.
        context = requireActivity();
        rootView = inflater.inflate(getLayoutId(), container, false);
        // initData receives the saved state. Views are set up after it, so they can use the loaded
        // data.
        initData(savedInstanceState);
        initViews();
        setUpListeners();
        return rootView;
    }

    public View findViewById(int id) {
        // Usable only after onCreateView, because rootView is null before that.
        return rootView.findViewById(id);
    }

    public void showToast(String message) {
        Toaster.makeText(message).show();
    }

    public abstract int getLayoutId();

    public abstract void initData(Bundle savedInstanceState);

    public abstract void initViews();

    public abstract void setUpListeners();
}
