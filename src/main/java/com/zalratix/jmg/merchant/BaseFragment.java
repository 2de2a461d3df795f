/*
 * Gives fragments a short-toast helper that uses the host activity, plus empty progress and error
 * hooks for subclasses to override; showAndSaveError simply calls showError.
 */
package com.zalratix.jmg.merchant;

import android.app.Fragment;
import android.widget.Toast;

public class BaseFragment extends Fragment {

    protected void showToast(String msg){
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }
    protected void showProgress(){}
    protected void dismissProgress(){}
    protected void showError(){}
    protected void showAndSaveError(){
        showError();
    }
    protected void saveError(){

    }
}
