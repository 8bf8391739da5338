/*
 * Shows a centred, full-width dialog with a password input. Once six characters are entered, it
 * hands them with the stored price to a listener and closes itself. The layout and the input
 * watcher are set up in onCreate, so input is watched only after the dialog is first shown.
 */
package com.torlaVio.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.torlaVio.R;

public class PayPasswordDialog extends Dialog{
    private Context mContext;
    /**
     * Not used by the dialog itself; it is passed back unchanged with the password.
     */
    private int price;

    private PayPsdInputView         dialog_password;
    private OnPayPwdListener onPayPwdListener;

    public void setOnPayPwdListener(OnPayPwdListener onPayPwdListener) {
        this.onPayPwdListener = onPayPwdListener;
    }

    public PayPasswordDialog(@NonNull Context context, int price,OnPayPwdListener onPayPwdListener) {
        super(context,R.style.Dialog);
        this.mContext = context;
        this.price = price;
        setOnPayPwdListener(onPayPwdListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_password_view);
        Window dialogWindow = getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Widens the window to the screen width, while the gravity keeps it vertically centred.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);
        dialogWindow.setWindowAnimations(R.style.PickerAnim);

        dialog_password = findViewById(R.id.dialog_password);

        dialog_password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Below six characters nothing happens. At six or more, the listener gets the
                // whole text and the dialog dismisses.
                if (s.length() < 6){
                    return;
                }
                onPayPwdListener.onPwd(s.toString(),price);
                dismiss();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


    }

    /**
     * Receives the entered password together with the price given to the constructor.
     */
    public interface OnPayPwdListener{
        void onPwd(String pwd,int price);
    }

}
