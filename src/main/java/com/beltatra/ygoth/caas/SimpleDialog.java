/*
 * A two-button dialog whose allow and refuse buttons take click handlers from the caller. Every
 * constructor sets the content view and finds both buttons at once, so the chainable setters work
 * before show.
 */
package com.beltatra.ygoth.caas;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.beltatra.ygoth.R;

public class SimpleDialog extends Dialog{

    private Button mAllowBtn;
    private Button mRefuseBtn;

    private Context context;

    public SimpleDialog(Context context) {
        super(context, R.style.Dialog);
        this.context = context;
        initView();
    }

    public SimpleDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
        initView();
    }

    public SimpleDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.context = context;
        initView();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
    /**
     * R.layout.dialog_simple must contain btn_allow and btn_refuse; otherwise the fields are null
     * and the setters throw NullPointerException.
     */
    private void initView(){
        this.setContentView(R.layout.dialog_simple);
        mAllowBtn = (Button) this.findViewById(R.id.btn_allow);
        mRefuseBtn = (Button) this.findViewById(R.id.btn_refuse);
    }
    public SimpleDialog setAllowListener(View.OnClickListener listener){

        Log.e("TAG","mAllowBtn is null:" + (mAllowBtn == null) );


        // Each call replaces the earlier listener; nothing here dismisses the dialog, so a
        // listener must do that itself.
        mAllowBtn.setOnClickListener(listener);
        return this;
    }

    public SimpleDialog setRefuseListener(View.OnClickListener listener){
        mRefuseBtn.setOnClickListener(listener);
        return this;
    }
}
